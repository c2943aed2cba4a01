/*
 * Checks the demo limits with the game started to its menu: saving writes no record, and a game
 * started from the menu ends once two minutes have passed.
 */
package com.drarolix.AwBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.GameClock;

/** Job 12: without the full-version key the game is a demo. */
public class TrialTest
{
    @Test
    public void savesNothingAndStopsAGameAfterTwoMinutes() throws Exception
    {
        Phone.startToMenu();
        BoardGameApp game = Phone.game;
        assertTrue(game.isDemo());
        game.gamesPlayed[0] = 7;
        game.saveState();
        // Even after a game count changes and saveState runs, the store holds no records.
        assertEquals(0, RecordStore.openRecordStore("miniboardgames", false).getNumRecords());
        Phone.choose(1);
        Phone.press(Canvas.FIRE); // the rules
        // Moving stateStart back instead of waiting makes the limit pass at once, since 12001
        // centiseconds is one more than the 12000 of two minutes.
        game.stateStart = GameClock.getTimeCentis() - 12001; // two minutes on
        Phone.await(() -> game.dialog != null && game.dialog.type == 5);
        assertEquals(BoardGameApp.getString(5005), game.dialog.message);
        Phone.key(Phone.RIGHT_SOFT); // Exit: the closing screen
        assertEquals(13, game.state);
        assertNull(game.popup);
    }
}
