/*
 * Runs one player's turns in an 8x8 checkers-style game, driven by key presses in mode 1 or by the
 * screen's searcher in mode 2. After setSelected starts a turn, the first update scans for
 * available captures and for the end of the game. An AI player then picks a move, and startMove
 * begins a 50-centisecond slide that update finishes by placing the piece and seeking a follow-up
 * jump. onKey moves a cursor with findTarget and commits moves through startMove, and isTurnOver
 * reports the finished turn once. Squares are {column, row} pairs indexing tiles[row][column], and
 * the static boards are shared by all instances.
 */
package com.drarolix.AwBG;

import unnamed.GameClock;
import unnamed.Loader;
import unnamed.Renderer;

/**
 * Player item, driven either by the input device or by the AI depending on its mode
 */
public final class HumanPlayer extends MenuItem {
    /**
     * Renderer that draw uses to paint the piece in flight.
     */
    private Renderer painter = BoardGameApp.graphics;
    /**
     * Side this player owns, compared against GameBoard.sideOf of tile kinds; the piece counts in
     * update treat sides 1 and 2 as the two colours.
     */
    private byte side;
    /**
     * Kind of the piece the key player holds after pressing select; 0 means nothing is held, and a
     * non-zero value makes the arrow keys step between highlighted targets instead of own pieces.
     */
    private byte selectedPiece;
    /**
     * Kind written to the destination tile when the slide ends, which startMove may change from
     * the moved kind by removing a capture mark or promoting it; 0 means no slide is pending.
     */
    private byte pendingPiece = 0;
    /**
     * 1 means key-driven and 2 means the AI searches for moves; onKey ignores every key in mode 2.
     */
    private int mode;

    /**
     * Bitmap index of the moving piece from GameBoard.bitmapFor, followed by its fixed-point
     * position; -1 means there is nothing to draw.
     */
    private int movingBitmap = -1;
    private int currentX = -1;
    private int currentY = -1;

    /**
     * Origin and destination of the current move as {column, row}; toSquare is also where update
     * places pendingPiece.
     */
    private int[] fromSquare = new int[2];
    private int[] toSquare = new int[2];
    /**
     * Square a continued jump must start from, handed to canJumpTo together with continuingJump.
     */
    private int[] jumpSquare = new int[2];

    /**
     * Set when the turn completes and cleared by isTurnOver, so the turn end is reported only
     * once.
     */
    private boolean finished;
    /**
     * Set by setSelected so that the next non-animating update runs the capture and end-of-game
     * scan exactly once.
     */
    private boolean checkPending;
    /**
     * True while update interpolates the piece between its start and end positions; onKey ignores
     * keys meanwhile.
     */
    private boolean animating;
    /**
     * When false, the next animated update skips interpolation and ends the slide at once;
     * startMove sets it true.
     */
    private boolean animateFlag;

    /**
     * True while a chain of jumps is under way; it is passed into canJumpTo with jumpSquare.
     */
    private boolean continuingJump;
    /**
     * Whether any own piece can capture, computed at turn start and passed into later canJumpTo
     * calls.
     */
    private boolean captureAvailable;
    /**
     * Set when the moved piece is promoted; update then ends the turn without looking for a
     * further jump.
     */
    private boolean crowned;
    /**
     * Set when a move ends with no further jump; update completes the turn only once the board
     * reports all tiles settled.
     */
    private boolean turnEnding;

    /**
     * One-element array so that GameBoard.computeMove can report back that the AI's chosen result
     * needs more jump steps.
     */
    private boolean[] multiJump = new boolean[1];
    /**
     * True on the last replayed step of an AI multi-jump, so the end of the slide ends the turn
     * instead of seeking another jump itself.
     */
    private boolean lastAiJump;
    /**
     * Copy of the AI's target board, kept between the steps of a multi-jump so the search is not
     * repeated.
     */
    private byte[][] savedBoard = new byte[8][8];

    /**
     * Fixed-point start and end of the slide, with its start time in centiseconds from GameClock.
     */
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int startTime;

    /**
     * When true, a continued jump is resumed by feeding the select key code back into onKey,
     * instead of highlighting the targets directly.
     */
    private boolean gridSelected = true;
    /**
     * Last cursor square; onKey falls back to it whenever the board has no selection.
     */
    private int[] cursor = new int[2];

    /**
     * Shared by every instance: snapshot holds a copy of the live board for scans and searches,
     * and scratch receives the board the AI wants to reach.
     */
    private static Board snapshot = new Board(8, 8);
    private static Board scratch = new Board(8, 8);

    /**
     * Ten {column, row} slots that canJumpTo fills with reachable squares; each scan resets them
     * to -1 first, and -1 marks an empty slot.
     */
    private int[][] candidates = new int[10][2];
    /**
     * Square currently examined by the capture scans.
     */
    private int[] scanSquare = new int[2];
    /**
     * Square that computeMove fills, so the moving piece's kind can be read from snapshot.
     */
    private int[] moveSquare = new int[2];

    /**
     * Constructs a player who interacts through the screen / input device or the AI
     *
     * @param screen       Controlling screen
     * @param assignedSide Side assigned to this player
     * @param typeMode     Mode indicating whether the player is human or AI
     */
    public HumanPlayer(GameBoard screen, byte assignedSide, int typeMode) {
        // Starts with nothing held, no slide and no pending checks; the cursor is then placed on
        // an own piece found by findTarget.
        mode = typeMode;
        this.screen = screen;
        selected = false;
        selectedPiece = 0;
        movingBitmap = -1;
        currentX = -1;
        currentY = -1;
        side = assignedSide;
        finished = false;
        checkPending = false;
        continuingJump = false;
        captureAvailable = false;
        animating = false;
        startTime = 0;
        pendingPiece = 0;
        multiJump[0] = false;
        lastAiJump = false;
        crowned = false;
        turnEnding = false;
        // The display label comes from the string table, keyed on whether the mode is 1.
        label = BoardGameApp.getString(typeMode == 1 ? 2276 : 2277);

        cursor[0] = 0;
        cursor[1] = 0;
        // Scans with direction code 57346 from the board's current selection (0,0 if none) for the
        // first own piece; the result replaces the array zeroed above and is {-1,-1} when no piece
        // is found.
        cursor = findTarget(57346, false);
        gridSelected = true;
        screen.setSelection(cursor);

        toSquare = new int[2];

        // The screen's searcher is later cast to AiPlayer when this player is in AI mode.
        searcher = this.screen.searcher;
    }

    /**
     * Advances the move animation, the AI move and the end-of-turn checks
     */
    public final void update() {
        // Either advances the slide in progress or runs the turn-start scan and the AI move; in
        // both cases the end-of-turn block at the bottom runs afterwards.
        GameBoard board = (GameBoard) screen;
        int i, j;

        if (animating) {
            screen.dirty = true;
            int currentTime = GameClock.getTimeCentis();
            // If the clock has not moved past startTime, nothing changes this frame.
            if (currentTime > startTime) {
                int elapsed = currentTime - startTime;
                // Linear interpolation over 50 centiseconds, split by direction so the multiplied
                // difference stays non-negative; for example startX 100, endX 300 and 25 elapsed
                // give 100 + 200 * 25 / 50 = 200.
                if (elapsed < 50 && animateFlag) {
                    if (startX > endX)
                        currentX = startX - (startX - endX) * elapsed / 50;
                    else
                        currentX = startX + (endX - startX) * elapsed / 50;

                    if (startY > endY)
                        currentY = startY - (startY - endY) * elapsed / 50;
                    else
                        currentY = startY + (endY - startY) * elapsed / 50;
                } else {
                    // Once 50 centiseconds have passed, the slide ends: the drawn copy is hidden
                    // and the piece is written to the destination tile.
                    currentX = -1;
                    currentY = -1;
                    animating = false;

                    board.tiles[toSquare[1]][toSquare[0]]
                            .setKind(pendingPiece, false);
                    // Play sound
                    BoardGameApp.playSound(4000);

                    pendingPiece = 0;
                    selectedPiece = 0;
                    movingBitmap = -1;
                    continuingJump = false;

                    // A further jump is sought only after a capture (row difference of two), not
                    // after a promotion and not on the last replayed AI step.
                    boolean noFurtherJump = true;
                    if (!lastAiJump
                            && !crowned
                            && (fromSquare[1] - toSquare[1] == 2 || (toSquare[1] - fromSquare[1] == 2))) {
                        for (i = 0; i < 10; i++) {
                            candidates[i][0] = -1;
                            candidates[i][1] = -1;
                        }

                        // continuingJump was just cleared, so canJumpTo is asked for every move
                        // from the landing square; only a candidate two rows away counts as
                        // another capture.
                        board.copyBoard(snapshot.cells);

                        if (GameBoard.canJumpTo(toSquare, snapshot, candidates,
                                continuingJump, jumpSquare, captureAvailable, false)) {
                            for (i = 0; i < 10; i++) {
                                if (candidates[i][0] != -1
                                        && (toSquare[1]
                                        - candidates[i][1] == 2 || (candidates[i][1]
                                        - toSquare[1] == 2))) {
                                    noFurtherJump = false;
                                    break;
                                }
                            }
                        }
                    }

                    // With no capture left the turn winds down; otherwise jumpSquare becomes the
                    // landing square and continuingJump ties the next move to it.
                    if (noFurtherJump)
                        turnEnding = true;
                    else {
                        continuingJump = true;
                        crowned = false;
                        jumpSquare[0] = toSquare[0];
                        jumpSquare[1] = toSquare[1];
                        // For a key player this picks up the own piece at the selection or cursor
                        // and highlights its moves; in AI mode onKey returns at once, and the AI's
                        // next update continues from savedBoard instead.
                        if (gridSelected)
                            onKey('\ue006');
                        else {
                            // Otherwise only the candidates more than one column and one row away,
                            // that is jump landings, are highlighted on the real board.
                            Board checkBoard = new Board(8, 8);
                            board.copyBoard(checkBoard.cells);
                            GameBoard.canJumpTo(toSquare, checkBoard,
                                    candidates, continuingJump, jumpSquare,
                                    captureAvailable, false);
                            for (i = 0; i < 10; i++) {
                                if (candidates[i][1] != -1
                                        && Util.abs(candidates[i][0]
                                        - toSquare[0]) > 1
                                        && Util.abs(candidates[i][1]
                                        - toSquare[1]) > 1)
                                    board.tiles[candidates[i][1]][candidates[i][0]]
                                            .setActive(true);
                            }
                        }
                    }
                }
            }
            screen.dirty = true;
        } else {
            // Turn-start scan, run once per selection because checkPending is cleared at its end.
            if (checkPending) {
                captureAvailable = false;
                // Check whether any own piece is able to capture
                board.copyBoard(snapshot.cells);
                // Rows are scanned from 7 down with captureAvailable still false; the first own
                // piece with a candidate two rows away sets it, and i = 50, j = -1 then make both
                // loops stop after the break.
                for (j = 7; j >= 0; j--) {
                    for (i = 0; i < 8; i++) {
                        if (snapshot.cells[j][i] != 0
                                && GameBoard.sideOf(snapshot.cells[j][i]) == side) {
                            scanSquare[0] = i;
                            scanSquare[1] = j;

                            for (int idx = 0; idx < 10; idx++) {
                                candidates[idx][0] = -1;
                                candidates[idx][1] = -1;
                            }

                            GameBoard.canJumpTo(scanSquare, snapshot,
                                    candidates, continuingJump, jumpSquare,
                                    captureAvailable, false);
                            for (int idx = 0; idx < 10; idx++) {
                                if (candidates[idx][1] != -1
                                        && ((scanSquare[1]
                                        - candidates[idx][1] == 2) || (candidates[idx][1]
                                        - scanSquare[1] == 2))) {
                                    captureAvailable = true;
                                    i = 50;
                                    j = -1;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Check for end of game
                byte hasMove = 0;
                // hasMove together with the counts of each colour decides whether the game has
                // ended.
                int whites = 0;
                int blacks = 0;

                // Is this player able to move?
                Board pseudoBoard = new Board(8, 8);
                int[] piece = new int[2];
                int[][] jumps = new int[10][2];

                for (int idx = 0; idx < 10; idx++) {
                    jumps[idx][0] = -1;
                    jumps[idx][1] = -1;
                }

                board.copyBoard(pseudoBoard.cells);

                // Any own piece with at least one candidate counts as a move, and every square
                // whose kind sideOf maps to 1 or 2 is counted for that colour.
                for (j = 7; j >= 0; j--) {
                    for (i = 0; i < 8; i++) {
                        if (pseudoBoard.cells[j][i] != 0
                                && GameBoard.sideOf(pseudoBoard.cells[j][i]) == side) {
                            piece[0] = i;
                            piece[1] = j;
                            for (int idx = 0; idx < 10; idx++) {
                                jumps[idx][0] = -1;
                                jumps[idx][1] = -1;
                            }

                            if (GameBoard.canJumpTo(piece, pseudoBoard, jumps,
                                    continuingJump, jumpSquare,
                                    captureAvailable, false)) {
                                for (int idx = 0; idx < 10; idx++) {
                                    if (jumps[idx][0] != -1)
                                        hasMove = 1;
                                }
                            }
                        }

                        if (GameBoard.sideOf(pseudoBoard.cells[j][i]) == 1)
                            whites++;
                        else if (GameBoard.sideOf(pseudoBoard.cells[j][i]) == 2)
                            blacks++;
                    }
                }

                // Yields 0 when both colours have pieces and this player can move, 1 when a colour
                // has no pieces left, and 2 when this player has no move; for example 4 whites and
                // 0 blacks give 1. Both non-zero cases mark the winners and switch the board to
                // auto play.
                switch (whites != 0 && blacks != 0 ? (hasMove != 0 ? 0 : 2) : 1) {
                    case 1:
                    case 2:
                        // Mark the winning pieces
                        board.markWinningPieces();
                        board.setAutoPlay(true);
                        break;
                }

                checkPending = false;
            }

            // Ask the AI for the next move
            if (mode == 2 && selected && !finished && !turnEnding) {
                // Runs only for a selected AI player that is neither finished nor winding down;
                // once a slide starts, the animation branch takes over until it ends.
                board.copyBoard(snapshot.cells);
                boolean aiMove = false;
                // Difficulty 0, 1 and 2 map to search depth 0, 2 and 4; at the deepest level the
                // overlay is shown and a frame is rendered first, since the search runs inside
                // this call.
                int searchDepth = 0;

                // Compute depth for the search
                switch (BoardGameApp.instance.difficulty) {
                    case 0:
                        searchDepth = 0;
                        break;
                    case 1:
                        searchDepth = 2;
                        break;
                    case 2:
                        searchDepth = 4;
                        screen.showingOverlay = true;
                        BoardGameApp.instance.render();
                        break;
                }

                // A multi-jump in progress replays the saved target board instead of searching
                // again.
                if (multiJump[0]) {
                    // Restore AI move
                    for (j = 7; j >= 0; j--)
                        for (i = 0; i < 8; i++)
                            scratch.cells[j][i] = savedBoard[j][i];

                    aiMove = true;
                } else {
                    // The search writes the board it wants to reach into scratch; only Loader.OK
                    // counts as a move.
                    if (((AiPlayer) searcher).search(searchDepth, snapshot,
                            scratch, side) == Loader.OK)
                        aiMove = true;
                }

                if (aiMove) {
                    // A replayed step is taken to be the last one; if computeMove reports more
                    // steps, lastAiJump is cleared again and the target board is saved for the
                    // next step.
                    if (multiJump[0])
                        lastAiJump = true;

                    // computeMove works from snapshot and scratch to fill fromSquare, toSquare,
                    // moveSquare and multiJump, and the moving kind is then read from snapshot at
                    // moveSquare.
                    if (GameBoard.computeMove(snapshot, scratch, fromSquare,
                            toSquare, moveSquare, side, multiJump)) {
                        if (multiJump[0]) {
                            lastAiJump = false;

                            // Save AI move
                            for (j = 7; j >= 0; j--)
                                for (i = 0; i < 8; i++)
                                    savedBoard[j][i] = scratch.cells[j][i];
                        }

                        // Animate the move
                        startMove(snapshot.cells[moveSquare[1]][moveSquare[0]],
                                fromSquare, toSquare, true);
                        // Play sound
                        BoardGameApp.playSound(4000);
                        selectedPiece = 0;
                    }
                }
                // The overlay is hidden even when no move was found, and the branch runs again on
                // the next update.
                screen.showingOverlay = false;
            }
        }

        // Check for pending captures
        if (turnEnding
                && board.allTilesSettled()) {
            // finished is set for isTurnOver and the per-turn flags are reset, but only once the
            // board reports every tile settled.
            turnEnding = false;
            finished = true;
            continuingJump = false;
            lastAiJump = false;
            crowned = false;
            board.copyBoard(snapshot.cells);

            board.clearPendingTiles();
            // Opposing pieces that can capture on the new board get their alternate kind: 1
            // becomes 3, 5 becomes 4, 6 becomes 8 and 10 becomes 9; startMove maps these back for
            // the mover's side after a capture.
            for (j = 7; j >= 0; j--) {
                for (i = 0; i < 8; i++) {
                    if (snapshot.cells[j][i] != 0
                            && GameBoard.sideOf(snapshot.cells[j][i]) != side) {
                        scanSquare[0] = i;
                        scanSquare[1] = j;
                        for (int idx = 0; idx < 10; idx++) {
                            candidates[idx][0] = -1;
                            candidates[idx][1] = -1;
                        }
                        GameBoard.canJumpTo(scanSquare, snapshot, candidates,
                                false, jumpSquare, false, false);
                        // Only a candidate two rows away counts, and the break stops after the
                        // first one found for this piece.
                        for (int idx = 0; idx < 10; idx++) {
                            if (candidates[idx][1] != -1
                                    && ((scanSquare[1]
                                    - candidates[idx][1] == 2) || (candidates[idx][1]
                                    - scanSquare[1] == 2))) {
                                switch (board.tiles[scanSquare[1]][scanSquare[0]]
                                        .getKind()) {
                                    case 1:
                                        board.tiles[scanSquare[1]][scanSquare[0]]
                                                .setKind((byte) 3, false);
                                        break;
                                    case 5:
                                        board.tiles[scanSquare[1]][scanSquare[0]]
                                                .setKind((byte) 4, false);
                                        break;
                                    case 6:
                                        board.tiles[scanSquare[1]][scanSquare[0]]
                                                .setKind((byte) 8, false);
                                        break;
                                    case 10:
                                        board.tiles[scanSquare[1]][scanSquare[0]]
                                                .setKind((byte) 9, false);
                                        break;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @see MenuItem#setSelected(boolean)
     */
    public final void setSelected(boolean set) {
        // Selecting starts a turn: the board turns to this side and the turn-start scan is
        // requested, then a key player gets its cursor restored while an AI player has the
        // selection cleared. Deselecting only stores the flag.
        GameBoard board = (GameBoard) screen;
        selected = set;
        if (selected) {
            checkPending = true;

            board.setViewSide(side);

            if (gridSelected && mode == 1) {
                board.setSelection(cursor);
                return;
            } else
                board.clearSelection();
        }
    }

    /**
     * Starts a move
     *
     * @param pieceKind Kind of piece
     * @param from      Origin of the move (coordinates)
     * @param to        Destination of the move (coordinates)
     * @param enableSfx Unused flag
     */
    private void startMove(byte pieceKind, int[] from, int[] to,
                           boolean enableSfx) {
        // Clears the origin, applies any capture and promotion, and starts the slide that update
        // finishes; a pieceKind of 0 does nothing.
        GameBoard board = (GameBoard) screen;
        if (pieceKind != 0) {
            if (mode == 1) {
                board.tiles[from[1]][from[0]].setKind(
                        pieceKind, false);
                board.tiles[from[1]][from[0]].setKind(
                        (byte) 0, false);
            }

            // A row difference of two is a capture, and the jumped piece sits diagonally between
            // the squares; from (2,5) to (4,3), from[0] - to[0] is -2, so tiles[4][3] is cleared.
            if ((from[1] - to[1] == 2 || (to[1]
                    - from[1] == 2))) {
                // Play sound
                BoardGameApp.playSound(4003);
                if (from[1] - to[1] == 2) {
                    if (from[0] - to[0] == 2)
                        board.tiles[from[1] - 1][from[0] - 1]
                                .setKind((byte) 0, true);
                    else
                        board.tiles[from[1] - 1][from[0] + 1]
                                .setKind((byte) 0, true);
                } else {
                    if (from[0] - to[0] == 2)
                        board.tiles[from[1] + 1][from[0] - 1]
                                .setKind((byte) 0, true);
                    else
                        board.tiles[from[1] + 1][from[0] + 1]
                                .setKind((byte) 0, true);
                }

                // Clear the capture marks on the mover's side
                for (int j = 7; j >= 0; j--) {
                    // After a capture, every piece of the mover's side loses its alternate kind
                    // (3, 4, 8 and 9 back to 1, 5, 6 and 10), and the next switch does the same
                    // for the moving kind so it lands unmarked.
                    for (int i = 0; i < 8; i++) {
                        if (board.tiles[j][i].getKind() != 0
                                && (GameBoard.sideOf(pieceKind) == GameBoard
                                .sideOf(board.tiles[j][i].getKind()))) {
                            switch (board.tiles[j][i].getKind()) {
                                case 3:
                                    board.tiles[j][i].setKind((byte) 1,
                                            false);
                                    break;
                                case 4:
                                    board.tiles[j][i].setKind((byte) 5,
                                            false);
                                    break;
                                case 8:
                                    board.tiles[j][i].setKind((byte) 6,
                                            false);
                                    break;
                                case 9:
                                    board.tiles[j][i].setKind((byte) 10,
                                            false);
                                    break;
                            }
                        }
                    }
                }

                switch (pieceKind) {
                    case 3:
                        pieceKind = 1;
                        break;
                    case 4:
                        pieceKind = 5;
                        break;
                    case 8:
                        pieceKind = 6;
                        break;
                    case 9:
                        pieceKind = 10;
                        break;
                }
            }

            // Kinds 1 or 3 reaching row 7 become 5, and kinds 6 or 8 reaching row 0 become 10;
            // crowned then keeps update from seeking another jump, and achievement 2 is unlocked
            // if it is not already.
            if (((pieceKind == 1 || pieceKind == 3) && (to[1] == 7))) {
                pieceKind = 5;
                crowned = true;
                // Play sound
                BoardGameApp.playSound(4001);
                if (mode == 1
                        && !BoardGameApp.instance.achievements[2])
                    BoardGameApp.instance.unlockAchievement(2);
            } else if ((pieceKind == 6 || pieceKind == 8) && (to[1] == 0)) {
                pieceKind = 10;
                crowned = true;

                // Play sound
                BoardGameApp.playSound(4001);

                if (!BoardGameApp.instance.achievements[2])
                    BoardGameApp.instance.unlockAchievement(2);
            }

            // X is converted with pixelsToFixed and Y with tilesToFixed, and draw reverses them
            // with fixedToPixels and fixedToTiles, so each pair must change together.
            movingBitmap = GameBoard.bitmapFor(pieceKind);
            currentX = BoardGameApp
                    .pixelsToFixed(board.tiles[from[1]][from[0]]
                            .getX());
            currentY = BoardGameApp
                    .tilesToFixed(board.tiles[from[1]][from[0]]
                            .getY());

            // Copied by value, because the caller may pass its own selection array, and update
            // passes toSquare itself.
            toSquare[0] = to[0];
            toSquare[1] = to[1];

            int toX, toY;

            toX = board.tiles[toSquare[1]][toSquare[0]].getX();
            toY = board.tiles[toSquare[1]][toSquare[0]].getY();

            screen.dirty = true;
            startX = currentX;
            startY = currentY;
            endX = BoardGameApp.pixelsToFixed(toX);
            endY = BoardGameApp.tilesToFixed(toY);

            // From here on update drives the slide, and pendingPiece holds the kind after
            // unmarking and promotion.
            startTime = GameClock.getTimeCentis();
            animating = true;
            animateFlag = true;
            pendingPiece = pieceKind;
            // The origin tile is emptied so the piece is shown only by draw while it moves.
            board.tiles[from[1]][from[0]].setKind(
                    (byte) 0, false);

            screen.dirty = true;
        }
    }

    /**
     * Handles a key press
     */
    public final Loader onKey(char code) {
        // Keys are ignored in AI mode, while a slide runs, and once the turn is ending or over;
        // the result is always Loader.OK.
        if (mode == 2 || turnEnding || finished || animating)
            return Loader.OK;

        GameBoard board = (GameBoard) screen;
        int[] selection = new int[2];
        CellState cell;
        int[] nextSquare;
        int[][] moves;

        moves = new int[10][2];
        cell = new CellState(board);

        selection[0] = board.getSelection()[0];
        selection[1] = board.getSelection()[1];

        // With no board selection, the last cursor square is used and shown.
        if (selection[0] == -1) {
            selection[0] = cursor[0];
            selection[1] = cursor[1];
            board.setSelection(selection);
        }

        switch (code) {
            case '\ue001':
                // Each arrow key checks there is room in its direction, then asks findTarget for
                // the nearest square: highlighted targets or the origin while a piece is held,
                // otherwise own pieces. If none exists the cursor stays; highlights are cleared
                // only when nothing is held, so a held piece keeps its targets shown.
                if (selection[1] - 1 >= 0) {
                    nextSquare = findTarget(57345,
                            selectedPiece != 0);

                    if (nextSquare[0] != -1) {
                        if (selectedPiece == 0)
                            board.clearPendingTiles();

                        cursor[0] = nextSquare[0];
                        cursor[1] = nextSquare[1];
                        gridSelected = true;
                        board.setSelection(nextSquare);
                    }
                }

                break;
            // Moving down a row uses code 57346, the same scan the constructor uses.
            case '\ue002':
                if (selection[1] + 1 < 8) {
                    nextSquare = findTarget(57346,
                            selectedPiece != 0);

                    if (nextSquare[0] != -1) {
                        if (selectedPiece == 0)
                            board.clearPendingTiles();

                        cursor[0] = nextSquare[0];
                        cursor[1] = nextSquare[1];
                        gridSelected = true;
                        board.setSelection(nextSquare);
                    }
                }
                break;
            // Column moves scan leftward here and rightward below, stepping by column instead of
            // by row.
            case '\ue003':
                if (selection[0] - 1 >= 0) {
                    nextSquare = findTarget(57347,
                            selectedPiece != 0);

                    if (nextSquare[0] != -1) {
                        if (selectedPiece == 0)
                            board.clearPendingTiles();

                        cursor[0] = nextSquare[0];
                        cursor[1] = nextSquare[1];
                        gridSelected = true;
                        board.setSelection(nextSquare);
                    }
                }

                break;
            case '\ue004':
                if (selection[0] + 1 < 8) {
                    nextSquare = findTarget(57348,
                            selectedPiece != 0);

                    if (nextSquare[0] != -1) {
                        if (selectedPiece == 0)
                            board.clearPendingTiles();

                        cursor[0] = nextSquare[0];
                        cursor[1] = nextSquare[1];
                        gridSelected = true;
                        board.setSelection(nextSquare);
                    }
                }

                break;

            // With nothing held, an own piece at the selection is picked up, its origin stored and
            // its canJumpTo candidates highlighted. With a piece held, a highlighted square starts
            // the move; any other square, such as the origin that findTarget can reach, drops the
            // piece back and clears the highlights.
            case '\ue006':
                if (selectedPiece == 0)
                    board.clearPendingTiles();

                selection[0] = board.getSelection()[0];
                selection[1] = board.getSelection()[1];
                board.setSelection(selection);
                gridSelected = true;

                if (selection[0] != -1) {
                    if ((GameBoard
                            .sideOf(board.tiles[selection[1]][selection[0]]
                                    .getKind()) == side)
                            && selectedPiece == 0) {
                        Board checkBoard = new Board(8, 8);

                        // Select the piece
                        selectedPiece = board.tiles[selection[1]][selection[0]]
                                .getKind();
                        fromSquare[0] = selection[0];
                        fromSquare[1] = selection[1];

                        // Highlight its possible moves
                        board.copyBoard(checkBoard.cells);

                        for (int idx = 0; idx < 10; idx++) {
                            moves[idx][0] = -1;
                            moves[idx][1] = -1;
                        }

                        // canJumpTo receives the continuing-jump state and captureAvailable, so
                        // the highlights depend on them.
                        if (GameBoard.canJumpTo(selection, checkBoard, moves,
                                continuingJump, jumpSquare, captureAvailable, false)) {
                            for (int idx = 0; idx < 10; idx++) {
                                if (moves[idx][1] != -1)
                                    board.tiles[moves[idx][1]][moves[idx][0]]
                                            .setActive(true);
                            }
                        }
                    } else if (selectedPiece != 0) {
                        if (board.tiles[selection[1]][selection[0]]
                                .isActive()) {
                            startMove(selectedPiece, fromSquare, selection, true);
                            board.clearPendingTiles();
                            board.clearSelection();
                            selectedPiece = 0;
                        } else {
                            // Cancelling resets the held kind and the drawn position so draw shows
                            // nothing.
                            cell.setKind(selectedPiece, false);
                            selectedPiece = 0;
                            movingBitmap = -1;
                            currentX = -1;
                            currentY = -1;
                            board.clearPendingTiles();
                            board.setSelection(selection);
                        }
                    }
                }
                break;
        }

        return Loader.OK;
    }

    /**
     * Draws the piece being moved or held
     */
    public final Loader draw() {
        // Draws only while a piece is held or sliding and a position is set, converting the
        // fixed-point coordinates back to pixels.
        GameBoard board = (GameBoard) screen;
        int xPos = 0;
        int yPos = 0;

        if ((selectedPiece != 0 || pendingPiece != 0)) {
            if ((currentX != -1 && movingBitmap != -1)) {
                xPos = BoardGameApp.fixedToPixels(currentX);
                yPos = BoardGameApp.fixedToTiles(currentY);
                // A sliding piece is drawn one pixel right and down, with its base bitmap chosen
                // by whether movingBitmap equals 36; kinds 5, 4, 10 and 9 get a second bitmap 5
                // pixels higher.
                if (pendingPiece != 0) {
                    if (movingBitmap == 36)
                        painter.drawObject(board.computerPieceBitmap, xPos + 1,
                                yPos + 1);
                    else
                        painter.drawObject(board.playerPieceBitmap, xPos + 1,
                                yPos + 1);

                    if (pendingPiece == 5
                            || pendingPiece == 4)
                        painter.drawObject(board.computerPieceBitmap, xPos + 1,
                                yPos + 1 - 5);
                    else if (pendingPiece == 10
                            || pendingPiece == 9)
                        painter.drawObject(board.playerPieceBitmap, xPos + 1, yPos
                                + 1 - 5);
                } else {
                    // A held piece is drawn half a piece height lower instead, with the same
                    // 5-pixel second layer for kinds 5, 4, 10 and 9.
                    if (movingBitmap == 36)
                        painter.drawObject(board.computerPieceBitmap, xPos, yPos
                                + board.pieceHeight / 2);
                    else
                        painter.drawObject(board.playerPieceBitmap, xPos, yPos
                                + board.pieceHeight / 2);

                    if (selectedPiece == 5
                            || selectedPiece == 4)
                        painter.drawObject(board.computerPieceBitmap, xPos, yPos - 5
                                + board.pieceHeight / 2);
                    else if (selectedPiece == 10
                            || selectedPiece == 9)
                        painter.drawObject(board.computerPieceBitmap, xPos, yPos - 5
                                + board.pieceHeight / 2);
                }
            }
        }

        return Loader.OK;
    }

    /**
     * @see MenuItem#isTurnOver()
     */
    public final boolean isTurnOver() {
        // True once per finished turn while selected; finished is cleared, so later calls return
        // false until the next turn ends.
        if (finished && selected) {
            finished = false;
            return true;
        } else
            return false;
    }

    /**
     * @see MenuItem#describe(StringBuffer)
     */
    public final boolean describe(StringBuffer buffer) {
        // Appends the label chosen from the mode and always reports success.
        buffer.append(label);
        return true;
    }

    /**
     * @return the index of the image referenced by this MenuItem
     */
    public final int getImageIndex() {
        GameBoard board = (GameBoard) screen;
        // 37 when the board's view side is 1, otherwise 36.
        return (board.getViewSide() == 1) ? 37 : 36;
    }

    /**
     * Searches the next square in the given direction, scanning a widening
     * diagonal band away from the current selection
     *
     * @param direction     direction code
     * @param amongTargets true to step between highlighted targets, false to
     *                      step between the player's own pieces
     * @return the coordinates found, or -1 when there are none
     */
    private int[] findTarget(int direction, boolean amongTargets) {
        // Scans outward from the board's selection (a missing coordinate reads as 0) through a
        // band that widens by one square on each side per step, and returns the first match in
        // scan order, never the selection itself. With amongTargets, active tiles and the move
        // origin match; otherwise tiles holding this side's pieces match. The result is a new
        // array, {-1,-1} when nothing matches.
        GameBoard board = (GameBoard) screen;
        int[] selection = new int[2];
        int[] target = new int[2];

        selection[0] = board.getSelection()[0];
        selection[1] = board.getSelection()[1];

        target[0] = -1;
        target[1] = -1;

        if (selection[0] == -1)
            selection[0] = 0;

        if (selection[1] == -1)
            selection[1] = 0;

        switch (direction) {
            // Code 57345 walks rows upward from the row above, scanning each row rightward from
            // diagStart to diagStart + offset, clipped to 7; from (3,5), rows 4, 3, 2, 1 and 0
            // cover columns 3-4, 2-5, 1-6, 0-7 and 0-7.
            case 57345: {
                boolean found = false;
                int diagStart = selection[0];
                int j = selection[1] - 1;
                int offset = 1;
                for (; j >= 0 && !found; j--) {
                    int diagEnd = diagStart + offset;
                    if (diagEnd > 7)
                        diagEnd = 7;

                    for (int i = diagStart; i <= diagEnd && !found; i++) {
                        if (amongTargets) {
                            if (board.tiles[j][i].isActive()
                                    || (i == fromSquare[0] && j == fromSquare[1])) {
                                if (!(i == selection[0] && j == selection[1])) {
                                    target[0] = i;
                                    target[1] = j;
                                    found = true;
                                }
                            }
                        } else {
                            if (board.tiles[j][i].getKind() != 0
                                    && (GameBoard.sideOf(board.tiles[j][i]
                                    .getKind()) == side)) {
                                if (!(i == selection[0] && j == selection[1])) {
                                    target[0] = i;
                                    target[1] = j;
                                    found = true;
                                }
                            }
                        }
                    }
                    diagStart--;
                    offset += 2;
                    // Make sure limits are not exceeded
                    if (diagStart < 0) {
                        // When diagStart passes the edge it is pulled back and offset shrinks by
                        // the same amount, which keeps the far end of the band where it was.
                        int overflow = -diagStart;
                        diagStart += overflow;
                        offset -= overflow;
                    }
                }
                break;
            }
            // Code 57346 walks rows downward, scanning each row leftward from diagStart to
            // diagStart - offset, clipped to 0, while diagStart moves right each row and is
            // clamped to 7.
            case 57346: {
                boolean found = false;
                int j = selection[1] + 1;
                int diagStart = selection[0];
                int offset = 1;
                for (; j < 8 && !found; j++) {
                    int diagEnd = diagStart - offset;
                    if (diagEnd < 0)
                        diagEnd = 0;

                    for (int i = diagStart; i >= diagEnd && !found; i--) {
                        if (amongTargets) {
                            if (board.tiles[j][i].isActive()
                                    || (i == fromSquare[0] && j == fromSquare[1])) {
                                if (!(i == selection[0] && j == selection[1])) {
                                    target[0] = i;
                                    target[1] = j;
                                    found = true;
                                }
                            }
                        } else {
                            if (board.tiles[j][i].getKind() != 0
                                    && (GameBoard.sideOf(board.tiles[j][i]
                                    .getKind()) == side)) {
                                if (!(i == selection[0] && j == selection[1])) {
                                    target[0] = i;
                                    target[1] = j;
                                    found = true;
                                }
                            }
                        }
                    }
                    diagStart++;
                    offset += 2;
                    // Make sure limits are not exceeded
                    if (diagStart >= 8) {
                        // For example, diagStart 8 with offset 9 becomes 7 with offset 8, so
                        // diagEnd stays at -1 and is then clipped to 0.
                        int overflow = diagStart - 7;
                        diagStart -= overflow;
                        offset -= overflow;
                    }
                }
                break;
            }
            // Code 57347 walks columns leftward, scanning rows from diagStart down to diagStart -
            // offset; code 57348 below walks columns rightward with rows rising from diagStart.
            case 57347: {
                boolean found = false;
                int i = selection[0] - 1;
                int diagStart = selection[1];
                int offset = 1;
                for (; i >= 0 && !found; i--) {
                    int diagEnd = diagStart - offset;
                    if (diagEnd < 0)
                        diagEnd = 0;

                    for (int k = diagStart; k >= diagEnd && !found; k--) {
                        if (amongTargets) {
                            if (board.tiles[k][i].isActive()
                                    || (i == fromSquare[0] && k == fromSquare[1])) {
                                if (!(i == selection[0] && k == selection[1])) {
                                    target[0] = i;
                                    target[1] = k;
                                    found = true;
                                }
                            }
                        } else {
                            if (board.tiles[k][i].getKind() != 0
                                    && (GameBoard.sideOf(board.tiles[k][i]
                                    .getKind()) == side)) {
                                if (!(i == selection[0] && k == selection[1])) {
                                    target[0] = i;
                                    target[1] = k;
                                    found = true;
                                }
                            }
                        }
                    }
                    diagStart++;
                    offset += 2;
                    // Make sure limits are not exceeded
                    if (diagStart >= 8) {
                        int overflow = diagStart - 7;
                        diagStart -= overflow;
                        offset -= overflow;
                    }
                }
                break;
            }
            case 57348: {
                boolean found = false;
                int i = selection[0] + 1;
                int diagStart = selection[1];
                int offset = 1;
                for (; i < 8 && !found; i++) {
                    int diagEnd = diagStart + offset;
                    if (diagEnd > 7)
                        diagEnd = 7;

                    for (int k = diagStart; k <= diagEnd && !found; k++) {
                        if (amongTargets) {
                            if (board.tiles[k][i].isActive()
                                    || (i == fromSquare[0] && k == fromSquare[1])) {
                                if (!(i == selection[0] && k == selection[1])) {
                                    target[0] = i;
                                    target[1] = k;
                                    found = true;
                                }
                            }
                        } else {
                            if (board.tiles[k][i].getKind() != 0
                                    && (GameBoard.sideOf(board.tiles[k][i]
                                    .getKind()) == side)) {
                                if (!(i == selection[0] && k == selection[1])) {
                                    target[0] = i;
                                    target[1] = k;
                                    found = true;
                                }
                            }
                        }
                    }
                    diagStart--;
                    offset += 2;
                    // Make sure limits are not exceeded
                    if (diagStart < 0) {
                        int overflow = -diagStart;
                        diagStart += overflow;
                        offset -= overflow;
                    }
                }
                break;
            }
        }
        // target stays {-1,-1} for a direction code that no case handles.
        return target;
    }

    /**
     * @return the associated mode
     */
    public final int getMode() {
        // 1 for a key-driven player and 2 for an AI player.
        return mode;
    }

    /**
     * @return the associated label
     */
    public final String getLabel() {
        // Label picked from the string table in the constructor according to the mode.
        return label;
    }

    /**
     * @return the associated side
     */
    public final int getSide() {
        // The byte side, widened to int.
        return side;
    }
}
