/*
 * Plays each of the three games against the computer on one emulated phone, which is started once
 * for the whole class. Each test opens a game from the main menu and makes real moves with key
 * presses. It then rewrites the board while holding the game object's lock to set up a position
 * one move from a win, plays that move, and checks the result dialog and the win and play
 * counters. playAgainThenQuit ends every test back on the main menu. The tests share the game and
 * its counters, so each one relies on the previous one having left the phone at the menu.
 */
package com.drarolix.AwBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3-5: each game against the computer to its result dialog, Yes for a new one, then quit. */
public class GamesTest
{
    /**
     * The game is shared by all tests because the phone is started only once.
     */
    static BoardGameApp game;

    @BeforeClass
    public static void startPhone()
    {
        Phone.startToMenu();
        game = Phone.game;
    }

    /** Answers Yes to the result dialog, checks the new game, and quits it from the in-game menu. */
    private static void playAgainThenQuit(int slot)
    {
        // The screen is taken before Yes is pressed, so the player count is checked on the screen
        // that was showing the result.
        MenuScreen screen = (MenuScreen) game.popup;
        Phone.press(Canvas.FIRE);
        assertNull(game.dialog);
        // Two counts the finished game plus the one Yes just started, since the result dialog
        // showed 1.
        assertEquals(2, game.gamesPlayed[slot]);
        assertEquals(2, screen.players.size());
        // messageQueue is a static field (it is read with a null object). Each queued achievement
        // message needs one FIRE press before the in-game menu can be reached.
        while (!((Vector) Phone.field(BoardGameApp.class, null, "messageQueue")).isEmpty())
        {
            Phone.press(Canvas.FIRE); // an achievement won by the last game
        }
        Phone.quitGame();
        assertNull(game.popup);
        // State 5 is the main menu, the same state startToMenu waits for.
        assertEquals(5, game.state);
    }

    @Test
    public void checkersMoveReplyAndACaptureThatWins()
    {
        Phone.choose(0);
        GameBoard board = (GameBoard) game.popup;
        assertTrue(board.next instanceof HelpScreen); // the rules open first
        Phone.press(Canvas.FIRE);
        assertNull(board.next);
        // The game loop runs on its own thread, so the test polls until the player's turn begins.
        Phone.await(() -> board.current == board.players.elementAt(0));
        Phone.press(Canvas.FIRE); // the piece under the cursor
        Phone.press(Canvas.UP);
        Phone.press(Canvas.FIRE);
        Phone.await(() -> kindInRow(board, 4, 6)); // a step up
        Phone.await(() -> kindInRow(board, 3, 1) && board.current == board.players.elementAt(0)); // the reply

        // The rewrite is done holding the game's lock so the whole board changes in one step.
        synchronized (game)
        {
            for (int row = 0; row < 8; row++)
            {
                for (int col = 0; col < 8; col++)
                {
                    // After clearing, the board holds only a kind-6 piece at row 5 column 2 and a
                    // kind-1 piece at row 4 column 3, which that piece can jump.
                    board.tiles[row][col].setKind((byte) 0, false);
                }
            }
            board.tiles[5][2].setKind((byte) 6, false);
            board.tiles[4][3].setKind((byte) 1, false);
        }
        Phone.press(Canvas.FIRE); // nothing of the player's under the cursor
        assertFalse(board.tiles[3][0].isActive() || board.tiles[3][2].isActive());
        // The selection is {column, row}, so {2, 5} puts the cursor on tiles[5][2]. Jumping over
        // (4,3) lands at (3,4), the tile that must light up.
        board.setSelection(new int[] { 2, 5 });
        Phone.press(Canvas.FIRE);
        assertTrue(board.tiles[3][4].isActive()); // the jump
        Phone.press(Canvas.UP);
        Phone.press(Canvas.FIRE);
        Phone.await(() -> game.dialog != null);
        assertEquals(10, game.dialog.type);
        assertEquals("Player wins!", game.dialog.message);
        assertEquals(0, board.tiles[4][3].getKind());
        assertEquals(1, game.gamesWon[0]);
        playAgainThenQuit(0);
    }

    private static boolean kindInRow(GameBoard board, int row, int kind)
    {
        for (int col = 0; col < 8; col++)
        {
            if (board.tiles[row][col].getKind() == kind)
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void ticTacToeToTheEnd()
    {
        Phone.choose(1);
        GameScene scene = (GameScene) game.popup;
        assertTrue(scene.next instanceof HelpScreen);
        Phone.press(Canvas.FIRE);
        Phone.await(() -> playersTurn(scene));
        int marks = marks(scene);
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.FIRE);
        Phone.await(() -> marks(scene) == marks + 2 && playersTurn(scene)); // the computer's reply

        synchronized (game)
        {
            // The cells are read row by row, with -1 as empty. Index 0 completes the top row
            // (0,1,2) and the left column (0,3,6), and index 8 is left empty.
            byte[] board = { -1, 0, 0, 0, 1, 1, 0, 1, -1 }; // the player's O is 0
            System.arraycopy(board, 0, scene.cells, 0, 9);
            scene.setCursor(0);
        }
        Phone.press(Canvas.FIRE); // completes the top row and the left column
        Phone.await(() -> game.dialog != null);
        assertEquals(6, game.dialog.type);
        assertEquals(1, game.gamesPlayed[1]);
        assertEquals("Player wins!", game.dialog.message);
        assertEquals(1, game.gamesWon[1]);
        // The loop stops at 7 because the empty cell 8 holds -1, which already has the 0x80 bit
        // set, so the mask cannot test it.
        for (int i = 0; i < 8; i++) // the last cell stays empty
        {
            assertEquals(i < 4 || i == 6, (scene.cells[i] & 0x80) != 0); // both lines are highlighted
        }
        playAgainThenQuit(1);
    }

    private static boolean playersTurn(GameScene scene)
    {
        // The test also waits for any animation to end so the next press is taken as a move.
        return scene.current == scene.players.elementAt(0) && !scene.animating;
    }

    private static int marks(GameScene scene)
    {
        int marks = 0;
        for (int i = 0; i < 9; i++)
        {
            marks += scene.cells[i] == -1 ? 0 : 1;
        }
        return marks;
    }

    @Test
    public void reversiPassThenTheLastMoveWins()
    {
        Phone.choose(2);
        OthelloGameScreen reversi = (OthelloGameScreen) game.popup;
        synchronized (game)
        {
            // The cells are indexed [column][row]. Every square is set to side 0, the player's
            // side as the final flip to 0 shows. The computer is left with one piece at (6,7) and
            // (7,7) is the only empty square, so only the player can move.
            for (int col = 0; col < 8; col++)
            {
                for (int row = 0; row < 8; row++)
                {
                    set(reversi, col, row, 0);
                }
            }
            set(reversi, 6, 7, 1);
            set(reversi, 7, 7, -1);
            // Whichever side is current, the next turn becomes the computer's, which has no move.
            if (((OthelloPlayer) reversi.current).getSide() == 0)
            {
                reversi.switchPlayer(); // the computer's turn: it has no move
            }
            else
            {
                reversi.startTurn(1);
            }
        }
        // The pass dialog opens inside the locked block, so no await is needed.
        assertEquals(8, game.dialog.type);
        assertEquals("Computer has no move and passes.", game.dialog.message);
        assertTrue(game.achievements[7]);
        // Presses continue until the dialog, the achievement and the rules are all gone and
        // Reversi is the popup again.
        while (game.dialog != null || reversi.next != null || game.popup != reversi)
        {
            Phone.press(Canvas.FIRE); // OK, the achievement, the rules
        }
        assertSame(reversi.players.elementAt(0), reversi.current);
        Phone.press(Canvas.FIRE); // the cursor is on a full square
        assertEquals(-1, reversi.cells[7][7].kind);
        // (7,7) is the only empty square, so one press to the right lands the cursor there.
        Phone.press(Canvas.RIGHT); // the cursor only stops on legal squares
        assertEquals(7, reversi.cursorCol);
        assertEquals(7, reversi.cursorRow);
        Phone.press(Canvas.FIRE);
        Phone.await(() -> game.dialog != null);
        assertEquals(7, game.dialog.type);
        // Only the low four bits are compared, so flags in the upper bits do not affect the check.
        assertEquals(0, reversi.cells[6][7].kind & 0x0F); // flipped
        assertEquals("Player wins!", game.dialog.message);
        assertEquals(1, game.gamesWon[2]);
        playAgainThenQuit(2);
    }

    /**
     * kind, targetSide and shownSide are set together so the three agree.
     */
    private static void set(OthelloGameScreen reversi, int col, int row, int side)
    {
        PieceState cell = reversi.cells[col][row];
        cell.kind = cell.targetSide = cell.shownSide = (byte) side;
    }
}
