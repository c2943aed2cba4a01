/*
 * Checks the game rules directly on board objects, with no phone started: checkers moves and
 * captures through GameBoard, the checkers AI's search, move listing and evaluation, tic-tac-toe
 * through MoveEvaluator, and reversi through OthelloBoard. Checkers boards are indexed
 * cells[row][col], while positions and targets are {col, row} pairs, so the assertions give the
 * column first. For tic-tac-toe and reversi a flat byte array holds one cell per index, with -1
 * for empty and 0 or 1 for the two sides.
 */
package com.drarolix.AwBG;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Loader;
import unnamed.ObjectList;

/** The rules the three games rest on, without the phone. */
public class RulesTest
{
    /**
     * Cell codes for the two sides' men and kings on a checkers board; 0 is an empty cell.
     */
    private static final byte PLAYER = 6, PLAYER_KING = 10, COMPUTER = 1, COMPUTER_KING = 5;

    /**
     * Builds ten empty target slots, each marked {-1, -1}, for canJumpTo to fill.
     */
    private static int[][] noTargets()
    {
        int[][] targets = new int[10][2];
        for (int i = 0; i < 10; i++)
        {
            targets[i][0] = targets[i][1] = -1;
        }
        return targets;
    }

    /**
     * Scans every slot for the {col, row} pair, so the order in which canJumpTo fills the slots
     * does not matter.
     */
    private static boolean has(int[][] targets, int col, int row)
    {
        for (int i = 0; i < targets.length; i++)
        {
            if (targets[i][0] == col && targets[i][1] == row)
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void checkersMenStepForwardKingsBothWaysAndCapturesJumpOver()
    {
        Board board = new Board(8, 8);
        board.cells[5][2] = PLAYER;
        board.cells[4][3] = COMPUTER;
        // The man stands in column 2, row 5, and forward for the player is toward row 0, so its
        // steps land in row 4 and the jump over the man at column 3, row 4 lands in column 4, row
        // 3.
        int[] pos = { 2, 5 };
        int[][] targets = noTargets();
        assertTrue(GameBoard.canJumpTo(pos, board, targets, false, pos, false, false));
        assertTrue(has(targets, 1, 4));
        assertTrue(has(targets, 4, 3)); // over the computer's man
        assertFalse(has(targets, 3, 4));
        assertFalse(has(targets, 1, 6)); // a man never steps back

        targets = noTargets();
        GameBoard.canJumpTo(pos, board, targets, true, pos, false, false);
        assertFalse(has(targets, 1, 4)); // going on with a jump only captures
        assertTrue(has(targets, 4, 3));
        // From column 0, row 7 no capture is in reach, so with only captures asked for the call
        // returns false.
        assertFalse(GameBoard.canJumpTo(new int[] { 0, 7 }, board, noTargets(), true, pos, false, false));

        // A king on the same square also reaches row 6 along the two backward diagonals.
        board.cells[5][2] = PLAYER_KING;
        targets = noTargets();
        GameBoard.canJumpTo(pos, board, targets, false, pos, false, false);
        assertTrue(has(targets, 1, 6));
        assertTrue(has(targets, 3, 6));
    }

    @Test
    public void checkersMoveIsReadFromTwoBoards()
    {
        // Only the differences between the two boards tell the move: the player's man leaves
        // column 0, row 6, the computer's man at column 1, row 5 disappears, and the man reappears
        // at column 2, row 4.
        Board from = new Board(8, 8);
        from.cells[6][0] = PLAYER;
        from.cells[5][1] = COMPUTER;
        from.cells[3][3] = COMPUTER;
        Board to = new Board(8, 8);
        to.copyFrom(from.cells);
        to.cells[6][0] = 0;
        to.cells[5][1] = 0;
        to.cells[4][2] = PLAYER;
        int[] start = new int[2], end = new int[2], cursor = new int[2];
        boolean[] multiJump = new boolean[1];
        assertTrue(GameBoard.computeMove(from, to, start, end, cursor, 1, multiJump));
        assertArrayEquals(new int[] { 0, 6 }, start);
        assertArrayEquals(new int[] { 2, 4 }, end);
        assertFalse(multiJump[0]);

        // With two captures between the boards, multiJump[0] is set, and start stays the man's
        // first square.
        to.cells[4][2] = 0;
        to.cells[3][3] = 0;
        to.cells[2][4] = PLAYER; // on over the second man
        assertTrue(GameBoard.computeMove(from, to, start, end, cursor, 1, multiJump));
        assertTrue(multiJump[0]);
        assertArrayEquals(new int[] { 0, 6 }, start);
        assertArrayEquals(new int[] { 2, 4 }, end); // the first landing square

        // Identical boards hold no move, so computeMove returns false.
        assertFalse(GameBoard.computeMove(from, from, start, end, cursor, 1, multiJump));
    }

    /**
     * Runs the AI for side 2 to the given depth, requires Loader.OK, and returns the board it
     * chose.
     */
    private static Board search(AiPlayer ai, Board board, int depth)
    {
        Board best = new Board(8, 8);
        assertSame(Loader.OK, ai.search(depth, board, best, (byte) 2));
        return best;
    }

    @Test
    public void computerJumpsOnToTheEndAndCrowns()
    {
        AiPlayer ai = new AiPlayer();
        ai.setup(8, 8, true);
        Board board = new Board(8, 8);
        // The computer's man moves toward higher rows: from column 0, row 1 over column 1, row 2
        // to column 2, row 3, then over column 3, row 4 to column 4, row 5, so even at depth 0 the
        // search finishes the double jump.
        board.cells[1][0] = COMPUTER;
        board.cells[2][1] = PLAYER;
        board.cells[4][3] = PLAYER;
        board.cells[7][6] = PLAYER;
        board.cells[0][6] = COMPUTER;
        Board best = search(ai, board, 0);
        assertEquals(0, best.cells[2][1]);
        assertEquals(0, best.cells[4][3]);
        assertEquals(2, GameBoard.sideOf(best.cells[5][4]));

        board = new Board(8, 8);
        board.cells[6][2] = COMPUTER;
        board.cells[1][6] = PLAYER;
        best = search(ai, board, 2); // both moves crown: another man's move could win a random tie
        // The two steps, to column 1 or column 3 of row 7, are equally good, so the assertion
        // accepts either square.
        assertEquals(0, best.cells[6][2]);
        assertTrue(best.cells[7][1] == 2 || best.cells[7][3] == 2); // a king
    }

    @Test
    public void computerKingsListEveryMultiJumpFromItsOwnPosition()
    {
        AiPlayer ai = new AiPlayer();
        ai.setup(8, 8, true);
        Board board = new Board(8, 8);
        // Twelve player men stand on rows 1, 3 and 5 at columns 1, 3, 5 and 7, a lattice where a
        // king can chain jumps in many ways.
        for (int row = 1; row < 7; row += 2)
        {
            for (int col = 1; col < 8; col += 2)
            {
                board.cells[row][col] = PLAYER;
            }
        }
        // Every listed board must still hold exactly three kings, so a multi-jump may move one
        // king but may neither drop nor duplicate any.
        board.cells[0][0] = board.cells[6][6] = board.cells[6][0] = COMPUTER_KING;
        ObjectList moves = new ObjectList();
        ai.expand(board, moves, 0, (byte) 2, true); // more jump branches than the 24 spare boards
        assertEquals(24, moves.size());
        for (int i = 0; i < moves.size(); i++)
        {
            int kings = 0;
            for (int row = 0; row < 8; row++)
            {
                for (int col = 0; col < 8; col++)
                {
                    kings += ((Board) moves.elementAt(i)).cells[row][col] == COMPUTER_KING ? 1 : 0;
                }
            }
            assertEquals(3, kings);
        }
    }

    @Test
    public void checkersEvaluationWeighsAManByItsRow()
    {
        AiPlayer ai = new AiPlayer();
        ai.setup(8, 8, true);
        // The two boards differ only in the computer man's row, 1 against 3, so any difference in
        // score comes from the row alone.
        Board home = new Board(8, 8);
        home.cells[1][2] = COMPUTER;
        home.cells[7][0] = PLAYER;
        Board out = new Board(8, 8);
        out.cells[3][2] = COMPUTER;
        out.cells[7][0] = PLAYER;
        assertNotEquals(ai.evaluate(home, 2), ai.evaluate(out, 2));
    }

    private static BoardData ticTacToe(String marks)
    {
        // Reads the nine characters in row order into cells 0 to 8, using each character's index
        // in "OX" as the cell code.
        BoardData board = new BoardData(9);
        for (int i = 0; i < 9; i++)
        {
            board.data[i] = (byte) "OX".indexOf(marks.charAt(i)); // '.' is empty, -1
        }
        return board;
    }

    private static int computerPlays(String marks, int depth)
    {
        // Searches as side 1, the X player, and returns the first cell that changed, which must
        // now hold an X; -1 means the search left the board as it was.
        MoveEvaluator evaluator = new MoveEvaluator();
        evaluator.setup(3, 3, false);
        BoardData board = ticTacToe(marks);
        BoardData best = new BoardData(9);
        assertSame(Loader.OK, evaluator.search(depth, board, best, (byte) 1));
        for (int i = 0; i < 9; i++)
        {
            if (board.data[i] != best.data[i])
            {
                assertEquals(1, best.data[i]);
                return i;
            }
        }
        return -1;
    }

    @Test
    public void ticTacToeComputerTakesTheWinOrBlocksIt()
    {
        // Cells 0 and 1 hold X, so cell 2 completes the top row and wins.
        assertEquals(2, computerPlays("XX.OO....", 0));
        assertEquals(2, computerPlays("XX.OO....", 2));
        // Here X cannot win and O holds cells 3 and 4, so the computer blocks at cell 5, and depth
        // 0 and depth 2 must agree.
        assertEquals(5, computerPlays("X..OO....", 0));
        assertEquals(5, computerPlays("X..OO....", 2));
    }

    private static BoardData reversiStart()
    {
        // The cell index is row * 8 + column, and the four middle cells get the crossed start,
        // with side 0 on one diagonal and side 1 on the other.
        BoardData board = new BoardData(64);
        for (int i = 0; i < 64; i++)
        {
            board.data[i] = -1;
        }
        board.data[3 * 8 + 3] = board.data[4 * 8 + 4] = 0;
        board.data[4 * 8 + 3] = board.data[3 * 8 + 4] = 1;
        return board;
    }

    private static int count(BoardData board, int side)
    {
        int n = 0;
        for (int i = 0; i < 64; i++)
        {
            n += board.data[i] == side ? 1 : 0;
        }
        return n;
    }

    @Test
    public void reversiMovesFlipTheEnclosedDiscsAndASideWithNoMovePasses()
    {
        OthelloBoard othello = new OthelloBoard();
        othello.setup(8, 8, false);
        ObjectList moves = new ObjectList();
        // Side 0 opens with four legal moves, each placing one disc and flipping one, so every
        // child has 4 discs of side 0 and 1 of side 1.
        othello.expand(reversiStart(), moves, 0, (byte) 0, true);
        assertEquals(4, moves.size());
        for (int i = 0; i < moves.size(); i++)
        {
            BoardData child = (BoardData) moves.elementAt(i);
            assertEquals(4, count(child, 0));
            assertEquals(1, count(child, 1));
        }

        // The board is all side 0 except cell 62 for side 1 and empty cell 63, so from 63 side 1
        // finds no line ending in its own disc and its only option is a pass, a copy of the board.
        BoardData blocked = new BoardData(64);
        for (int i = 0; i < 64; i++)
        {
            blocked.data[i] = 0;
        }
        blocked.data[62] = 1;
        blocked.data[63] = -1;
        moves.removeAllElements();
        othello.expand(blocked, moves, 0, (byte) 1, true);
        assertEquals(1, moves.size());
        assertArrayEquals(blocked.data, ((BoardData) moves.elementAt(0)).data); // a pass
        moves.removeAllElements();
        // Side 0 can play 63 and enclose 62 against its own disc at 61, which flips it.
        othello.expand(blocked, moves, 0, (byte) 0, true);
        assertEquals(1, moves.size());
        assertEquals(0, ((BoardData) moves.elementAt(0)).data[62]);

        BoardData corners = reversiStart();
        // All four corners go to side 1, and evaluate scores from the viewpoint of the side passed
        // in.
        corners.data[0] = corners.data[7] = corners.data[56] = corners.data[63] = 1;
        assertTrue(othello.evaluate(corners, 0) < 0); // the other side's corners count against this one
        assertTrue(othello.evaluate(corners, 1) > 0);
    }
}
