/*
 * Checks the main menu's other rows on one emulated phone that is started once for the class. Each
 * test opens its screen with Phone.choose, steps through it with key presses, checks state fields
 * directly or by reflection, and leaves through Back or Yes so the phone ends at the main menu
 * (state 5). Because the phone is shared, a test that does not return to the menu would break the
 * ones after it.
 */
package com.drarolix.AwBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 6-9 and 11 on one phone, each from the main menu and back to it. */
public class MenusTest
{
    static BoardGameApp game;

    @BeforeClass
    public static void startPhone()
    {
        Phone.startToMenu();
        game = Phone.game;
    }

    @Test
    public void mainMenuOffersTheShopFromTheJad()
    {
        Phone.choose(8); // Buy full version, as C2M-BuySetup holds "menu" and a URL is set
        assertEquals(2, game.dialog.type);
        assertEquals("Buy", game.dialog.buttonTexts[0]);
        // The right soft key closes the shop dialog and returns to the menu.
        Phone.key(Phone.RIGHT_SOFT);
        assertNull(game.dialog);
        assertEquals(5, game.state);
    }

    @Test
    public void optionsSwitchSoundAndDifficultyAndResetStatistics()
    {
        // Statistics and an achievement are seeded first so the later reset has something to
        // clear.
        game.gamesPlayed[1] = 4;
        game.achievements[3] = true;
        Phone.choose(3);
        assertTrue(game.popup instanceof OptionsScreen);
        boolean sound = BoardGameApp.sound.isRunning();
        Phone.press(Canvas.FIRE);
        assertEquals(!sound, BoardGameApp.sound.isRunning());
        Phone.press(Canvas.DOWN);
        int difficulty = game.difficulty;
        Phone.press(Canvas.FIRE);
        // Difficulty cycles through three values, so 2 wraps back to 0.
        assertEquals((difficulty + 1) % 3, game.difficulty);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertEquals(15, game.dialog.type);
        Phone.key(Phone.RIGHT_SOFT); // No keeps them
        assertEquals(4, game.gamesPlayed[1]);
        // FIRE reopens the reset question, and a second FIRE answers Yes.
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE); // Yes
        assertEquals(0, game.gamesPlayed[1]);
        assertFalse(game.achievements[3]);
        Phone.key(Phone.RIGHT_SOFT); // Back
        assertNull(game.popup);
        assertEquals(5, game.state);
    }

    @Test
    public void helpPagesThroughAndAboutNamesTheGame()
    {
        Phone.choose(4);
        String help = text(game.popup, "content");
        assertTrue(help.startsWith(BoardGameApp.getString(5087))); // the trial's note
        assertTrue(help.indexOf("holds 3 classic board games") > 0);
        assertTrue(help.indexOf("choose Full version in the main menu") > 0);
        // More than one page is required so that DOWN can move to page 1, since pages count from
        // 0.
        assertTrue(((Integer) Phone.field(HelpScreen.class, game.popup, "pageCount")).intValue() > 1);
        Phone.press(Canvas.DOWN);
        assertEquals(1, Phone.field(HelpScreen.class, game.popup, "currentPage"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(5, game.state);
        Phone.choose(7);
        String about = text(game.popup, "content");
        assertTrue(about.startsWith("Mini Board Games v1.0"));
        assertTrue(about.endsWith("2010 Drarolix"));
        Phone.key(Phone.RIGHT_SOFT);
        assertNull(game.popup);
    }

    @Test
    public void achievementsGridShowsTheSelectedOne()
    {
        Phone.choose(5);
        assertEquals(14, game.state);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.RIGHT);
        // Down then right lands on achievement 7, which implies four columns (row 1, last column:
        // 4 + 3 = 7). The fourth right press shows the column is clamped.
        Phone.press(Canvas.RIGHT); // stays in the last column
        Phone.press(Canvas.FIRE);
        Vector shown = (Vector) Phone.field(BoardGameApp.class, null, "messageQueue");
        assertEquals(new Integer(7), shown.firstElement());
        Phone.press(Canvas.FIRE);
        assertTrue(shown.isEmpty());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(5, game.state);
    }

    @Test
    public void statisticsStepThroughEachGame()
    {
        Phone.choose(6);
        assertEquals(6, game.state);
        // One FIRE per game steps through the games, and the extra press below returns to the
        // overall view.
        for (int i = 0; i < Util.gameCount; i++)
        {
            Phone.press(Canvas.FIRE);
        }
        Phone.press(Canvas.FIRE); // back to all games
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(5, game.state);
    }

    @Test
    public void pausedGameWaitsForAKeyToResume() throws Exception
    {
        // The MIDlet is paused and started again, so the next key only wakes it up.
        Phone.pauseAndShowAgain();
        Phone.choose(0); // the first key only resumes
        assertTrue(game.popup instanceof GameBoard);
        Phone.press(Canvas.FIRE); // the rules
        Phone.quitGame();
        assertNull(game.popup);
    }

    private static String text(Object help, String name)
    {
        return (String) Phone.field(HelpScreen.class, help, name);
    }
}
