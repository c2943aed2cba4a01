package com.drarolix.AwBG;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2 on a phone whose screen has room for more rows than the main menu holds. */
public class TallScreenTest
{
    @Test
    public void mainMenuShowsEveryRowOnATallScreen()
    {
        // Screen size follows the option: 176 px wide, 400 px high.
        Phone.startToMenu("--resizableDevice", "176", "400");
        Phone.game.render(); // draws all ten rows
        Phone.choose(9);
        // The question before Exit may appear a frame later, so the test waits for it.
        Phone.await(() -> Phone.game.dialog != null);
        assertEquals(3, Phone.game.dialog.type); // the question before Exit
    }
}
