package com.drarolix.AwBG;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 10: the Exit question, the closing screen with the shop offer, then the MIDlet ends. */
public class ExitTest
{
    @Test
    public void exitAsksThenShowsTheClosingScreenAndQuits()
    {
        Phone.startToMenu();
        BoardGameApp game = Phone.game;
        Phone.choose(9);
        // 3 is the dialog type of the Exit question.
        assertEquals(3, game.dialog.type);
        Phone.press(Canvas.FIRE); // Yes
        assertEquals(13, game.state);
        String[] offer = (String[]) Phone.field(BoardGameApp.class, game, "messages");
        // The first entry of the closing screen's messages is the shop offer.
        assertEquals("Buy", offer[0]);
        // Passes once the emulator reports another MIDlet, or none, as current.
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
