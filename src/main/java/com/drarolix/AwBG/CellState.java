/*
 * Holds one board cell's piece kind, fixed-point position and flags, and animates clearing it.
 * setKind with animate on an occupied cell starts a countdown in timer instead of clearing at
 * once. tick lowers that countdown until reset empties the cell. Meanwhile getKind reports 0,
 * while paint keeps drawing the old piece.
 */
package com.drarolix.AwBG;

import unnamed.GameClock;
import unnamed.Loader;

public final class CellState {
    private GameBoard owner;
    private int fixedX;         // x-position in fixed-point
    private int fixedY;         // y-position in fixed-point
    private byte kind;          // tile type index
    private boolean active;
    private boolean highlighted;
    private boolean pending;
    private int lastTick;
    /**
     * 255 means settled; any lower value is a running clear countdown that tick lowers toward 0.
     */
    private int timer;
    private int lastDecay;

    public CellState(GameBoard board) {
        owner = board;
        reset();
    }

    final int getX() {
        return BoardGameApp.fixedToPixels(fixedX);
    }

    final int getY() {
        return BoardGameApp.fixedToTiles(fixedY);
    }

    final byte getKind() {
        // While a clear countdown runs, the cell already counts as empty to callers.
        if (timer == 255) {
            return kind;
        }
        return 0;
    }

    final void setKind(byte type, boolean animate) {
        // Only clearing an occupied cell with animate set is deferred; every other call writes the
        // kind at once.
        if (kind == 0 || type != 0 || !animate) {
            timer  = 255;
            kind   = type;
        } else if (timer == 255) {
            timer = 254;
        } else {
            timer  = 255;
            kind   = type;
        }
    }

    final Loader place(byte type, int x, int y) {
        // reset leaves the position alone, so place sets it afterwards.
        reset();
        fixedX = BoardGameApp.pixelsToFixed(x);
        fixedY = BoardGameApp.tilesToFixed(y);
        kind   = type;
        return Loader.SUCCESS;
    }

    final Loader reset() {
        kind        = 0;
        active      = false;
        pending     = false;
        highlighted = false;
        lastTick    = 0;
        timer       = 255;
        lastDecay   = 0;
        return Loader.SUCCESS;
    }

    public final void tick() {
        if (pending) {
            int t = GameClock.getTimeCentis();
            if (t > lastTick) {
                int dt = t - lastTick;
                if (dt > 10) {
                    lastTick = t;
                }
            }
        }
        if (timer != 255) {
            int t = GameClock.getTimeCentis();
            if (t > lastDecay) {
                int dt = t - lastDecay;
                if (dt > 10) {
                    lastDecay = t;
                    // Steps of 40 happen after more than 10 centiseconds each: 254 goes to 214,
                    // 174, 134, 94, 54, 14, then clamps to 0, so seven steps end the countdown.
                    if (timer >= 40) {
                        timer -= 40;
                    } else {
                        timer = 0;
                    }
                    if (timer == 0) {
                        // Reaching 0 empties the cell and puts timer back to 255.
                        reset();
                    }
                }
            }
        }
    }

    public final void paint() {
        int px = BoardGameApp.fixedToPixels(fixedX);
        int py = BoardGameApp.fixedToTiles(fixedY);

        // The highlight is drawn before the empty check, so empty cells can still show it.
        if (highlighted) {
            BoardGameApp.graphics.drawTile(35, px, py, 0, 256);  // highlight sprite
        }

        if (kind == 0) return;

        // Kinds below 6 use the computer bitmap and the rest the player bitmap; kind is read
        // directly, so a fading piece keeps drawing.
        if (kind < 6) {
            BoardGameApp.graphics.drawObject(owner.computerPieceBitmap, px + 1, py + 1);
        } else {
            BoardGameApp.graphics.drawObject(owner.playerPieceBitmap, px + 1, py + 1);
        }

        // Kinds 4, 5, 9 and 10 get a second piece drawn 5 pixels higher, as a stack.
        if (kind == 5 || kind == 4) {
            BoardGameApp.graphics.drawObject(owner.computerPieceBitmap, px + 1, py + 1 - 5);
        } else if (kind == 10 || kind == 9) {
            BoardGameApp.graphics.drawObject(owner.playerPieceBitmap, px + 1, py + 1 - 5);
        }
    }

    public final void setHighlighted(boolean val) {
        highlighted = val;
    }

    public final void markPending(boolean val) {
        pending = val;
    }

    public final boolean isHighlighted() {
        return highlighted;
    }

    public final void setActive(boolean val) {
        active = val;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isBusy() {
        if (timer != 255) return true;
        return false;
    }
}
