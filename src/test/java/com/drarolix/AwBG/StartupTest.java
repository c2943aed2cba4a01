/*
 * Drives startup by key presses on a freshly started phone: the language list comes up first, the
 * second entry picks French, and the title then asks about sound in that language.
 */
package com.drarolix.AwBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 1: splash, language list, title, sound question, main menu. */
public class StartupTest
{
    @Test
    public void startsInTheChosenLanguageAndAsksForSound()
    {
        Phone.start();
        BoardGameApp game = Phone.game;
        assertTrue(game.popup instanceof LanguageScreen);
        Phone.press(Canvas.DOWN); // Français
        Phone.press(Canvas.FIRE);
        assertEquals(1, game.state); // the title
        Phone.await(() -> game.dialog != null);
        assertEquals(1, game.dialog.type);
        assertEquals("Jouer avec le son ?", game.dialog.message);
        assertEquals("Oui", game.dialog.buttonTexts[0]);
        Phone.key(Phone.RIGHT_SOFT); // No
        // Answering No leaves sound off and moves the game to state 5, with strings still read in
        // the chosen language.
        assertEquals(5, game.state);
        assertEquals(false, BoardGameApp.sound.isRunning());
        assertEquals("Dames", BoardGameApp.getString(2313));
    }
}
