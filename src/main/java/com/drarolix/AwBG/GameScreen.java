package com.drarolix.AwBG;

import unnamed.Font2;
import unnamed.ObjectList;
import unnamed.Renderer;

////////////////////////////////////////////////////////////////////////////////
// GameScreen
// This is a superclass for other game screens (menus, help windows, etc)
////////////////////////////////////////////////////////////////////////////////
public abstract class GameScreen
{
    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////
    GameScreen()
	{
        display = BoardGameApp.graphics;
        menu = BoardGameApp.font;
	}
    GameScreen next;
    int state = 0;
    Renderer display;
    Font2 menu;
    boolean active;
    void close()
    {
        if (BoardGameApp.instance2.popup == this)
        {
            BoardGameApp.instance2.popup = null;
            // And we're back to the board
            BoardGameApp.instance2.state2 = 5;
            BoardGameApp.instance2.resetCursor();
            BoardGameApp.instance2.render();
        }
        else
        {
            BoardGameApp.instance2.popup.next = null;
            BoardGameApp.instance2.popup.update();
            BoardGameApp.instance2.popup.draw();
        }
        BoardGameApp.graphics.paint(null);
    }
    abstract void update();
    abstract void draw();
    abstract void handleKey(char c);
    abstract void reset();

    protected ObjectList moves = new ObjectList();
}
