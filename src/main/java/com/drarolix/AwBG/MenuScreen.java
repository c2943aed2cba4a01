/*
 * Drives a menu-style screen that cycles a selection through the MenuItem objects in players, with
 * an options panel layered over it. handleKey routes input first to a pushed next screen, then to
 * the options panel when active, and otherwise to the current item or to ending automatic mode.
 * reset is the per-frame step: it ages the description panel or automatic mode, updates the items,
 * and moves the selection when the subclass allows it. draw paints whichever layer is showing, and
 * the abstract hooks let each subclass supply its own state, layout and finish behaviour.
 */
package com.drarolix.AwBG;

import unnamed.Renderer;
import unnamed.SpriteSetLoader;

public abstract class MenuScreen extends GameScreen {
    public MoveSearch searcher;            // strategy/evaluation
    protected boolean showingPanel;        // description panel is visible
    protected boolean showingOverlay;      // centred overlay sprite is drawn
    protected boolean autoPlay;            // automatic mode
    protected int autoTicks;               // ticks spent in automatic mode
    protected int pauseTicks;              // ticks the description panel has shown
    boolean dirty;                         // needs redraw
    MenuItem current;                      // currently selected font item
    int frameCounter;                      // frame timer

    abstract void onFinish();

    abstract void layoutItems();

    abstract void drawBackground();

    abstract void updateState();

    abstract boolean canAdvance();

    abstract void newGame();

    public MenuScreen() {
        // Starts dirty so the first frame renders.
        dirty = true;
    }

    final void update() {
        // Id 5010 is the same string id that draw uses as the options-panel title.
        BoardGameApp.instance.setMessages(2135, 5010);
    }

    final void handleKey(char key) {
        // A pushed sub-screen takes every key until it is cleared.
        if (next != null) {
            next.handleKey(key);
            return;
        }

        // options panel
        if (active) {
            // state picks one of three rows: 0 opens help, 1 toggles sound, 2 opens a prompt; any
            // other key is swallowed while the panel is open.
            switch (key) {
                case '\ue002': // next option
                    state = (state + 1) % 3;
                    BoardGameApp.instance.render();
                    return;
                case '\ue001': // previous option
                    // Adding 2 modulo 3 steps back without going negative, so state 0 becomes 2.
                    state = (state + 2) % 3;
                    BoardGameApp.instance.render();
                    return;
                case '\ue006': // select
                    if (state == 0) {
                        next = new HelpScreen();
                    } else if (state == 1) {
                        BoardGameApp.sound.setRunning(!BoardGameApp.sound.isRunning());
                    } else {
                        BoardGameApp.instance.dialog = new PromptScreen(4);
                    }
                    BoardGameApp.instance.render();
                    return;
                case '\ue007': // close the options panel
                    // Closing also resets the app's timers before repainting.
                    active = false;
                    BoardGameApp.instance.resetTimers();
                    BoardGameApp.instance.render();
                    return;
            }
            return;
        }

        // The same key that closes the panel from inside also opens it from here.
        if (key == '\ue007') {
            active = true;
            BoardGameApp.playSound(4002);
            BoardGameApp.instance.render();
            return;
        }

        // in automatic mode a key ends it once it has run a while
        if (autoPlay) {
            // reset adds 20 per frame, so keys are ignored until the second automatic-mode frame
            // lifts autoTicks to 40.
            if (autoTicks > 25) {
                onFinish();
            }
        } else {
            if (current != null) {
                current.onKey(key);
            }
        }
        BoardGameApp.instance.render();
    }

    protected final void reset() {
        // Nothing advances while a sub-screen or the options panel is up.
        if (next == null && !active) {
            dirty = false;
            // animation timer
            frameCounter += BoardGameApp.clampedSeconds(0, 15);
            // While the description panel shows, items neither update nor change turn.
            if (showingPanel) {
                if (current != null) {
                    pauseTicks += 20;
                    // Adding 20 per frame passes 150 on the eighth frame (160), which hides the
                    // panel.
                    if (pauseTicks > 150) {
                        showingPanel = false;
                        dirty = true;
                    }
                }
            } else {
                if (autoPlay) {
                    // automatic mode ends after 300 ticks
                    autoTicks += 20;
                    // 300 is reached on the fifteenth frame.
                    if (autoTicks >= 300) {
                        onFinish();
                        dirty = true;
                    }
                } else {
                    // update every font item
                    for (int i = 0; i < players.size(); i++) {
                        MenuItem m = (MenuItem) players.elementAt(i);
                        m.update();
                    }
                }
                updateState();
                // The first item is picked automatically once any exist, and its description panel
                // opens.
                if (current == null && players.size() > 0) {
                    current = (MenuItem) players.firstElement();
                    if (current != null) {
                        current.setSelected(true);
                        showingPanel = true;
                        pauseTicks = 0;
                        dirty = true;
                    }
                } else if (current != null && canAdvance() && current.isTurnOver() && !autoPlay) {
                    // cycle to next font item
                    current.setSelected(false);
                    int i = 0;
                    for (int j = 0; j < players.size(); j++) {
                        if (current == players.elementAt(j)) {
                            i = j + 1;
                            // Setting j past the end leaves the loop after the match; if current
                            // is not found, i stays 0 and the first item is chosen.
                            j = players.size();
                        }
                    }
                    // Wraps from the last item back to the first.
                    if (i >= players.size()) {
                        i = 0;
                    }
                    current = (MenuItem) players.elementAt(i);
                    current.setSelected(true);
                    showingPanel = true;
                    pauseTicks = 0;
                    dirty = true;
                }
            }
            if (dirty) {
                BoardGameApp.instance.render();
            }
        }
    }

    protected final void draw() {
        if (next != null) {
            next.draw();
            return;
        }

        if (active) {
            BoardGameApp.drawSidebar();
            int panelWidth = BoardGameApp.screenWidth - BoardGameApp.sidebarWidth / 2 - 3;
            // Rows are 17 pixels apart from 78, so the cursor bar sits at 78, 95 or 112, each 4
            // above the text lines at 82, 99 and 116.
            int cursorY = 78 + state * 17;
            int tileWidth = SpriteSetLoader.getCached(16).getAdvance();
            int titleWidth = BoardGameApp.screenWidth - 24;
            display.drawTextAligned(BoardGameApp.getString(5010), BoardGameApp.font, 12, 6, titleWidth, 1, 0, 256);
            int x;
            // Tile 16 repeats while a whole tile still fits before the end, then tile 17 caps the
            // bar at the final x.
            for (x = 0; x < panelWidth - 8 - tileWidth; x += tileWidth) {
                display.drawTile(16, x, cursorY, 0, 256);
            }

            display.drawTile(17, x, cursorY, 0, 256);
            display.drawText(BoardGameApp.getString(1112), font, (panelWidth - 8) / 2, 82, 1, 0, 256);
            String s1 = BoardGameApp.getString(2111) + ": "
                    + BoardGameApp.getString(BoardGameApp.sound.isRunning() ? 5001 : 5002);
            display.drawText(s1, font, (panelWidth - 8) / 2, 99, 1, 0, 256);
            display.drawText(BoardGameApp.getString(5011), font, (panelWidth - 8) / 2, 116, 1, 0, 256);
        } else {
            // Without the options panel, the subclass background and layout run before every item
            // draws itself.
            drawBackground();
            layoutItems();
            // draw every font item
            for (int i = 0; i < players.size(); i++) {
                MenuItem m = (MenuItem) players.elementAt(i);
                m.draw();
            }
            if (showingPanel) {
                MenuItem currentMenu = current;
                StringBuffer buffer = new StringBuffer();
                currentMenu.describe(buffer);
                int iconIndex = currentMenu.getImageIndex();
                int iconWidth = 0;
                int panelY = 0;
                int panelHeight = 0;
                int textWidth = 0;
                int spaceWidth = 0;
                int x = 0;
                int colour = Renderer.pack565(252, 246, 228);
                // The icon's height plus 2 sets the panel height, centred vertically; without an
                // icon, panelY and panelHeight stay 0.
                if (iconIndex != -1) {
                    iconWidth = SpriteSetLoader.getCached(iconIndex).getAdvance();
                    panelHeight = SpriteSetLoader.getCached(iconIndex).getAscent() + 2;
                    panelY = (BoardGameApp.screenHeight - panelHeight) / 2;
                } else {
                    colour = Renderer.pack565(252, 246, 228);
                }
                BoardGameApp.drawFrame(0, panelY, 176, panelHeight, panelHeight, 255, colour);
                if (iconIndex != -1) {
                    textWidth = BoardGameApp.font.measure(buffer.toString());
                    spaceWidth = BoardGameApp.font.measure(" ");
                    // Icon, one space and text are centred as a group in 176 pixels: text 60,
                    // space 4 and icon 20 give x = (176 - 84) / 2 = 46, and the text starts at 70.
                    x = (176 - (textWidth + spaceWidth + iconWidth)) / 2;
                    BoardGameApp.graphics.drawTile(iconIndex, x, panelY, 0, 256);
                    int gap = BoardGameApp.font.measure(" ");
                    x += iconWidth + gap;
                    int textY = (BoardGameApp.screenHeight - BoardGameApp.font.getLineHeight()) / 2;
                    BoardGameApp.graphics.drawTextAligned(buffer.toString(), BoardGameApp.font, x, textY, 176, 0, 0, 256);
                } else {
                    // Without an icon, the text is drawn centred across the 176-pixel width at the
                    // top.
                    BoardGameApp.graphics.drawTextAligned(buffer.toString(), BoardGameApp.font, 0, 0, 176, 1, 0, 256);
                }
            }
            if (showingOverlay) {
                int overlayWidth = SpriteSetLoader.getCached(40).getAdvance();
                int overlayHeight = SpriteSetLoader.getCached(40).getAscent();
                int overlayX = (BoardGameApp.screenWidth - overlayWidth) / 2;
                int overlayY = (BoardGameApp.screenHeight - overlayHeight) / 2;
                // Sprite 40 is centred on the screen, over everything else drawn here.
                display.drawTile(40, overlayX, overlayY, 0, 255);
            }
        }
    }
}
