/*
 * Base for entries in a MenuScreen's players list. The screen calls update and draw on each and
 * sends keys to the current one via onKey. It shows describe's text beside the getImageIndex icon,
 * and moves on when isTurnOver returns true.
 */
package com.drarolix.AwBG;

import unnamed.Loader;

public abstract class MenuItem {

    // Menu item attributes
    protected MenuScreen screen;
    protected MoveSearch searcher;
    protected byte kind;
    protected String label;
    public boolean selected = false;

    // Abstract methods
    public abstract Loader onKey(char keyCode);

    public abstract boolean describe(StringBuffer buffer);

    public abstract void update();

    public Loader draw() {
        return Loader.SUCCESS;
    }

    // -1 means no icon
    public int getImageIndex() {
        return -1;
    }

    public void setSelected(boolean sel) {
        selected = sel;
    }

    public boolean isTurnOver() {
        return false;
    }
}
