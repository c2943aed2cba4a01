/*
 * Scores boards for one side and builds every board one turn can lead to on an 8 by 8 byte grid,
 * for the MoveSearch it extends. evaluate adds each piece's square value, positive for own pieces
 * and negative for the opponent's, and raises it when the piece can jump. expand copies the input
 * into workBoard and first scans whether any piece of the moving side can jump. It passes that
 * flag to GameBoard.canJumpTo for each piece, applies each destination on a pool board and hands
 * it to expandCaptures. That method recurses through multi-jumps using one pool board per depth
 * and lists only the final boards.
 */
package com.drarolix.AwBG;

import unnamed.Loader;
import unnamed.ObjectList;

////////////////////////////////////////////////////////////////////////////////
// AiPlayer
////////////////////////////////////////////////////////////////////////////////
final class AiPlayer extends MoveSearch 
{
    ////////////////////////////////////////////////////////////////////////////
    // Public Member Functions
    ////////////////////////////////////////////////////////////////////////////

    public final int evaluate(BoardData board, int side)            // Evaluate the game for the given side.
    {
        // The score is the sum over pieces: evaluateSquare scaled by the side's weight over 100,
        // plus three quarters more when the piece has a two-row destination.
        int value = 0;
        int[] from = new int[2];
        // Scratch for canJumpTo: up to ten (x, y) destinations, with -1 marking an unused entry.
        int[][] positions = new int[10][2];

        int ownPieces = 0, opponentPieces = 0;

        int ownWeight = 100,
        opponentWeight = 100;

        // cast to the board we know this is
        byte[][] pieces = ((Board)board).cells;

        // First, count the pieces so we can scale the results
        for (int y = 7; y >= 0; y--)
        {
            for (int x = 0; x < 8; x++)
            {
                if (pieces[y][x] != 0)
                {
                    // based on piece colour 
                    if (GameBoard.sideOf(pieces[y][x]) == side)
                        ownPieces++;
                    else
                        opponentPieces++;
                }
            }
        }

        // Then some positive value reflecting win or loss
        if (opponentPieces == 0)
            return 99999;
        // The opponent check comes first, so a board with no pieces at all scores 99999.
        if (ownPieces == 0)
            return -99999;

        // Integer two-thirds threshold: with 12 opponent pieces, (12 << 1) / 3 = 8, so 8 or more
        // own pieces switch to weights 50 and 150, while 7 keeps both at 100.
        if (ownPieces >= (opponentPieces << 1) / 3)
        {
            // Not far behind: weigh our own pieces less
            // and the opponent's more.
            ownWeight = 50;
            opponentWeight = 150;
        }

        for (int y = 7; y >= 0; y--)
        {
            for (int x = 0; x < 8; x++)
            {
                if (pieces[y][x] != 0)
                {
                    int pieceValue;
                    // based on piece colour 
                    if (GameBoard.sideOf(pieces[y][x]) == side)
                    {
                        // Example: a type 1 piece on row 0 is worth 110, or 110 * 50 / 100 = 55 at
                        // weight 50.
                        pieceValue = evaluateSquare(pieces[y][x], y) * ownWeight / 100;
                    }
                    else
                    {
                        // Opponent values are negated after scaling, so a 110 piece at weight 150
                        // gives -165.
                        pieceValue = -(evaluateSquare(pieces[y][x], y) * opponentWeight / 100);
                    }

                    // go to each possible move location and see what's there
                    from[0] = x;
                    from[1] = y;
                    // Reset before each call so values left from the previous piece are not read
                    // as destinations of this one.
                    for (int i = 0; i < 10; i++)    // set their locations to ignore values
                        positions[i][0] = positions[i][1] = -1;

                    GameBoard.canJumpTo(from, (Board)board, positions,
                                false, from, false, false);
                    for (int i = 0; i < 10; i++)
                    {
                        // a piece that can capture counts for more
                        if ((positions[i][1] != -1) &&
                            ((from[1] - positions[i][1] == 2) ||
                             ((positions[i][1] - from[1]) == 2)))
                        {
                            // Only the first two-row destination counts; with integer truncation
                            // 110 becomes 110 + 82 = 192 and -110 becomes -192.
                            pieceValue += pieceValue * 3 / 4;
                            break;
                        }
                    }

                    value += pieceValue;
                }
            }
        }
        // And return our result

        return (value);
    }
    ////////////////////////////////////////////////////////////////////////////

    public final Loader expand(BoardData inboard, ObjectList moveList, int startCount, byte side, boolean sideMoves)
    {
        // The counts use side as passed, before the sideMoves swap below; if either side has no
        // pieces, no moves are added.
        int ownPieces = 0, opponentPieces = 0;
        // Work on a copy of the board
        workBoard.copyFrom(((Board)inboard).cells);

        int startIndex = 0;

        for (int y = 7; y >= 0; y--)
        {
            for (int x = 0; x < 8; x++)
            {
                // based on piece colour 
                if (workBoard.cells[y][x] != 0)
                    if (GameBoard.sideOf(workBoard.cells[y][x]) == side)
                        ownPieces++;
                    else
                        opponentPieces++;
            }
        }
        if ((opponentPieces == 0) || (ownPieces == 0))
            return Loader.DEFAULT;

        for (int i = 0; i < 25; i++)
            for (int y = 7; y >= 0; y--)
                for (int x = 0; x < 8; x++)
                    pool[i].cells[y][x] = 0;

        // Root moves are built on pool[0]; deeper jumps in expandCaptures use higher indices.
        jumpDepth = 0;

        int[] from = {-1, -1};

        // With sideMoves false, moves are generated for the other side: 2 becomes 1 and any other
        // value becomes 2.
        if (!sideMoves)
        {
            if (side == 2)
                side = 1;
            else
                side = 2;
        }

        int[][] positions = new int [10][2];

        from[0] = from[1] = -1;
        // Becomes true once any piece of the moving side has a two-row destination; the second
        // pass hands it to canJumpTo.
        boolean jumps = false;
        // We loop first just to determine the jump states
        for (int y = 7; y >= 0; y--)
        {
            for (int x = 0; x < 8; x++)
            {
                if ((workBoard.cells[y][x]) == 0)
                    continue;

                if (GameBoard.sideOf(workBoard.cells[y][x]) != side)
                    continue;

                from[0] = x;
                from[1] = y;

                for (int i = 0; i < 10; i++)
                    positions[i] [0] = positions[i] [1] = -1;

                GameBoard.canJumpTo(from, workBoard,  positions,
                       false, from, jumps, false);
                           
                // If any of the destinations is two rows away, we have a jump.
                for (int i = 0; i < 10; i++)
                {
                    if ((positions [i][1] != -1) &&
                        ((from[1] - positions [i][1] == 2) ||
                         (from[1] - positions [i] [1] == -2)))
                    {
                        // Setting x to 50 ends the inner loop and y to -1 ends the outer one after
                        // its decrement, so the scan stops at the first jump.
                        jumps = true;
                        // Drop out of the jumpcheck , no need to continue
                        y = -1;
                        x = 50;
                        break;
                    }
                }
            }
        }
        // Cleared here because the second pass reuses positions and resets them only after each
        // piece.
        for (int i = 0; i < 10; i++)
        {
            positions[i] [0] = -1;
            positions[i] [1] = -1;
        }

        // Now, for real
        for (int y = 7; y >= 0; y--)
        {
            for (int x = 0; x < 8; x++)
            {
                if (workBoard.cells[y] [x] == 0)
                    continue;

                if (GameBoard.sideOf(workBoard.cells[y] [x]) != side)
                    continue;

                from[0] = x;
                from[1] = y;

                // This pass passes the jumps flag and true as the last argument; only when the
                // call returns true are the piece's destinations expanded.
                boolean canJump = GameBoard.canJumpTo(from, workBoard, positions, false, from,
                                            jumps, true);

                if (canJump)
                {
                    for (int i = 0; i < 10; i++)
                    {
                        // An x of -1 marks an empty slot; each filled slot yields one root move.
                        if (positions[i] [0] != -1)
                        {
                            // The pool board is refreshed from workBoard for every destination
                            // because applyMove changes it in place.
                            for (int y1 = 7; y1 >= 0; y1--)
                                for (int x1 = 0; x1 < 8; x1++)
                                    pool[jumpDepth].cells[y1] [x1] = workBoard.cells[y1] [x1];

                            applyMove(pool[jumpDepth], from, positions[i]);

                            // Adds the finished boards this move leads to; a jump may branch into
                            // several through multi-jumps.
                            expandCaptures(pool[jumpDepth], from, positions[i], moveList,
                                        startIndex, side);
                            startIndex = moveList.size();
                        }
                    }//for
                }
                // Reset after every piece, moved or not, so the next canJumpTo call starts from an
                // empty list.
                for (int i = 0; i < 10; i++)
                {
                    positions[i] [0] = -1;
                    positions[i] [1] = -1;
                }
                from[0] = -1;
                from[1] = -1;
            }
        }
        // Always returns Loader.DEFAULT; the result is carried in moveList.
        return Loader.DEFAULT;
    }
    ////////////////////////////////////////////////////////////////////////////
    // Private Member Functions
    ////////////////////////////////////////////////////////////////////////////

    private static int evaluateSquare(int cell, int row)
    {
        // Worked values: case 1 or 3 gives 100 + 8 * 100 / 80 = 110 on row 0 and 101 on row 7;
        // case 6 or 8 runs the other way, 100 on row 0 and 108 on row 7.
        final int bonusCrown = 400;
        final int crownShare = 100;
        final int bonusPiece = 100;
        final int pieceShare = 100;

        switch (cell)
        {
            case 1: // men crowned on row 7

            case 3:

                return bonusPiece + (8 - row) * pieceShare / 80;

            case 2: // kings

            case 4:

            case 5:

            case 7:

            case 9:

            case 10:

                // Kings score 400 plus a centre term: row 4 gives 400 + 4 * 100 / 80 = 405, row 3
                // gives 403, and rows 0 and 7 give 400 and 401.
                return bonusCrown + (4 - Util.abs(4 - row)) * crownShare / 80;

            case 6: // men crowned on row 0

            case 8:

                return bonusPiece + row * pieceShare / 80;

            default:
                // Zero for empty cells and any code not listed.
                return 0;
        }
    }
    ////////////////////////////////////////////////////////////////////////////
    // Move Expansion-Related Members
    ////////////////////////////////////////////////////////////////////////////
    private static void applyMove(Board board, int[] inFrom, int[] inTo)
    {
        // A change of two in y is treated as a jump; the captured square is the midpoint, chosen
        // by the sign of the row and column changes.
        if (((inFrom[1] - inTo[1] == 2) || (inTo[1] - inFrom[1] == 2)))
        {
            // A jump: remove the piece that was jumped over
            if (inFrom[1] - inTo[1] == 2)
            {
                if (inFrom[0] - inTo[0] == 2)
                {
                    // Example: from x 4, y 5 to x 2, y 3 clears cells[4][3].
                    board.cells[inFrom[1] - 1][inFrom[0] - 1] = 0;
                }
                else
                {
                    board.cells[inFrom[1] - 1][inFrom[0] + 1] = 0;
                }
            }
            else
            {
                if ((inFrom[0] - inTo[0]) == 2)
                {
                    board.cells[inFrom[1] + 1][inFrom[0] - 1] = 0;
                }
                else
                {
                    board.cells[inFrom[1] + 1][inFrom[0] + 1] = 0;
                }
            }
            // Clear the "can be captured" state of the moving side's pieces
            for (int y1 = 7; y1 >= 0; y1--)
            {
                for (int x1 = 0; x1 < 8; x1++)
                {
                    // The moving piece still sits on its from square here, so its side is read
                    // from there; this must run before the move at the end.
                    if ((board.cells[y1][x1] != 0) &&
                        (GameBoard.sideOf(board.cells[y1][x1]) == 
                                          GameBoard.sideOf(board.cells[inFrom[1]][inFrom[0]])))
                    {
                        // Each marked code returns to its pair: 3 to 1, 4 to 5, 8 to 6, 9 to 10;
                        // other codes are left as they are.
                        switch (board.cells[y1][x1])
                        {
                            case 3:
                                board.cells[y1][x1] = 1;
                                break;
                            case 4:
                                board.cells[y1][x1] = 5;
                                break;
                            case 8:
                                board.cells[y1][x1] = 6;
                                break;
                            case 9:
                                board.cells[y1][x1] = 10;
                                break;
                        }
                    }
                }
            }//for
        }
        // see if we have a crown
        if (((board.cells[inFrom[1]][inFrom[0]] == 1) ||
        (board.cells[inFrom[1]][inFrom[0]] == 3)) && (inTo[1] == 7))
        {
            // Crowning rewrites the piece on its from square, so the copy below carries the new
            // code to inTo.
            board.cells[inFrom[1]][inFrom[0]] = 2;
        }
        else if ((board.cells[inFrom[1]][inFrom[0]] == 6) ||
               (board.cells[inFrom[1]][inFrom[0]] == 8))
        {
            // check for the other side reaching the top for a crown
            if (inTo[1] == 0)
            {
                board.cells[inFrom[1]][inFrom[0]] = 7;
            }
        }

        // Move the piece to wherever it is supposed to be going!
        board.cells[inTo[1]][inTo[0]] = board.cells[inFrom[1]][inFrom[0]];
        // The from square is cleared only after the copy, so the piece is not lost.
        board.cells[inFrom[1]][inFrom[0]] = 0;
    }
    ////////////////////////////////////////////////////////////////////////////
    private void expandCaptures(Board inBoard, int[] inFrom, int[] inTo, ObjectList ioMoveList, 
    int inStartIndex, int side)
    {
        //  Parameters:
        //
        //  inBoard: the board after the move inFrom -> inTo has been applied
        //  ioMoveList: the move list we're filling up with the resulting boards
        //  inStartIndex: the move list size after the previous move was added

        boolean done = true;

        int[] from = { -1, -1 };
        // Kept local rather than in fields because the method recurses and each level needs its
        // own destinations.
        int[][] positions = new int[10][2];

        // If the move was a jump..
        if ((inFrom[1] - inTo[1] == 2) || (inTo[1] - inFrom[1] == 2))
        {
            // A piece with code 2 on row 7 or 7 on row 0 was just crowned by this jump; it becomes
            // 5 or 10 and done stays true, so the board is listed.
            if (((inTo[1] == 0) && (inBoard.cells[inTo[1]] [inTo[0]] == 7)) || ((inTo[1] == 7) &&
(inBoard.cells[inTo[1]] [inTo[0]] == 2)))
            {
                // The piece was just crowned.  No more jumps.
                if (inBoard.cells[inTo[1]] [inTo[0]] == 2)
                {
                    inBoard.cells[inTo[1]] [inTo[0]] = 5;
                }
                else
                {
                    inBoard.cells[inTo[1]] [inTo[0]] = 10;
                }
            }
            else
            {
                // check for a multijump
                for (int i = 0; i < 10; i++)
                {
                    positions[i] [0] = positions[i] [1] = -1;
                }

                // The continuation search starts from the landing square inTo and, unlike the
                // other canJumpTo calls, passes true as the fourth argument.
                done = !GameBoard.canJumpTo(inTo, inBoard,  positions,
                                    true, inTo, false, false);

                if (!done)
                {
                    for (int i = 0; i < 10; i++)
                    {
                        if (positions [i][0] != -1)
                        {
                            // Each deeper jump copies into the next pool board, so the board at
                            // this depth stays intact for its other branches; the index stops
                            // rising at 24, the last slot.
                            if (jumpDepth < 24)
                                jumpDepth++;
                            for (int y = 7; y >= 0; y--)
                                for (int x = 0; x < 8; x++)
                                    pool[jumpDepth].cells[y][x] = inBoard.cells[y][x];

                            applyMove(pool[jumpDepth], inTo, positions [i]);

                            // A continuing jump lists boards only where its recursion ends, so
                            // intermediate positions are never added.
                            expandCaptures(pool[jumpDepth], inTo, positions [i], ioMoveList,
                                    inStartIndex, side);
                            // Restores the depth so the next branch at this level reuses the same
                            // pool slot.
                            jumpDepth--;

                            inStartIndex = ioMoveList.size();
                        }
                    }
                }
            }
        }

        if (done)
        {
            // No further jump: store the resulting board
            Board goodBoard = takeEntry();

            // If takeEntry supplies no board, this result is dropped and nothing is added.
            if (goodBoard == null)
                return;

            // The listed board is an element-by-element copy, so later reuse of the pool board
            // does not change it.
            goodBoard.copyFrom(inBoard.cells);

            // Mark the opponent pieces that can capture.
            for (int y = 7; y >= 0; y--)
            {
                for (int x = 0; x < 8; x++)
                {
                    if (goodBoard.cells[y][x] != 0)
                    {
                        // Pieces not on side that have a two-row destination switch to a marked
                        // code: 1 to 3, 5 to 4, 6 to 8, 10 to 9; applyMove switches the moving
                        // side's pieces back after a jump.
                        if (GameBoard.sideOf(goodBoard.cells[y][x]) != side)
                        {
                            from[0] = x;
                            from[1] = y;
                            for (int n = 0; n < 10; n++)
                            {
                                positions[n][0] = positions[n][1] = -1;
                            }

                            GameBoard.canJumpTo(from, goodBoard,  positions,
                                        false, from, false, false);

                            for (int k = 0; k < 10; k++)
                            {
                                if (positions[k][1] != -1)
                                {
                                    if ((from[1] - positions[k][1] == 2) ||
                                                ((positions[k][1] - from[1]) == 2))
                                    {
                                        switch (goodBoard.cells[from[1]] [from[0]])
                                        {
                                            case 1:
                                                goodBoard.cells[from[1]] [from[0]] = 3;
                                                break;
                                            case 5:
                                                goodBoard.cells[from[1]] [from[0]] = 4;
                                                break;
                                            case 6:
                                                goodBoard.cells[from[1]] [from[0]] = 8;
                                                break;
                                            case 10:
                                                goodBoard.cells[from[1]] [from[0]] = 9;
                                                break;
                                        }
                                        // One two-row destination is enough to mark the piece.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }//for
            }
            ioMoveList.addElement(goodBoard);
        }
    }
    /**
     * One scratch board per jump depth, indexed by jumpDepth.
     */
    private Board[] pool = new Board[25];
    /**
     * Current recursion depth in expandCaptures; expand sets it to 0.
     */
    private int jumpDepth;
    /**
     * Copy of the board given to expand, read by both of its scanning passes.
     */
    private Board workBoard = new Board(8, 8);
    ////////////////////////////////////////////////////////////////////////////
    // This is the AiPlayer constructor.  It allocates some extra memory
    // that we'll need for computing Ai moves.
    ////////////////////////////////////////////////////////////////////////////
    public AiPlayer()
    {
        super();
        // poolSize comes from MoveSearch; the 25 pool boards are allocated once here and reused by
        // every expansion.
        poolSize = 150;
        for (int i = 0; i < 25; i++)
        {
            pool[i] = new Board(8, 8);
        }
    }
}
