/*
 * Chooses a move by searching a game tree of boards that the subclass generates with expand and
 * scores with evaluate. setup must run first, after poolSize is set, to fill a ring buffer of
 * reusable boards. Subclasses take boards from it with takeFree or takeEntry while expanding, and
 * the search returns every generated board with recycle. search scores each top-level move, using
 * searchDepth for deeper levels, and copies the winner into bestMove. When Util.timeLimitOn is
 * set, a deadline 1000 centiseconds ahead cuts the loops short.
 */
package com.drarolix.AwBG;

import unnamed.GameClock;
import unnamed.GameMidlet;
import unnamed.Loader;
import unnamed.ObjectList;

public abstract class MoveSearch {

    // Board dimensions
    private int width;
    private int height;

    // Side to move, passed on to evaluate and expand
    private byte sideToMove;

    // Evaluation state
    private int bestScore;
    private int nodeCount;
    private int peakUsed;
    private int deadline = 0;  // deadline for the current search

    // Board pool
    private int writeIndex;  // next slot to store freed board
    private int readIndex;   // next slot to take a board from
    private BoardData[] pool;
    /**
     * Must be set before setup, which sizes the pool from it.
     */
    int poolSize;

    private static boolean traced = false;

    private Stub[] levelCache = new Stub[13];

    // ---- Abstract methods ----

    public abstract int evaluate(BoardData board, int side);

    public abstract Loader expand(BoardData board, ObjectList moves, int startCount, byte side, boolean sideMoves);

    // ---- Public API ----

    public Loader setup(int numCols, int numRows, boolean useGrid) {
        width     = numCols;
        height    = numRows;
        sideToMove = 0;
        // -99999 and 99999 serve as the open score bounds in search.
        bestScore = -99999;
        nodeCount = 0;

        pool = new BoardData[poolSize];

        readIndex  = 0;
        writeIndex = 0;

        // grid boards (Board) or flat arrays (BoardData)
        for (int i = 0; i < poolSize; i++) {
            // Board is built with rows then columns, and the flat BoardData with numCols * numRows
            // entries; takeEntry later casts slots to Board.
            if (useGrid) {
                pool[i] = new Board(numRows, numCols);
            } else {
                pool[i] = new BoardData(numCols * numRows);
            }
        }

        return Loader.SUCCESS;
    }

    public final Loader search(int depth, BoardData inputBoard, BoardData bestMove, byte side) {
        int timeNow;
        ObjectList moveList;
        int bestIdx;

        // Initialize search state
        peakUsed   = 0;
        nodeCount  = 0;
        sideToMove = side;
        bestIdx    = 0;
        bestScore  = -99999;
        GameMidlet.resetTimer();

        // The time budget only applies while the flag is set
        if (Util.timeLimitOn) {
            timeNow = GameClock.getTimeCentis();
            deadline = GameClock.getTimeCentis() + 1000;
        } else {
            timeNow = 0;
            deadline = 1;
        }

        // Generate all candidate moves at current level
        moveList = new ObjectList();
        GameMidlet.resetTimer();
        expand(inputBoard, moveList, 0, sideToMove, true);
        int count = moveList.size();
        nodeCount += count;

        // A single legal move is taken without scoring it.
        if (count != 1) {
            for (int i = 0; i < count && timeNow < deadline; i++) {
                BoardData child     = (BoardData) moveList.elementAt(i);
                int       childScore;

                if (depth == 0) {
                    childScore = evaluate(child, sideToMove);
                } else {
                    // bestScore goes in as alpha, so each reply search starts from the best found
                    // so far; searchDepth also reads bestScore for its tie handling.
                    childScore = searchDepth(depth, child, bestScore, 99999);
                }

                // A child takes over if it scores higher or within one of the best either way, so
                // 50 replaces 51; at depth 0 an exact tie switches when randomInt(100) returns 20
                // or less.
                if (childScore > bestScore
                        || bestScore + 1 == childScore
                        || bestScore - 1 == childScore
                        || (depth == 0 && childScore == bestScore && GameClock.randomInt(100) <= 20)) {
                    bestIdx   = i;
                    bestScore = childScore;
                }

                if (Util.timeLimitOn) {
                    timeNow = GameClock.getTimeCentis();
                }
            }
        } else {
            bestIdx = 0;
        }

        // With no moves count is 0, so bestIdx 0 fails this test and FAILURE is returned.
        if (bestIdx != -1
                && bestIdx < count
                && moveList.elementAt(bestIdx) != null) {
            // Copy best board data into output
            Object found = moveList.elementAt(bestIdx);

            if (found instanceof Board) {
                Board src = (Board) found;
                Board dst = (Board) bestMove;

                // Grid boards copy cell by cell over width columns and height rows; flat boards
                // copy getSize entries.
                for (int c = 0; c < width; c++) {
                    for (int r = 0; r < height; r++) {
                        dst.cells[c][r] = src.cells[c][r];
                    }
                }
            } else if (found instanceof BoardData) {
                BoardData src  = (BoardData) found;
                int size       = src.getSize();
                System.arraycopy(src.data, 0, bestMove.data, 0, size);
            }

            // Recycle all boards back to pool
            GameMidlet.resetTimer();

            // Every top-level child goes back to the pool, the winner included, after its contents
            // were copied out.
            for (int i = 0; i < count; i++) {
                BoardData recycled = (BoardData) moveList.elementAt(i);
                recycle(recycled);
            }

            moveList.removeAllElements();
            return Loader.SUCCESS;
        }

        return Loader.FAILURE;
    }

    // ---- Internal recursive search ----

    private int searchDepth(int depth, BoardData inputBoard, int alpha, int beta) {
        int timeNow;

        if (Util.timeLimitOn) {
            timeNow = GameClock.getTimeCentis();
        } else {
            timeNow = 0;
            deadline = 1;
        }

        if (depth == 0) {
            // Leaf node: evaluate, at random lifting a tie with the best score
            GameMidlet.resetTimer();
            int score = evaluate(inputBoard, sideToMove);
            // A score equal to the top-level best is raised by one when randomInt(100) returns 20
            // or less.
            if (score == bestScore
                    && GameClock.randomInt(100) <= 20) {
                score++;
            }
            return score;
        }

        // Generate child moves
        ObjectList moveList = new ObjectList();
        GameMidlet.resetTimer();
        expand(inputBoard, moveList, 0, sideToMove, false);
        int childCount = moveList.size();
        nodeCount += childCount;

        for (int i = 0; i < childCount; i++) {
            // Once time runs out, or alpha is no longer below beta, the remaining replies are
            // skipped but still recycled below.
            if (timeNow < deadline) {
                if (alpha < beta) {
                    BoardData child = (BoardData) moveList.elementAt(i);
                    int val;

                    int remainingDepth = depth - 1;
                    int subTime;

                    if (Util.timeLimitOn) {
                        subTime = GameClock.getTimeCentis();
                    } else {
                        subTime = 0;
                        deadline = 1;
                    }

                    if (remainingDepth == 0) {
                        GameMidlet.resetTimer();
                        val = evaluate(child, sideToMove);
                        // At this level a tie with the top-level best is lowered by one instead.
                        if (val == bestScore
                                && GameClock.randomInt(100) <= 20) {
                            val = val - 1;
                        }
                    } else {
                        // Recurse: expand child's moves
                        ObjectList subMoves = new ObjectList();
                        GameMidlet.resetTimer();
                        expand(child, subMoves, 0, sideToMove, true);
                        int subCount = subMoves.size();
                        nodeCount += subCount;

                        // bestSub starts at the caller's alpha and rises with each better
                        // grandchild; further grandchildren are skipped once it reaches beta.
                        int bestSub = alpha;

                        for (int j = 0; j < subCount; j++) {
                            if (subTime < deadline) {
                                if (bestSub < beta) {
                                    BoardData grandchild = (BoardData) subMoves.elementAt(j);
                                    int childScore = searchDepth(remainingDepth - 1, grandchild, bestSub, beta);
                                    if (childScore > bestSub) {
                                        bestSub = childScore;
                                    }
                                }

                                if (Util.timeLimitOn) {
                                    subTime = GameClock.getTimeCentis();
                                }
                            }
                            recycle((BoardData) subMoves.elementAt(j));
                        }

                        subMoves.removeAllElements();

                        if (subCount == 0) {
                            GameMidlet.resetTimer();
                            // A reply with no moves scores evaluate plus 100 per remaining ply, so
                            // with 2 plies left it gets evaluate + 200.
                            val = evaluate(child, sideToMove) + remainingDepth * 100;
                        } else {
                            val = bestSub;
                        }
                    }

                    // Update beta
                    if (val < beta) {
                        beta = val;
                    }
                }

                if (Util.timeLimitOn) {
                    timeNow = GameClock.getTimeCentis();
                }
            }

            // Recycle child moves
            BoardData recycled = (BoardData) moveList.elementAt(i);
            recycle(recycled);
        }

        moveList.removeAllElements();

        // Leaf fallback if no children
        if (childCount == 0) {
            GameMidlet.resetTimer();
            // The same fallback applies when inputBoard has no replies: depth 2 adds 200.
            return evaluate(inputBoard, sideToMove) + depth * 100;
        }

        // beta starts at the caller's bound, so if no reply scores below it, the caller's beta
        // comes back unchanged.
        return beta;
    }

    // ---- Board pool management ----

    protected final BoardData takeFree() {
        BoardData board;
        GameMidlet.resetTimer();
        peakUsed++;

        if (pool[readIndex] != null) {
            board = pool[readIndex];
            // dirty marks a board as handed out, and recycle clears it.
            board.dirty = true;
            pool[readIndex] = null;
            readIndex++;
            if (readIndex >= poolSize) {
                readIndex = 0;
            }
            return board;
        }

        return null;
    }

    /**
     * Works like takeFree but casts to Board, and raises peakUsed to the outstanding count when
     * that is larger.
     */
    protected final Board takeEntry() {
        Board entry;
        GameMidlet.resetTimer();

        if (pool[readIndex] != null) {
            entry       = (Board) pool[readIndex];
            entry.dirty = true;
            pool[readIndex] = null;
            readIndex++;
            if (readIndex >= poolSize) {
                readIndex = 0;
            }

            // Boards out is read minus write around the ring: with poolSize 10, readIndex 7 and
            // writeIndex 2, it is 5.
            int used = (readIndex - writeIndex + poolSize) % poolSize;
            if (peakUsed < used) {
                peakUsed = used;
            }

            return entry;
        }

        return null;
    }

    /**
     * Puts a board back at writeIndex; if that slot is still filled, the board is not stored and
     * writeIndex does not move.
     */
    private void recycle(BoardData board) {
        GameMidlet.resetTimer();

        if (pool[writeIndex] == null) {
            board.dirty = false;
            pool[writeIndex] = board;
            writeIndex++;
            if (writeIndex >= poolSize) {
                writeIndex = 0;
            }
        }
    }
}
