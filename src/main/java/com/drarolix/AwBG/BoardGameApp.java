/*
 * Runs the shell of a board-game collection on a midlet driven by frames and keys. It loads saved
 * statistics and resources, shows a timed splash and title, then a scrolling main menu. Each menu
 * choice opens a full-screen child screen (popup), opens a modal prompt (dialog), or switches to a
 * built-in page for statistics or achievements. onKey and onFrame change the integer state and
 * call render, which draws, in order of precedence, the dialog, the first queued achievement
 * notice, the popup, and otherwise the page for the current state. Renderer, sounds, resources,
 * font, theme and the notice queue are static, so child screens reach them through the class. Play
 * counts, wins, times, rules flags, achievements and difficulty persist in one record that
 * saveState writes in the same field order startGame reads.
 */
package com.drarolix.AwBG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.DateTime;
import unnamed.BitmapFont;
import unnamed.GameClock;
import unnamed.GameMidlet;
import unnamed.GlyphBase;
import unnamed.Loader;
import unnamed.MediaData;
import unnamed.MediaLoader;
import unnamed.ObjectList;
import unnamed.RecordStorage;
import unnamed.Rect;
import unnamed.ResourceRegistry;
import unnamed.ResourceSource;
import unnamed.Screen;
import unnamed.SoundManager;
import unnamed.SpriteSetLoader;

/**
 * Subclasses supply checkKey, which openLink hands the store URL to, and getProperty, which
 * answers every configuration lookup (demo flag, buy setup, URLs and labels).
 */
public abstract class BoardGameApp extends unnamed.GameMidlet
{
    /**
     * Filled in processState and used by getString, so no text lookup works before processState
     * has run.
     */
    public static unnamed.ResourceRegistry resources;
    public static BoardGameApp instance;
    public static unnamed.Renderer graphics;
    public static unnamed.SoundManager sound;
    /**
     * Slot i holds the sound with id 4000 + i; a null slot means that sound failed to load, and
     * playSound then skips it.
     */
    private static unnamed.SoundSource[] sounds;
    /**
     * May stay null when the picture resource is missing or fails to load.
     */
    private static unnamed.Screen background;
    public static unnamed.BitmapFont font;
    /**
     * Each entry is both the string id shown on a menu row and the action code that onKey matches
     * when the row is selected.
     */
    private int[] menuItems;
    /**
     * Soft-key labels: index 0 is drawn at the left of the footer and index 1 at the right; null
     * hides a label.
     */
    private String[] messages;
    /**
     * State codes used here: 0 splash, 1 title, 3 language choice, 5 main menu, 6 statistics, 7
     * and 8 help, 9 to 12 games, 13 closing screen, 14 achievement grid, 15 options.
     */
    public int state;
    /**
     * Clock reading in hundredths of a second when the current state began; the splash timer, the
     * demo time limit and the closing-screen delay measure from it.
     */
    int stateStart;
    /**
     * Extra hundredths of a second that the demo time limit in onFrame adds to the time since
     * stateStart.
     */
    int pausedTime;
    /**
     * Selected menu row in state 5, and the selected grid row in state 14.
     */
    private int cursor;
    /**
     * Grid column in state 14, and the statistics page in state 6 (0 for all games, n for game n -
     * 1).
     */
    private int subCursor;
    /**
     * Index of the first menu row on screen; onKey keeps cursor between scrollOffset and
     * scrollOffset + visibleRows - 1.
     */
    private int scrollOffset;
    private int menuSize;
    /**
     * Number of menu rows that fit on screen, at most menuSize.
     */
    private int visibleRows;
    /**
     * Pixel height of the visible menu (17 px per row), used to scale the scrollbar.
     */
    private int rowHeight;
    /**
     * Active full-screen child; while it is set it gets every key and draws itself, unless a
     * dialog or notice takes over.
     */
    GameScreen popup;
    /**
     * Modal prompt whose type selects the key handling in onKey; it takes precedence over
     * everything else in both input and drawing.
     */
    PromptScreen dialog;
    /**
     * Hundredths of a second since the clock epoch, refreshed each frame.
     */
    private static int elapsedCentis;
    private static int lastSecond;
    /**
     * Whole seconds passed since lastSecond was last advanced; clampedSeconds reads it.
     */
    private static int secondsDelta;
    /**
     * FIFO of Integer achievement indices whose notice is waiting to be shown; render shows the
     * first and a select key removes it.
     */
    private static ObjectList messageQueue;
    /**
     * Per-game counters and flags, each indexed by game number and sized by Util.gameCount.
     */
    public int[] gamesPlayed;
    public int[] playSeconds;
    public int[] gamesWon;
    public boolean[] achievements;
    public boolean[] rulesShown;
    public int difficulty;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Height of the soft-key footer strip at the bottom of the screen.
     */
    public static int footerHeight;
    /**
     * Size of the corner tile drawn by drawSidebar; it stays 0, so no tile is drawn, until
     * startGame measures glyph 9.
     */
    public static int sidebarWidth;
    private static int sidebarHeight;
    /**
     * Value from 0 to 3 set from the current month; it offsets the footer tile (5 + index), the
     * corner tile (9 + index) and getThemeColor.
     */
    private static int themeIndex;
    /**
     * True from hour 7 to hour 20; it picks the title tile 2 instead of 3.
     */
    private static boolean lightTheme;
    /**
     * Cache for isDemo: -1 not yet checked, 0 full version, 1 demo.
     */
    private int demoState;
    
    /**
     * The statistics arrays take their length from Util.gameCount here, so the saved record's
     * layout depends on that count. The 9 achievement slots cover both the 2x4 grid and the 3x3
     * debug grid.
     */
    public BoardGameApp() {
        this.messages = new String[] { null, null };
        this.state = 0;
        this.pausedTime = 0;
        this.cursor = 0;
        this.subCursor = 0;
        this.scrollOffset = 0;
        this.popup = null;
        this.dialog = null;
        this.gamesPlayed = new int[Util.gameCount];
        this.playSeconds = new int[Util.gameCount];
        this.gamesWon = new int[Util.gameCount];
        this.achievements = new boolean[9];
        this.rulesShown = new boolean[Util.gameCount];
        this.difficulty = 0;
        this.demoState = -1;
    }
    
    /**
     * Stores the viewport size into the static screen size and registers the resource archive.
     * startGame depends on both, so this must run first. It leaves the app in splash state 0.
     */
    protected final Loader processState(final unnamed.GameState startupInfo) {
        final Rect viewport = this.getViewport();
        this.screenWidth = viewport.size.x;
        this.screenHeight = viewport.size.y;
        BoardGameApp.resources = ResourceRegistry.getInstance();
        final ResourceSource resourceSource = new ResourceSource("/365BoardGames.pdb");
        BoardGameApp.resources.register(resourceSource);
        this.state = 0;
        return Loader.OK;
    }
    
    /**
     * Brings the app up in a fixed order: saved data, timer, screen and renderer, sound, language
     * resources, background, sprite sets, footer and corner sizes, font, then the menu. Later
     * steps read what earlier ones set up, such as footerHeight for visibleRows.
     */
    public final Loader startGame() {
        final Loader result = Loader.OK;
        super.startGame();
        try {
            // Record layout: for each game an int play time in seconds, an int win count, an int
            // play count and a boolean rules flag; then one boolean per achievement; then an int
            // difficulty. saveState writes the same order.
            final InputStream input = RecordStorage.openInput("miniboardgames");
            if (input != null) {
                final DataInputStream dataInputStream = new DataInputStream(input);
                for (int i = 0; i < this.gamesPlayed.length; ++i) {
                    this.playSeconds[i] = dataInputStream.readInt();
                    this.gamesWon[i] = dataInputStream.readInt();
                    this.gamesPlayed[i] = dataInputStream.readInt();
                    this.rulesShown[i] = dataInputStream.readBoolean();
                }
                for (int j = 0; j < this.achievements.length; ++j) {
                    this.achievements[j] = dataInputStream.readBoolean();
                }
                this.difficulty = dataInputStream.readInt();
            }
            RecordStorage.closeInput(input);
        }
        catch (IOException ex) {}
        GameMidlet.resetTimer();
        this.createScreen(BoardGameApp.screenWidth, BoardGameApp.screenHeight);
        BoardGameApp.graphics = this.getRenderer();
        // The SoundManager must exist before loadSounds, which preloads each sound into it.
        BoardGameApp.sound = new SoundManager();
        BoardGameApp.sound.setRunning(true);
        BoardGameApp.sound.setVolume(512);
        loadSounds();
        // Each branch calls refresh on resource group 1 with a different language id.
        String languages = "en_fr_it_de_es";
        if ("en_fr_it_de_es".equals("fr")) {
            BoardGameApp.resources.refresh(1, 1036);
        }
        else if (languages.equals("it")) {
            BoardGameApp.resources.refresh(1, 1040);
        }
        else if (languages.equals("de")) {
            BoardGameApp.resources.refresh(1, 1031);
        }
        else if (languages.equals("es")) {
            BoardGameApp.resources.refresh(1, 1034);
        }
        else {
            BoardGameApp.resources.refresh(1, 1033);
        }
        // The background picture becomes null when the resource is absent or fails to load.
        Screen background = null;
        final MediaData picture = BoardGameApp.resources.find("aPLN", 0);
        if (picture != null) {
            Screen screen = new Screen();
            if (screen.load(picture.data) != Loader.OK) {
                screen = null;
            }
            background = screen;
        }
        BoardGameApp.background = background;
        // Sprite sets 2 and 1 are loaded before the getCached lookups of glyphs 5, 9 and 16 that
        // follow here and in render.
        loadSpriteSet(2);
        loadSpriteSet(1);
        // On screens under 128 px tall the footer is fixed at 9 px; otherwise it takes the ascent
        // of glyph 5, the footer tile.
        if (BoardGameApp.screenHeight < 128) {
            BoardGameApp.footerHeight = 9;
        }
        else {
            BoardGameApp.footerHeight = SpriteSetLoader.getCached(5).getAscent();
        }
        final GlyphBase corner = SpriteSetLoader.getCached(9);
        BoardGameApp.sidebarWidth = corner.getAdvance();
        BoardGameApp.sidebarHeight = corner.getAscent();
        final MediaData fontData = BoardGameApp.resources.find("aFNT", 0);
        BoardGameApp.font = new BitmapFont();
        BoardGameApp.font.parseFont(fontData.data);
        // The base size 9 counts the nine entries that are always present below.
        this.menuSize = 9;
        final String buySetup = instance.getProperty("C2M-BuySetup");
        if (buySetup != null && buySetup.indexOf("menu") != -1 && this.getUrl() != null) {
            ++this.menuSize;
        }
        if (Util.debug) {
            ++this.menuSize;
        }
        this.menuItems = new int[this.menuSize];
        int n = 0;
        this.menuItems[n++] = 2313;
        this.menuItems[n++] = 2319;
        this.menuItems[n++] = 2317;
        if (Util.debug) {
            this.menuItems[n++] = 2315;
        }
        this.menuItems[n++] = 1103;
        this.menuItems[n++] = 1112;
        this.menuItems[n++] = 4930;
        this.menuItems[n++] = 2311;
        this.menuItems[n++] = 1108;
        if (buySetup != null && buySetup.indexOf("menu") != -1 && this.getUrl() != null) {
            this.menuItems[n++] = 2357;
        }
        // The quit entry always fills the last slot, whatever optional entries came before it.
        this.menuItems[n] = 1011;
        // 78 px is the title band above the menu and 17 px is one row. For example, a height of
        // 208 with a 13 px footer gives (208 - 78 - 13 - 2) / 17 = 6 rows, and min(6, 9) = 6.
        this.visibleRows = Math.min((BoardGameApp.screenHeight - 78 - BoardGameApp.footerHeight - 2) / 17, this.menuSize);
        this.rowHeight = 17 * this.visibleRows;
        resetCursor();
        this.stateStart = GameClock.getTimeCentis();
        this.render();
        this.setFrameTime(10);
        // Resets the timing fields so the first frame's secondsDelta does not count time spent
        // loading.
        resetTimers();
        return result;
    }
    
    /**
     * Stops frame callbacks before saving so no frame runs while the record is written.
     */
    public final Loader quitApp() {
        this.setFrameTime(0);
        this.saveState();
        super.quitApp();
        return Loader.OK;
    }
    
    /**
     * In the demo nothing is saved. Errors while writing are ignored, so a failed save leaves the
     * previous record as it was.
     */
    public final void saveState() {
        if (!this.isDemo()) {
            try {
                final OutputStream output = RecordStorage.openOutput("miniboardgames");
                if (output != null) {
                    final DataOutputStream dataOutputStream = new DataOutputStream(output);
                    for (int i = 0; i < this.gamesPlayed.length; ++i) {
                        dataOutputStream.writeInt(this.playSeconds[i]);
                        dataOutputStream.writeInt(this.gamesWon[i]);
                        dataOutputStream.writeInt(this.gamesPlayed[i]);
                        dataOutputStream.writeBoolean(this.rulesShown[i]);
                    }
                    for (int j = 0; j < this.achievements.length; ++j) {
                        dataOutputStream.writeBoolean(this.achievements[j]);
                    }
                    dataOutputStream.writeInt(this.difficulty);
                }
                RecordStorage.writeRecord(output, false);
            }
            catch (IOException ex) {}
        }
    }
    
    /**
     * Tries resources 4000 to 4004 in turn. A sound whose format cannot be detected leaves a null
     * slot instead of stopping the loop.
     */
    private static void loadSounds() {
        BoardGameApp.sounds = new unnamed.SoundSource[5];
        for (int i = 0; i < 5; ++i) {
            final MediaLoader mediaLoader = new MediaLoader();
            if (mediaLoader.detectFormat(i + 4000).failed()) {
                BoardGameApp.sounds[i] = null;
            }
            else {
                BoardGameApp.sounds[i] = mediaLoader;
                BoardGameApp.sound.preloadSound(BoardGameApp.sounds[i]);
            }
        }
    }
    
    /**
     * Updates the shared clocks, drives the timed splash and title, the closing-screen delay and
     * the demo time limit, and gives the active popup its per-frame call. It always returns
     * CONTINUE.
     */
    public final synchronized Loader onFrame() {
        final Loader result = Loader.CONTINUE;
        final long currentTimeMillis = System.currentTimeMillis();
        // Masking to 31 bits keeps the value non-negative after the cast to int.
        final int centis = (int)((currentTimeMillis - GameClock.getEpoch()) / 10L & 0x7FFFFFFFL);
        final int seconds = (int)((currentTimeMillis - GameClock.getEpoch()) / 1000L & 0x7FFFFFFFL);
        BoardGameApp.elapsedCentis = centis;
        // lastSecond only moves when a whole second has passed. secondsDelta is therefore 0 on
        // most frames and 1, or more after a stall, on the frame that crosses a second.
        BoardGameApp.secondsDelta = seconds - BoardGameApp.lastSecond;
        if (BoardGameApp.secondsDelta != 0) {
            BoardGameApp.lastSecond = seconds;
        }
        // States 0 and 1 each last 200 hundredths of a second (2 s) from stateStart.
        if (this.state == 0 || this.state == 1) {
            final int elapsed = GameClock.getTimeCentis() - this.stateStart;
            if (this.state == 0) {
                // Progress percentage over the 2 s, clamped to 0 to 100; for example, 100 elapsed
                // gives 50.
                int percent = elapsed * 100 / 200;
                if (percent < 0) {
                    percent = 0;
                }
                if (percent > 100) {
                    percent = 100;
                }
                final int barWidth = BoardGameApp.screenWidth - 20;
                // With a 176 px screen the bar is 156 px wide and the inner fill is (156 - 2) * 50
                // / 100 = 77 px at 50 %.
                final int filledWidth = (barWidth - 2) * percent / 100;
                BoardGameApp.graphics.fillRect(123, 10, BoardGameApp.screenHeight - 10, barWidth, 5, 255);
                BoardGameApp.graphics.fillRect(65535, 11, BoardGameApp.screenHeight - 9, filledWidth, 3, 255);
                BoardGameApp.graphics.repaint(0, BoardGameApp.screenHeight - 10, BoardGameApp.screenWidth, 10);
            }
            if (elapsed > 200) {
                if (this.state == 0) {
                    if ("en_fr_it_de_es".equals("en_fr_it_de_es")) {
                        this.state = 3;
                        this.popup = new LanguageScreen();
                    }
                    else {
                        this.state = 1;
                        this.stateStart = GameClock.getTimeCentis();
                    }
                }
                else {
                    // When the title has shown for 2 s, the menu state is entered with the
                    // sound-choice prompt (type 1) over it.
                    this.state = 5;
                    this.dialog = new PromptScreen(1);
                }
                this.render();
                return result;
            }
        }
        // The closing screen suspends the app once it has been shown for more than 500 hundredths
        // of a second (5 s).
        if (this.state == 13) {
            if (GameClock.getTimeCentis() - this.stateStart > 500) {
                this.suspend();
            }
            return result;
        }
        // The popup gets its per-frame call only while no dialog or achievement notice is covering
        // it.
        if (this.popup != null && BoardGameApp.messageQueue.size() == 0 && this.dialog == null) {
            this.popup.reset();
            // In the demo, game states 9 to 12 end after 12000 hundredths of a second (120 s)
            // counting pausedTime. The type 5 prompt is then raised.
            if (this.isDemo() && (this.state == 9 || this.state == 10 || this.state == 11 || this.state == 12) && GameClock.getTimeCentis() - this.stateStart + this.pausedTime > 12000) {
                this.dialog = new PromptScreen(5);
                this.render();
            }
        }
        return result;
    }
    
    /**
     * Routes a key to the first layer that owns input: dialog, then queued notice, then popup,
     * then the built-in page for the state. It redraws when something changed, and always reports
     * the key as handled.
     */
    protected final Loader onKey(char key) {
        boolean redraw = false;
        switch (key) {
            case '2':
                key = '\ue001';
                break;
            case '8':
                key = '\ue002';
                break;
            case '4':
                key = '\ue003';
                break;
            case '6':
                key = '\ue004';
                break;
            case '5':
            case '\r':
                key = '\ue006';
                break;
        }
        if (this.dialog != null) {
            switch (this.dialog.type) {
                case 1: {
                    // Sound prompt: select turns sound on and the other soft key turns it off;
                    // both continue to the menu with the cursor reset.
                    if (key == '\ue006') {
                        BoardGameApp.sound.setRunning(true);
                        BoardGameApp.instance.state = 5;
                        BoardGameApp.instance.resetCursor();
                        PromptScreen.closeDialog();
                        break;
                    }
                    if (key == '\ue007') {
                        BoardGameApp.sound.setRunning(false);
                        BoardGameApp.instance.state = 5;
                        BoardGameApp.instance.resetCursor();
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 5: {
                    // Demo-limit prompt: select opens the store link only when a URL exists,
                    // otherwise the key is ignored. The other key drops the game and goes to the
                    // closing screen.
                    if (key == '\ue006') {
                        if (BoardGameApp.instance.getUrl() != null) {
                            BoardGameApp.instance.dialog = null;
                            BoardGameApp.instance.state = 5;
                            BoardGameApp.instance.openLink();
                            BoardGameApp.instance.render();
                        }
                        break;
                    }
                    if (key == '\ue007') {
                        BoardGameApp.instance.popup = null;
                        BoardGameApp.instance.dialog = null;
                        BoardGameApp.instance.showQuitDialog();
                        BoardGameApp.instance.render();
                        break;
                    }
                    break;
                }
                case 2: {
                    // Buy prompt: select clears the dialog and opens the store link from the menu
                    // state.
                    if (key == '\ue006') {
                        BoardGameApp.instance.dialog = null;
                        BoardGameApp.instance.state = 5;
                        BoardGameApp.instance.openLink();
                        BoardGameApp.instance.render();
                        break;
                    }
                    if (key == '\ue007') {
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 3: {
                    // Quit confirmation: select moves to the closing screen (state 13).
                    if (key == '\ue006') {
                        BoardGameApp.instance.dialog = null;
                        BoardGameApp.instance.showQuitDialog();
                        BoardGameApp.instance.render();
                        break;
                    }
                    if (key == '\ue007') {
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 4: {
                    // Confirm leaving a game: the popup is closed. In the demo, the time since
                    // stateStart is added to pausedTime, which the demo limit in onFrame also
                    // counts.
                    if (key == '\ue006') {
                        BoardGameApp.instance.dialog = null;
                        BoardGameApp.instance.popup.close();
                        if (BoardGameApp.instance.isDemo()) {
                            BoardGameApp.instance.pausedTime += GameClock.getTimeCentis() - BoardGameApp.instance.stateStart;
                        }
                        break;
                    }
                    if (key == '\ue007') {
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 6:
                case 7:
                case 10: {
                    if (key == '\ue006') {
                        ((MenuScreen)BoardGameApp.instance.popup).newGame();
                        PromptScreen.closeDialog();
                        break;
                    }
                    if (key == '\ue007') {
                        BoardGameApp.instance.dialog = null;
                        BoardGameApp.instance.popup.close();
                        break;
                    }
                    break;
                }
                case 8: {
                    if (key == '\ue006') {
                        ((OthelloGameScreen)BoardGameApp.instance.popup).switchPlayer();
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 9: {
                    if (key == '\ue006') {
                        BoardGameApp.instance.dialog = null;
                        BoardGameApp.instance.popup.close();
                        break;
                    }
                    break;
                }
                case 12: {
                    if (key == '\ue006') {
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 14: {
                    if (key == '\ue006') {
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 15: {
                    if (key == '\ue006') {
                        // Resets play counts, play times and wins for every game and clears the
                        // achievements. rulesShown and difficulty are kept.
                        for (int i = 0; i < Util.gameCount; ++i) {
                            BoardGameApp.instance.gamesPlayed[i] = 0;
                            BoardGameApp.instance.playSeconds[i] = 0;
                            BoardGameApp.instance.gamesWon[i] = 0;
                        }
                        for (int i = 0; i < Util.achievementCount; ++i) {
                            BoardGameApp.instance.achievements[i] = false;
                        }
                        PromptScreen.closeDialog();
                        break;
                    }
                    if (key == '\ue007') {
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 16: {
                    if (key == '\ue006') {
                        PromptScreen.closeDialog();
                        break;
                    }
                    if (key == '\ue007') {
                        BoardGameApp.instance.dialog = null;
                        ((EmptyScreen)BoardGameApp.instance.popup).close();
                        break;
                    }
                    break;
                }
            }
        }
        else if (BoardGameApp.messageQueue.size() > 0) {
            // Only select dismisses the front notice; the next queued notice, if any, is shown on
            // the redraw.
            if (key == '\ue006') {
                playSound(4001);
                BoardGameApp.messageQueue.removeElement(BoardGameApp.messageQueue.firstElement());
                this.render();
            }
        }
        else if (this.popup != null) {
            // While a popup is open it receives keys before the state-based pages below, so states
            // 7 and 8 only see keys after their HelpScreen is gone.
            this.popup.handleKey(key);
        }
        else if (this.state == 5) {
            // Moving down past the last visible row scrolls by one. For example, with 6 visible
            // rows and scrollOffset 0, cursor 6 makes scrollOffset 6 - 5 = 1.
            if (key == '\ue002') {
                playSound(4000);
                if (this.cursor < this.menuItems.length - 1) {
                    ++this.cursor;
                    if (this.cursor > this.scrollOffset + (this.visibleRows - 1)) {
                        this.scrollOffset = this.cursor - (this.visibleRows - 1);
                    }
                    redraw = true;
                }
            }
            else if (key == '\ue001') {
                playSound(4000);
                if (this.cursor > 0) {
                    --this.cursor;
                    if (this.cursor < this.scrollOffset) {
                        this.scrollOffset = this.cursor;
                    }
                    redraw = true;
                }
            }
            else if (key == '\ue006') {
                if (this.menuItems[this.cursor] == 2319) {
                    this.stateStart = GameClock.getTimeCentis();
                    this.state = 10;
                    this.popup = new GameScene();
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 2317) {
                    this.stateStart = GameClock.getTimeCentis();
                    this.state = 11;
                    this.popup = new OthelloGameScreen();
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 2313) {
                    this.stateStart = GameClock.getTimeCentis();
                    this.state = 9;
                    this.popup = new GameBoard();
                    redraw = true;
                }
                else if (Util.debug && this.menuItems[this.cursor] == 2315) {
                    this.stateStart = GameClock.getTimeCentis();
                    this.state = 12;
                    this.popup = new EmptyScreen();
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 4930) {
                    // The achievement grid reuses cursor as its row and subCursor as its column,
                    // both starting at the top-left cell.
                    this.state = 14;
                    redraw = true;
                    this.cursor = 0;
                    this.subCursor = 0;
                    this.setMessages(2135, 1014);
                }
                else if (this.menuItems[this.cursor] == 2311) {
                    this.state = 6;
                    this.subCursor = 0;
                    this.setMessages(2202, 1014);
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 1112) {
                    this.state = 8;
                    this.popup = new HelpScreen();
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 1103) {
                    this.state = 15;
                    this.popup = new OptionsScreen();
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 1108) {
                    this.state = 7;
                    this.popup = new HelpScreen();
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 2357) {
                    this.dialog = new PromptScreen(2);
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 1011) {
                    this.dialog = new PromptScreen(3);
                    redraw = true;
                }
                // The select sound plays for every select in the menu, whichever entry was chosen.
                playSound(4001);
            }
        }
        else if (this.state == 14) {
            int dx = 0;
            int dy = 0;
            if (key == '\ue006') {
                int columns = 4;
                if (Util.debug) {
                    columns = 3;
                }
                playSound(4001);
                // Select queues the chosen cell's index so its notice (title and text) is shown.
                // For example, row 1, column 2 in the 4-column grid gives 2 + 4 * 1 = 6.
                BoardGameApp.messageQueue.addElement(new Integer(this.subCursor + columns * this.cursor));
                redraw = true;
            }
            else if (key == '\ue007') {
                this.state = 5;
                playSound(4002);
                resetCursor();
                redraw = true;
            }
            else if (key == '\ue004') {
                playSound(4000);
                dx = 1;
            }
            else if (key == '\ue003') {
                playSound(4000);
                dx = -1;
            }
            else if (key == '\ue001') {
                playSound(4000);
                dy = -1;
            }
            else if (key == '\ue002') {
                playSound(4000);
                dy = 1;
            }
            // A move that would leave the 2x4 grid (3x3 in debug builds) is ignored without a
            // redraw.
            if (dx != 0 || dy != 0) {
                final int column = this.subCursor + dx;
                final int row = this.cursor + dy;
                int rows = 2;
                int columns = 4;
                if (Util.debug) {
                    rows = 3;
                    columns = 3;
                }
                if (column >= 0 && column < columns && row >= 0 && row < rows) {
                    this.subCursor = column;
                    this.cursor = row;
                    redraw = true;
                }
            }
        }
        else if (this.state == 6) {
            if (key == '\ue006') {
                playSound(4001);
                // Select cycles through pages 0 to Util.gameCount, where page 0 shows totals, and
                // wraps back to 0.
                this.subCursor = (this.subCursor + 1) % (Util.gameCount + 1);
                redraw = true;
            }
            else if (key == '\ue007') {
                playSound(4002);
                this.state = 5;
                resetCursor();
                redraw = true;
            }
        }
        else if (this.state == 7 || this.state == 8) {
            if (key == '\ue007') {
                playSound(4002);
                this.state = 5;
                resetCursor();
                redraw = true;
            }
        }
        else if (this.state == 13) {
            // On the closing screen, each soft key acts only when its label was set by
            // showQuitDialog.
            if (key == '\ue006' && this.messages[0] != null) {
                this.openLink();
            }
            if (key == '\ue007' && this.messages[1] != null) {
                this.suspend();
            }
        }
        // A non-empty notice queue also forces a redraw, so a notice queued while handling the key
        // appears at once.
        if (redraw || BoardGameApp.messageQueue.size() > 0) {
            this.render();
        }
        return Loader.HANDLED;
    }
    
    protected final Loader runFrame() {
        return Loader.HANDLED;
    }
    
    /**
     * Returns null when the sprite-set resource is missing or does not load. startGame ignores the
     * result and relies on getCached afterwards.
     */
    private static SpriteSetLoader loadSpriteSet(final int id) {
        final MediaData mediaData = BoardGameApp.resources.find("aBST", id);
        if (mediaData == null) {
            return null;
        }
        final SpriteSetLoader spriteSetLoader = new SpriteSetLoader();
        if (spriteSetLoader.load(id, mediaData.data) != Loader.OK) {
            return null;
        }
        return spriteSetLoader;
    }
    
    /**
     * Draws the whole screen for the current layer, then the footer, then pushes the frame. The
     * splash and title states return early and skip the footer.
     */
    public final void render() {
        if (this.dialog != null) {
            final PromptScreen promptScreen = this.dialog;
            drawSidebar();
            final int textWidth = BoardGameApp.screenWidth - 24;
            final Rect rect = new Rect();
            BoardGameApp.font.wrapMeasure(promptScreen.message, textWidth, rect);
            // The message is centred vertically in the area above the footer. For example, a
            // height of 208 with a 13 px footer and 40 px of text puts it at (208 - 13 - 40) / 2 =
            // 77.
            final int textY = (BoardGameApp.screenHeight - BoardGameApp.footerHeight - rect.size.y) / 2;
            promptScreen.canvas.drawTextAligned(promptScreen.title, BoardGameApp.font, 12, 6, textWidth, 1, 0, 256);
            drawWrappedText(promptScreen.message, 12, textY, textWidth, 1);
        }
        else if (BoardGameApp.messageQueue.size() > 0) {
            drawSidebar();
            final int achievement = (Integer)BoardGameApp.messageQueue.elementAt(0);
            // Each achievement has two consecutive strings: title at 4900 + 2 * index and text at
            // 4901 + 2 * index. Index 3 uses 4906 and 4907.
            final String title = resources.findByKey(4900 + (achievement << 1)).getText();
            final String text = resources.findByKey(4901 + (achievement << 1)).getText();
            BoardGameApp.graphics.drawText(title, BoardGameApp.font, 88, 6, 1, 0, 256);
            drawWrappedText(text, 12, 30, 148, 0);
            this.drawMessages();
        }
        else if (this.popup != null) {
            this.popup.draw();
        }
        else {
            if (this.state == 0) {
                // Glyph 1 is centred horizontally with its middle one third of the way down the
                // screen.
                BoardGameApp.graphics.drawTile(1, (BoardGameApp.screenWidth - SpriteSetLoader.getCached(1).getAdvance()) / 2, BoardGameApp.screenHeight / 3 - SpriteSetLoader.getCached(1).getAscent() / 2, 0, 256);
                BoardGameApp.graphics.paint(null);
                return;
            }
            if (this.state == 1) {
                final int width = BoardGameApp.background.getWidth();
                final int height = BoardGameApp.background.getHeight();
                BoardGameApp.graphics.fillRect(65535, 0, 0, BoardGameApp.screenWidth, 78, 255);
                BoardGameApp.graphics.drawSurface(BoardGameApp.background, 0, 0, 0, 78, width, height);
                if (BoardGameApp.screenHeight > height + 78) {
                    BoardGameApp.graphics.fillRect(65535, 0, height + 78, BoardGameApp.screenWidth, BoardGameApp.screenHeight - height - 78, 255);
                }
                // Daytime shows title tile 2, otherwise tile 3.
                final int titleOffset = lightTheme ? 0 : 1;
                BoardGameApp.graphics.drawTile(titleOffset + 2, 3, 0, 0, 256);
                BoardGameApp.graphics.drawTile(4, 3, 40, 0, 256);
                BoardGameApp.graphics.paint(null);
                return;
            }
            if (this.state == 5) {
                this.drawSidebar();
                final int titleOffset = lightTheme ? 0 : 1;
                BoardGameApp.graphics.drawTile(titleOffset + 2, 3, 0, 0, 256);
                BoardGameApp.graphics.drawTile(4, 3, 40, 0, 256);
                // The highlight bar's y follows the selected row's position on screen (cursor
                // minus scrollOffset), 17 px per row below the 78 px title band.
                final int barY = 78 + (this.cursor - this.scrollOffset) * 17;
                final int advance = SpriteSetLoader.getCached(16).getAdvance();
                int x = 0;
                // Tile 16 is repeated across the bar while a whole tile still fits before x 156,
                // and tile 17 caps the end.
                while (x < 156 - advance) {
                    BoardGameApp.graphics.drawTile(16, x, barY, 0, 256);
                    x += advance;
                }
                BoardGameApp.graphics.drawTile(17, x, barY, 0, 256);
                for (int i = 0; i < this.visibleRows; ++i) {
                    String label = null;
                    switch (this.menuItems[this.scrollOffset + i]) {
                        case 2111: {
                            label = getString(this.menuItems[this.scrollOffset + i]);
                            if (BoardGameApp.sound.isRunning()) {
                                label = label + ": " + getString(5001);
                                break;
                            }
                            label = label + ": " + getString(5002);
                            break;
                        }
                        case 2281: {
                            label = getString(this.menuItems[this.scrollOffset + i]);
                            label = label + " " + getString(2282 + this.difficulty);
                            break;
                        }
                        case 2357: {
                            // The buy row shows the configured label when there is one; otherwise
                            // it shows a demo-specific string in the demo and the normal buy
                            // string in the full version.
                            label = this.getLabel();
                            if (label == null) {
                                if (this.isDemo()) {
                                    label = getString(5003);
                                    break;
                                }
                                label = getString(2357);
                                break;
                            }
                            break;
                        }
                        default: {
                            label = getString(this.menuItems[this.scrollOffset + i]);
                            break;
                        }
                    }
                    BoardGameApp.graphics.drawText(label, BoardGameApp.font, 78, 82 + i * 17, 1, 0, 256);
                }
                // Scrollbar track. The thumb's position and height scale with scrollOffset and
                // visibleRows over menuSize. For example, with rowHeight 102, 6 visible rows and 9
                // entries, the thumb is 68 px tall and starts 11 px down when scrollOffset is 1.
                BoardGameApp.graphics.fillRect(65535, 168, 77, 5, this.rowHeight + 2, 255);
                BoardGameApp.graphics.fillRect(63503, 169, 78 + this.scrollOffset * this.rowHeight / this.menuSize, 3, this.rowHeight * this.visibleRows / this.menuSize, 255);
                // In the demo an extra label is drawn at the top right.
                if (this.isDemo()) {
                    BoardGameApp.graphics.drawText(getString(5000), BoardGameApp.font, BoardGameApp.screenWidth - 2, 2, 2, 0, 255);
                }
            }
            else if (this.state == 14) {
                this.drawGrid();
            }
            else if (this.state == 6) {
                this.drawStats();
            }
            else if (this.state == 13) {
                // The closing screen clears to one colour and draws glyph 1 in the same place as
                // the splash, with two text lines one and two line heights below it.
                BoardGameApp.graphics.fillRect(65535, 0, 0, BoardGameApp.screenWidth, BoardGameApp.screenHeight, 255);
                final GlyphBase glyph = SpriteSetLoader.getCached(1);
                final int logoX = BoardGameApp.screenWidth / 2 - glyph.getAdvance() / 2;
                final int logoY = BoardGameApp.screenHeight / 3 - glyph.getAscent() / 2;
                BoardGameApp.graphics.drawObject(glyph, logoX, logoY);
                final int textY = logoY + (glyph.getAscent() + BoardGameApp.font.getLineHeight());
                BoardGameApp.graphics.drawText("{2010 Example Studio", BoardGameApp.font, BoardGameApp.screenWidth / 2, textY, 1, 0, 255);
                final int linkY = textY + BoardGameApp.font.getLineHeight();
                BoardGameApp.graphics.drawText("www.examplestudio.example", BoardGameApp.font, BoardGameApp.screenWidth / 2, linkY, 1, 0, 255);
            }
        }
        this.drawMessages();
        BoardGameApp.graphics.paint(null);
    }
    
    /**
     * An id of 0 or less clears that label instead of looking up a string.
     */
    final void setMessages(final int leftId, final int rightId) {
        if (leftId > 0) {
            this.messages[0] = getString(leftId);
        }
        else {
            this.messages[0] = null;
        }
        if (rightId > 0) {
            this.messages[1] = getString(rightId);
        }
        else {
            this.messages[1] = null;
        }
    }
    
    /**
     * Like setMessages but takes the left label as ready text; a null text clears it.
     */
    final void setMessage(final String leftText, final int rightId) {
        if (leftText != null && leftText != "") {
            this.messages[0] = leftText;
        }
        else {
            this.messages[0] = null;
        }
        if (rightId > 0) {
            this.messages[1] = getString(rightId);
        }
        else {
            this.messages[1] = null;
        }
    }
    
    /**
     * Picks the footer labels in the same precedence as render: dialog buttons, then two fixed
     * labels for an active popup with no next screen, then a single label while a notice is
     * showing, then messages.
     */
    private void drawMessages() {
        String[] labels;
        if (this.dialog != null) {
            labels = this.dialog.buttonTexts;
        }
        else if (this.popup != null && this.popup.next == null && this.popup.active) {
            labels = new String[] { getString(2135), getString(2103) };
        }
        else if (BoardGameApp.messageQueue.size() > 0) {
            labels = new String[] { getString(1012), null };
        }
        else {
            labels = this.messages;
        }
        // The footer tile is drawn only when at least one label exists, and never on the closing
        // screen.
        if (this.state != 13 && (labels[0] != null || labels[1] != null)) {
            BoardGameApp.graphics.drawTile(5 + BoardGameApp.themeIndex, 0, BoardGameApp.screenHeight - BoardGameApp.footerHeight, 0, 256);
        }
        final int lineHeight = BoardGameApp.font.getLineHeight();
        // When the footer is no taller than a text line the text sits 1 px below the footer top.
        // Otherwise it is centred, for example (20 + 12) / 2 = 16 px above the bottom.
        final int textY = BoardGameApp.screenHeight - ((BoardGameApp.footerHeight <= lineHeight) ? (BoardGameApp.footerHeight - 1) : ((BoardGameApp.footerHeight + BoardGameApp.font.getLineHeight()) / 2));
        for (int i = 0; i < 2; ++i) {
            // The left label starts at one tenth of the width with alignment 0, and the right one
            // at nine tenths with alignment 2.
            final int x = (i == 0) ? (BoardGameApp.screenWidth / 10) : (BoardGameApp.screenWidth * 9 / 10);
            final int alignment = (i == 0) ? 0 : 2;
            if (labels[i] != null) {
                BoardGameApp.graphics.drawText(labels[i], BoardGameApp.font, x, textY, alignment, 0, 256);
            }
        }
        // Only the footer strip is repainted here; the caller's paint pushes the rest.
        BoardGameApp.graphics.repaint(0, BoardGameApp.screenHeight - BoardGameApp.footerHeight, BoardGameApp.screenWidth, BoardGameApp.footerHeight);
    }
    
    /**
     * Clears the 78 px band at the top and draws the background picture below it. It fills
     * whatever the picture leaves uncovered below and then adds the themed corner tile. It assumes
     * background is not null.
     */
    static void drawSidebar() {
        final int width = BoardGameApp.background.getWidth();
        final int height = BoardGameApp.background.getHeight();
        BoardGameApp.graphics.fillRect(65535, 0, 0, BoardGameApp.screenWidth, 78, 255);
        BoardGameApp.graphics.drawSurface(BoardGameApp.background, 0, 0, 0, 78, width, height);
        if (BoardGameApp.screenHeight > height + 78) {
            BoardGameApp.graphics.fillRect(65535, 0, height + 78, BoardGameApp.screenWidth, BoardGameApp.screenHeight - height - 78, 255);
        }
        // sidebarWidth is 0 until startGame measures glyph 9, so before that no corner tile is
        // drawn.
        if (BoardGameApp.sidebarWidth > 0) {
            System.out.println("JESTEM W SIDEBAR_WIDTH > 0");
            System.out.println("SIDEBAR_WIDTH= " + BoardGameApp.sidebarWidth + "      SIDEBAR_HEIGHT= " + BoardGameApp.sidebarHeight);
            BoardGameApp.graphics.drawTile(9 + BoardGameApp.themeIndex, BoardGameApp.screenWidth - BoardGameApp.sidebarWidth, BoardGameApp.screenHeight - BoardGameApp.sidebarHeight, 0, 256);
        }
    }
    
    final void resetCursor() {
        // Puts the menu back on its first row, scrolled to the top, with only the left soft-key
        // label.
        this.scrollOffset = (this.cursor = 0);
        this.setMessages(2135, 0);
    }
    
    /**
     * Draws one tile per achievement on a 35 px pitch starting at (15, 50): tile 13 if unlocked,
     * 14 if not. It adds the cursor frame (tile 15) on the selected cell and the selected
     * achievement's title at the top.
     */
    private void drawGrid() {
        int rows = 2;
        int columns = 4;
        if (Util.debug) {
            rows = 3;
            columns = 3;
        }
        drawSidebar();
        int y = 50;
        for (int row = 0; row < rows; ++row, y += 35) {
            int x = 15;
            for (int column = 0; column < columns; ++column, x += 35) {
                BoardGameApp.graphics.drawTile(13 + (this.achievements[column + columns * row] ? 0 : 1), x, y, 0, 256);
            }
        }
        BoardGameApp.graphics.drawTile(15, 15 + 35 * this.subCursor, 50 + 35 * this.cursor, 0, 256);
        final String title = resources.findByKey(4900 + ((this.subCursor + columns * this.cursor) << 1)).getText();
        BoardGameApp.graphics.drawText(title, BoardGameApp.font, 88, 6, 1, 0, 256);
    }
    
    /**
     * Unlocks an achievement only once; a repeat call returns early, so no duplicate notice is
     * queued. A new unlock queues its notice and saves at once.
     */
    final void unlockAchievement(final int index) {
        if (this.achievements[index]) {
            return;
        }
        this.achievements[index] = true;
        BoardGameApp.messageQueue.addElement(new Integer(index));
        this.saveState();
    }
    
    /**
     * Achievement 6 needs at least 3600 seconds (one hour) of play summed over all games.
     * Achievement 0 needs at least three different games played at least once.
     */
    public final void checkAchievements() {
        int gamesTried = 0;
        int totalSeconds = 0;
        for (int i = 0; i < this.gamesPlayed.length; ++i) {
            if (this.gamesPlayed[i] > 0) {
                ++gamesTried;
            }
            totalSeconds += this.playSeconds[i];
        }
        if (!this.achievements[6] && totalSeconds >= 3600) {
            this.unlockAchievement(6);
        }
        if (!this.achievements[0] && gamesTried >= 3) {
            this.unlockAchievement(0);
        }
    }
    
    private void drawStats() {
        this.drawSidebar();
        final int width = BoardGameApp.screenWidth - BoardGameApp.sidebarWidth;
        final String title = getString(2311);
        BoardGameApp.graphics.drawText(title, BoardGameApp.font, width / 2, 6, 1, 0, 256);
        // Page n names game n - 1 by menuItems[n - 1], so the first Util.gameCount menu entries
        // must be the games in game-number order.
        final int gameNameId = (this.subCursor == 0) ? 5006 : this.menuItems[this.subCursor - 1];
        final String gameName = getString(gameNameId);
        BoardGameApp.graphics.drawText(gameName, BoardGameApp.font, width / 2, 30, 1, 0, 256);
        final int valueX = BoardGameApp.screenWidth - BoardGameApp.sidebarWidth - 12;
        int played = 0;
        int won = 0;
        int seconds = 0;
        // Page 0 sums every game's counters; any other page shows a single game's counters.
        if (this.subCursor == 0) {
            for (int i = 0; i < Util.gameCount; ++i) {
                played += this.gamesPlayed[i];
                won += this.gamesWon[i];
                seconds += this.playSeconds[i];
            }
        }
        else {
            played = this.gamesPlayed[this.subCursor - 1];
            won = this.gamesWon[this.subCursor - 1];
            seconds = this.playSeconds[this.subCursor - 1];
        }
        String label = getString(2320);
        BoardGameApp.graphics.drawText(label, BoardGameApp.font, 12, 54, 0, 0, 256);
        BoardGameApp.graphics.drawText(Integer.toString(played), BoardGameApp.font, valueX, 54, 2, 0, 256);
        // Rows are 1.5 line heights apart, starting at y 54.
        int y = 54 + BoardGameApp.font.getLineHeight() * 3 / 2;
        String wonLabel = getString(2351);
        BoardGameApp.graphics.drawText(wonLabel, BoardGameApp.font, 12, y, 0, 0, 256);
        BoardGameApp.graphics.drawText(Integer.toString(won), BoardGameApp.font, valueX, y, 2, 0, 256);
        y += BoardGameApp.font.getLineHeight() * 3 / 2;
        label = getString(2321);
        BoardGameApp.graphics.drawText(label, BoardGameApp.font, 12, y, 0, 0, 256);
        // Play time is shown in whole minutes, rounded down, so 119 seconds displays as "1m".
        BoardGameApp.graphics.drawText(Integer.toString(seconds / 60) + "m", BoardGameApp.font, valueX, y, 2, 0, 256);
    }
    
    /**
     * Switches to the closing screen and starts its 5 s timer. It sets the soft keys to a store
     * link on the left and the second label (1011) on the right when a URL is available. In the
     * full version the buy-setup property must also contain "exit"; otherwise both labels are
     * cleared.
     */
    public final void showQuitDialog() {
        this.state = 13;
        this.stateStart = GameClock.getTimeCentis();
        if (this.isDemo()) {
            if (this.getUrl() == null) {
                this.setMessages(0, 0);
            }
            else {
                String label = this.getLabel();
                if (label == null) {
                    this.setMessages(5004, 1011);
                }
                else {
                    this.setMessage(label, 1011);
                }
            }
        }
        else {
            String buySetup = this.getProperty("C2M-BuySetup");
            if (buySetup != null && buySetup.indexOf("exit") != -1 && this.getUrl() != null) {
                String label = this.getLabel();
                if (label == null) {
                    this.setMessages(2357, 1011);
                }
                else {
                    this.setMessage(label, 1011);
                }
            }
            else {
                this.setMessages(0, 0);
            }
        }
    }
    
    /**
     * Sound ids start at 4000, so 4001 plays slot 1. Ids below 4000 or with an empty slot are
     * ignored.
     */
    public static void playSound(final int soundId) {
        if (soundId >= 4000 && BoardGameApp.sounds[soundId - 4000] != null) {
            BoardGameApp.sound.enqueue(BoardGameApp.sounds[soundId - 4000], 1, 1);
        }
    }
    
    /**
     * Fixed-point values carry 8 fractional bits: 3 px becomes 768.
     */
    public static final int pixelsToFixed(final int value) {
        return value << 8;
    }
    
    /**
     * Division truncates toward zero, so -1 converts to 0, whereas a right shift by 8 would give
     * -1.
     */
    public static final int fixedToPixels(final int value) {
        return value / 256;
    }
    
    public static final int tilesToFixed(final int value) {
        return value << 8;
    }
    
    public static final int fixedToTiles(final int value) {
        return value / 256;
    }
    
    /**
     * Draws text one line at a time, taking as many characters as font.fitLength says fit in
     * width. After each line it skips spaces and tabs and at most one newline, and it stops when
     * the text ends or fitLength returns a negative count.
     */
    public static void drawWrappedText(final String text, final int x, int y, final int width, final int alignment) {
        if (text != null) {
            if (text.length() > 0) {
                final int length = text.length();
                int pos = 0;
                int lineLength;
                while (pos < length && (lineLength = BoardGameApp.font.fitLength(text, pos, width, false)) >= 0) {
                    BoardGameApp.graphics.drawTextAligned(text.substring(pos, pos + lineLength), BoardGameApp.font, x, y, width, alignment, 0, 256);
                    y += BoardGameApp.font.getLineHeight();
                    for (pos += lineLength; pos < length && (text.charAt(pos) == ' ' || text.charAt(pos) == '\t'); ++pos) {}
                    if (pos < length && text.charAt(pos) == '\n') {
                        ++pos;
                    }
                }
            }
        }
    }
    
    /**
     * Returns one fixed colour value per themeIndex. Any value outside 0 to 3 gets the same colour
     * as 0.
     */
    public static int getThemeColor() {
        switch (BoardGameApp.themeIndex) {
            case 0: {
                return 3250;
            }
            case 1: {
                return 62721;
            }
            case 2: {
                return 37478;
            }
            case 3: {
                return 61343;
            }
            default: {
                return 3250;
            }
        }
    }
    
    /**
     * Checks the configuration property once and caches the answer in demoState. Only an exact
     * match marks the full version; a missing or different value means demo.
     */
    public final boolean isDemo() {
        if (this.demoState != -1) {
            return this.demoState == 1;
        }
        final String property;
        if ((property = this.getProperty("C2M-Demo")) != null && property.equals("I2CiLdQ2")) {
            this.demoState = 0;
            return false;
        }
        this.demoState = 1;
        return true;
    }
    
    /**
     * Both English language ids share the en-GB key. The store URL is the property for the current
     * language, or null when it is absent.
     */
    public final String getUrl() {
        String key = null;
        final int language = ResourceRegistry.getInstance().getLanguageId();
        if (language == 2057 || language == 1033) {
            key = "C2M-URL-en-GB";
        }
        else if (language == 1036) {
            key = "C2M-URL-fr-FR";
        }
        else if (language == 1040) {
            key = "C2M-URL-it-IT";
        }
        else if (language == 1031) {
            key = "C2M-URL-de-DE";
        }
        else if (language == 1034) {
            key = "C2M-URL-es-ES";
        }
        final String url = this.getProperty(key);
        if (url != null) {
            return url;
        }
        return null;
    }
    
    /**
     * Returns the store label for the current language, chosen like getUrl's key, with escapes
     * decoded and the result cut to 16 characters. It returns null when the property is missing or
     * empty.
     */
    public final String getLabel() {
        String key = null;
        final int language = ResourceRegistry.getInstance().getLanguageId();
        if (language == 2057 || language == 1033) {
            key = "C2M-Label-en-GB";
        }
        else if (language == 1036) {
            key = "C2M-Label-fr-FR";
        }
        else if (language == 1040) {
            key = "C2M-Label-it-IT";
        }
        else if (language == 1031) {
            key = "C2M-Label-de-DE";
        }
        else if (language == 1034) {
            key = "C2M-Label-es-ES";
        }
        final String value = this.getProperty(key);
        if (value != null && value.length() > 0) {
            String label = value;
            // Decode \\uXXXX escapes written in the property value
            if (value.indexOf("\\u") >= 0) {
                final StringBuffer sb = new StringBuffer(label);
                int pos = 0;
                final char[] hex = new char[4];
                do {
                    // Each escape is six characters: the backslash is overwritten with the decoded
                    // character and the five characters after it are deleted. The scan then
                    // resumes at the character that followed the escape.
                    if (sb.charAt(pos++) == '\\' && sb.charAt(pos) == 'u') {
                        sb.getChars(pos + 1, pos + 5, hex, 0);
                        sb.setCharAt(pos - 1, (char)Integer.parseInt(new String(hex), 16));
                        sb.delete(pos, pos + 5);
                    }
                } while (pos < sb.length());
                label = sb.toString();
            }
            if (label.length() > 16) {
                label = label.substring(0, 16);
            }
            return label;
        }
        return null;
    }
    
    /**
     * Suspends the app before handing the store URL to checkKey.
     */
    public final void openLink() {
        this.suspend();
        this.checkKey(this.getUrl());
    }
    
    /**
     * Every text lookup goes through the shared registry by numeric key.
     */
    public static String getString(final int id) {
        return BoardGameApp.resources.findByKey(id).getText();
    }
    
    /**
     * Draws a border of the given thickness as four bars in one colour on a 176 px wide area, from
     * y to y + height.
     */
    public static void drawFrame(final int x, final int y, final int width, final int height, final int thickness, final int alpha, final int colour) {
        BoardGameApp.graphics.fillRect(colour, 0, y, thickness, height, 256);
        BoardGameApp.graphics.fillRect(colour, 176 - thickness, y, thickness, height, 256);
        BoardGameApp.graphics.fillRect(colour, 0, y, 176, thickness, 256);
        BoardGameApp.graphics.fillRect(colour, 0, y + height - thickness, 176, thickness, 256);
    }
    
    /**
     * Realigns the frame clocks to now, so the next frame's secondsDelta counts only time from
     * this point.
     */
    public final void resetTimers() {
        BoardGameApp.elapsedCentis = GameClock.getTimeCentis();
        BoardGameApp.lastSecond = GameClock.getElapsedSeconds();
        BoardGameApp.secondsDelta = 0;
    }
    
    /**
     * Returns the seconds that passed at the last frame, taken from secondsDelta and clamped to 0
     * to 15. A long pause therefore counts as at most 15 seconds.
     */
    public static int clampedSeconds(int seconds, final int limit) {
        if (BoardGameApp.secondsDelta < 0) {
            seconds = 0;
        }
        else if (BoardGameApp.secondsDelta > 15) {
            seconds = 15;
        }
        else {
            seconds = BoardGameApp.secondsDelta;
        }
        return seconds;
    }
    
    /**
     * Receives the URL from openLink.
     */
    public abstract boolean checkKey(final String url);
    
    /**
     * Answers every configuration lookup made in this class.
     */
    public abstract String getProperty(final String key);
    
    static {
        // Seasonal theme from the current month; light theme during daytime hours
        final DateTime now = DateTime.now();
        // Months map to themeIndex as March to May 0, June to August 1, September to November 2,
        // December to February 3. For example, January gives (0 + 10) % 12 / 3 = 3.
        BoardGameApp.themeIndex = (now.month - 1 + 10) % 12 / 3;
        final DateTime current = DateTime.now();
        BoardGameApp.lightTheme = (current.hour > 6 && current.hour < 21);
        BoardGameApp.elapsedCentis = 0;
        BoardGameApp.lastSecond = 0;
        BoardGameApp.secondsDelta = 0;
        // The queue is created at class load, before onFrame, onKey or render can read its size.
        BoardGameApp.messageQueue = new ObjectList();
        BoardGameApp.sidebarWidth = 0;
        BoardGameApp.sidebarHeight = 0;
    }
}
