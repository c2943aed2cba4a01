/*
 * Fills every MenuScreen hook with a no-op, and canAdvance returns false so the selection never
 * cycles.
 */
package com.drarolix.AwBG;

public final class EmptyScreen extends MenuScreen {

    final void newGame() {
        return;
    }

    final void updateState() {
        return;
    }

    final void drawBackground() {
        return;
    }

    final void layoutItems() {
        return;
    }

    final boolean canAdvance() {
        return false;
    }

    final void onFinish() {
        return;
    }
}
