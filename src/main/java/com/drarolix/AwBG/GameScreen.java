/*
 * Base class for the screens the app shows; each screen takes its renderer and font from
 * BoardGameApp's statics when constructed and must implement update, draw, handleKey and reset.
 * close ends a screen: if it is the app's current popup, the popup is cleared, the app returns to
 * state 5, the cursor is reset and the board is redrawn. Otherwise the current popup's next link
 * is cleared and that popup is updated and drawn again. Either way the display is painted
 * afterwards.
 */
package com.drarolix.AwBG;

import unnamed.BitmapFont;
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
        font = BoardGameApp.font;
	}
    GameScreen next;
    int state = 0;
    Renderer display;
    BitmapFont font;
    boolean active;
    void close()
    {
        if (BoardGameApp.instance.popup == this)
        {
            BoardGameApp.instance.popup = null;
            // And we're back to the board
            BoardGameApp.instance.state = 5;
            BoardGameApp.instance.resetCursor();
            BoardGameApp.instance.render();
        }
        else
        {
            BoardGameApp.instance.popup.next = null;
            BoardGameApp.instance.popup.update();
            BoardGameApp.instance.popup.draw();
        }
        BoardGameApp.graphics.paint(null);
    }
    abstract void update();
    abstract void draw();
    abstract void handleKey(char c);
    abstract void reset();

    protected ObjectList players = new ObjectList();
}
