/*
 * Plays Othello on an eight-by-eight grid of PieceState cells, drawing the board, both token
 * stacks and a token that glides between a stack and the board. A turn begins in startTurn, which
 * marks the cells the side may play. dropToken(true) lifts that side's top token, confirmMove
 * sends it to the cursor cell, and updateState moves it each tick; when it lands, updateState
 * places the piece and flips every captured line. tallyPieces then decides whether the game is
 * over (finishGame) or only the turn (gameOver, read by canAdvance). Board code indexes cells as
 * [column][row].
 */
package com.drarolix.AwBG;

import unnamed.GameClock;
import unnamed.Loader;
import unnamed.Point;
import unnamed.Renderer;

final class OthelloGameScreen extends MenuScreen
{
    /**
     * @uml.property  name="cells"
     */
    PieceState[][] cells = new PieceState[8][8];
    /**
     * @uml.property  name="side"
     */
    private int side;
    /**
     * @uml.property  name="leadingSide"
     */
int leadingSide = -1;
    /**
     * Written only by tallyPieces when neither side can move: slot 0 gets the winner's count and
     * slot 1 the loser's, so 24 to 40 in favour of side 1 stores {40, 24}; a tie leaves both slots
     * unchanged.
     */
    private int[] pieceCounts = new int[2];
    /**
     * @uml.property  name="flipTimer"
     */
    private int flipTimer;
    /**
     * @uml.property  name="cursorVisible"
     */
    private boolean cursorVisible = true;
    /**
     * @uml.property  name="cursorCol"
     */
int cursorRow, cursorCol;
    /**
     * @uml.property  name="tokenStacks"
     */
    private Rect[] tokenStacks = new Rect[2];
    /**
     * @uml.property  name="gameOver"
     */
    private boolean gameOver = false;
    /**
     * @uml.property  name="animating"
     */
    private boolean animating;
    /**
     * @uml.property  name="animPhase"
     */
    private int animPhase;
    /**
     * @uml.property  name="animX"
     */
    private int animX;
    /**
     * @uml.property  name="animY"
     */
    private int animY;
    /**
     * @uml.property  name="animStartTime"
     */
    private int animStartTime;
    /**
     * @uml.property  name="animFromX"
     */
    private int animFromX;
    /**
     * @uml.property  name="animFromY"
     */
    private int animFromY;
    /**
     * @uml.property  name="animToX"
     */
    private int animToX;
    /**
     * @uml.property  name="animToY"
     */
    private int animToY;
    /**
     * @uml.property  name="endTimer"
     */
    private int endTimer;

    private final static int FLIP_TIME = 50;
    /**
     * Caps how many tokens drawTokenStack draws; stacks start at 30, so a full stack shows 20.
     */
    private final static int STACK_MAX_VISIBLE = 20;
    /**
     * @uml.property  name="lowNibbleMask"
     */
    private int lowNibbleMask = 0x0F;
    /**
     * @uml.property  name="highNibbleMask"
     */
    private int highNibbleMask = 0xF0;
    /**
     * @uml.property  name="flippedFlag"
     */
    private int flippedFlag = 0x80;

    /**
     * Cells and stacks are allocated before newGame, which writes into them and hands the first
     * turn to a player whose startTurn scans the board.
     */
    public OthelloGameScreen()
    {
        int r;
        int c;

        boolean useGrid = false;

        // Must be set before newGame, because each OthelloPlayer copies screen.searcher in its
        // constructor.
        super.searcher = new OthelloBoard();

        for (r = 0; r < 8; r++)
            for (c = 0; c < 8; c++)
                cells[r][c] = new PieceState();
        tokenStacks[0] = new Rect();
        tokenStacks[1] = new Rect();

        newGame();
        searcher.setup(8, 8, useGrid);
        update();

        // Show help (slot 2 of the per-game statistics belongs to this game)
        if (!BoardGameApp.instance.rulesShown[2]) {
        	next = new HelpScreen();
        	BoardGameApp.instance.rulesShown[2] = true;
        }
    }

    /**
     * Counts a game played, empties every cell, resets timers and animation, places the four
     * opening pieces, rebuilds both players and selects a random one, whose setSelected(true) runs
     * startTurn at once.
     */
    final void newGame()
    {
        int r, c;
        BoardGameApp.instance.gamesPlayed[2]++;

        for (r = 0; r < 8; r++)
            for (c = 0; c < 8; c++)
            {
                cells[r][c].kind = -1;
                cells[r][c].targetSide = -1;
                cells[r][c].shownSide = 0;
                cells[r][c].flipTime = 0;
            }

        gameOver = false;
        side = 0;
        flipTimer = 0;
        leadingSide = -1;
        cursorVisible = true;
        cursorCol = 4;
        cursorRow = 4;
        endTimer = 0;
        autoPlay = false;
        autoTicks = 0;

        // Each stack: left = token count, top = x, right = y, bottom = step between tokens
        tokenStacks[0].count = 30;
        // Stack 0 grows downward from y 30 and stack 1 upward from y 160, so with 30 tokens their
        // top tokens sit at 30 + 29*3 = 117 and 160 - 29*3 = 73.
        tokenStacks[0].x = 150;
        tokenStacks[0].y = 30;
        tokenStacks[0].spacing = 3;

        tokenStacks[1].count = 30;
        tokenStacks[1].x = 150;
        tokenStacks[1].y = 160;
        tokenStacks[1].spacing = -3;

        animating = false;
        animPhase = 0;
        animX = 0;
        animY = 0;
        animStartTime = 0;
        animFromX = 0;
        animFromY = 0;
        animToX = 0;
        animToY = 0;

        cells[3][3].kind = 0;
        cells[3][3].targetSide = 0;
        cells[3][3].shownSide = 0;
        cells[4][4].kind = 0;
        cells[4][4].targetSide = 0;
        cells[4][4].shownSide = 0;

        cells[3][4].kind = 1;
        cells[3][4].targetSide = 1;
        cells[3][4].shownSide = 1;
        cells[4][3].kind = 1;
        cells[4][3].targetSide = 1;
        cells[4][3].shownSide = 1;

        players.removeAllElements();
        // Player i gets side i, so players.elementAt(side) is that side's player, which
        // switchPlayer relies on.
        for (int i = 0; i < 2; i++) {
			OthelloPlayer player;
			if (i == 0)
	        	player = new OthelloPlayer(this, true);
	        else
	        	player = new OthelloPlayer(this, false);
			player.setSide((byte)i);
			players.addElement(player);
		}
        
        // The player whose side equals GameClock.randomInt(2) becomes current; any previous
        // current player is deselected first, clearing its hasTurn.
        int first = GameClock.randomInt(2);
        for (int i = 0; i < this.players.size(); i++) {
        	OthelloPlayer player = (OthelloPlayer)this.players.elementAt(i);
        	if (player != null && player.getSide() == first) {
        		if (current != null)
        			current.setSelected(false);
        		current = player;
        		current.setSelected(true);
        		this.showingPanel = true;
        	}
        }
    }

    final void close()
    {
    	// frameCounter is added to the slot-2 play time and zeroed, so a second close adds
    	// nothing; achievements are checked after the totals change.
    	BoardGameApp.instance.playSeconds[2] += this.frameCounter;
    	this.frameCounter = 0;
    	BoardGameApp.instance.checkAchievements();
    	super.close();
    }

    public final void updateState()
    {
        int r;
        int c;

        boolean moreFlips = false;
        int flipCount = 0;

        // Update pieces
        for (r = 0; r < 8; r++)
            for (c = 0; c < 8; c++)
            {
                if (cells[r][c].kind != -1)
                {
                    // A piece flips while the low nibble of kind differs from targetSide; flipTime
                    // grows 20 per tick and completes once past 25, so a flip takes two ticks (20,
                    // then 40).
                    if ((cells[r][c].kind & lowNibbleMask) != cells[r][c].targetSide)
                    {
                        flipCount++;
                        cells[r][c].flipTime += 20;
                        if (cells[r][c].flipTime > 25)
                        {
                            cells[r][c].kind = cells[r][c].targetSide;
                            cells[r][c].shownSide = cells[r][c].kind;
                            cells[r][c].flipTime = 0;
                            BoardGameApp.playSound(4000);
                        }
                        else
                            moreFlips = true;
                        dirty = true;
                    }
                }

                // Flip animation
                if (endTimer != 0)
                    if ((cells[r][c].kind & flippedFlag) != 0)
                        dirty = true;
            }

        // endTimer starts at 1 in finishGame and grows by 20 per tick; layoutItems turns it into
        // the pulse of the winner's pieces.
        if (endTimer != 0)
            endTimer += 20;

        // Tallies only on the tick in which the last pending flip completes; a flip still in
        // progress defers it.
        if (flipCount > 0 && moreFlips == false)
        {
            if (tallyPieces())
                finishGame();
            else
                gameOver = true;
        }

        // Drop and flips
        if (animating)
        {
            // Positions are fixed point and interpolated linearly: moving from 0 to 1000 with 25
            // of 50 elapsed gives 500 before conversion to pixels.
            int time = GameClock.getTimeCentis();
            time -= animStartTime;
            if (time < FLIP_TIME)
            {
                animX = BoardGameApp.fixedToPixels(animFromX + time * (animToX - animFromX) / FLIP_TIME);
                animY = BoardGameApp.fixedToTiles(animFromY + time * (animToY - animFromY) / FLIP_TIME);
            }
            else
            {
                animX = BoardGameApp.fixedToPixels(animToX);
                animY = BoardGameApp.fixedToTiles(animToY);
            }
            if (animX == BoardGameApp.fixedToPixels(animToX) && animY == BoardGameApp.fixedToTiles(animToY))
            {
                // Phase 0 is a lifted token waiting at its stack top until confirmMove switches to
                // phase 1, so it keeps animating; phase 2 is a token returning to its stack.
                switch (animPhase)
                {
                    case 0: // Stack dropping
                        break;
                    case 1: // Flipping to current side
                        int x = cursorCol;
                        int y = cursorRow;

                        animating = false;

                        Point pos = new Point();
                        // countFlips must run before the piece is placed; it uses the side field
                        // and yields one bit per capturing direction.
                        int flips = countFlips(x, y);
                        cells[x][y].kind = (byte)side;
                        cells[x][y].targetSide = (byte)side;
                        cells[x][y].shownSide = (byte)side;
                        dirty = true;
                        // countFlips sets a bit only when the run ends on one of side's pieces, so
                        // the walk below stops at that piece after flipping the opponent pieces
                        // before it.
                        for (int d = 0; d < 8; d++)
                        {
                            // Check legal directions
                            if ((flips & 1 << d) != 0)
                            {
                                // Flip pieces along this direction
                                OthelloBoard.setDirection(d, pos);
                                int px = x + pos.x, py = y + pos.y;
                                while (px >= 0 && px < 8 && py >= 0 && py < 8)
                                {
                                    // Flip current piece
                                    cells[px][py].kind = (byte)side;
                                    cells[px][py].targetSide = (byte)side;
                                    cells[px][py].shownSide = (byte)side;
                                    dirty = true;
                                    px += pos.x; py += pos.y;

                                    if (!(px >= 0 && px < 8 && py >= 0 && py < 8 && cells[px][py].kind != side && cells[px][py].kind != -1))
                                        break;
                                }
                            }
                        }

                        // If play goes on, gameOver here only marks the turn done, which
                        // canAdvance reports.
                        if (tallyPieces())
                            finishGame();
                        else
                            gameOver = true;

                        BoardGameApp.playSound(4000);
                        break;
                    case 2: // Falling token
                        animating = false;
                        tokenStacks[side].count += 1;
                        BoardGameApp.playSound(4000);
                        dirty = true;
                        break;
                    default:
                        break;
                }
            }
            dirty = true;
        }

        if (flipTimer != 0)
        {
            if (flipTimer > 0)
                flipTimer--;
            else
                flipTimer++;
            dirty = true;
        }
    }

    public final void drawBackground()
    {
        display.fillRect(BoardGameApp.getThemeColor(), 0, 0, BoardGameApp.screenWidth, BoardGameApp.screenHeight - BoardGameApp.footerHeight, 256);
        int lightPen = Renderer.pack565(13, 149, 109);
        int darkPen = Renderer.pack565(12, 78, 51);
        int x, y, i;

        // Draw the base
        display.fillRect(darkPen, 9, 34, 129, 129, 256);

        // Draw the grid
        for (x = 9, y = 34, i = 0; i <= 8; x += 16, y += 16, i++)
        {
            display.fillRect(lightPen, x, 34, 1, 129, 256);
            display.fillRect(lightPen, 9, y, 129, 1, 256);
        }
    }

    /**
     * Each piece's tile is 29 plus its shownSide, drawn 2 pixels inside its 16-pixel cell; the
     * cursor is hidden once the end pulse starts.
     */
    public final void layoutItems()
    {
        int x, y;
        int col, row;

        // Draw pieces
        for (x = 11, col = 0; col < 8; x += 16, col++)
            for (y = 36, row = 0; row < 8; y += 16, row++)
        {
            int scale;
            if (cells[col][row].kind != -1)
            {
                if ((cells[col][row].kind & flippedFlag) != 0)
                {
                    // Pulse for flagged winner pieces: 2*|endTimer%128 - 64| runs from 128 down to
                    // 0 and back and is doubled before drawing, so endTimer 21 gives 86, drawn as
                    // 172, where unflagged pieces use 255.
                    scale = (int) (2L * Util.abs((int) (endTimer % 128L - 64L)));
                    display.drawTile(29 + cells[col][row].shownSide, x, y, 0, scale << 1);
                }
                else
                    display.drawTile(29 + cells[col][row].shownSide, x, y, 0, 255);
            }
        }

        // Print grid cursor
        if (cursorVisible && endTimer == 0)
        {
            x = 10 + 16 * cursorCol;
            y = 35 + 16 * cursorRow;
            display.drawTile(33, x, y, 0, 255);
        }

        // Print token stacks
        drawTokenStack(0);
        drawTokenStack(1);

		// Draw turn indicator
        display.drawTile(20, 20, 6, 0, 255);

        // Current side and player name
        display.drawTile(31 + side, 139 - 24, 10, 0, 255);
        display.drawText(current.label, font, 50, 9, 0, 0, 256);

        // Draw dropping token
        if (Util.animationOn && animating)
        {
            // animX and animY hold the token's centre (dropToken adds 6 to the stack origin), so 6
            // is taken off to draw its corner.
            x = animX - 6;
            y = animY - 6;
            display.drawTile(29 + side, x, y, 0, 255);
        }
}

    /**
     * gameOver is also set after each move and when a side must pass, so true means the turn may
     * advance.
     */
    public final boolean canAdvance()
    {
        return gameOver;
    }

    /**
     * Called from setSelected with the player's kind as side; marks every legal cell for
     * moveCursor, and with none either ends the game or shows the pass prompt and ends the turn.
     */
    final void startTurn(int side)
    {
        this.side = side;
        gameOver = false;
        animating = false;

        if (markLegalMoves(this.side, false) == 0)
        {
            if (tallyPieces() == true)
                finishGame();
            else
            {
                // No legal move for this side
            	BoardGameApp.instance.dialog = new PromptScreen(8);
                dirty = true;
                gameOver = true;
                if (side == 1 && !BoardGameApp.instance.achievements[7]) {
                    BoardGameApp.instance.unlockAchievement(7);
                }
            }
        }
        dirty = true;
        flipTimer = 0;
    }

    final void setCursorVisible(boolean state)
    {
        cursorVisible = state;
        dirty = true;
    }

    /**
     * Moves the cursor in reading order among active cells: horizontal steps wrap into the next or
     * previous row and vertical ones into the next or previous column, so right from column 7, row
     * 2 reaches column 0, row 3. A move with both increments nonzero only redraws.
     */
    final void moveCursor(int xInc, int yInc)
    {
        dirty = true;

        // Scrolling horizontal marker
        if (xInc != 0 && yInc == 0)
        {
            int newX = cursorCol + xInc;
            int newY = cursorRow;
            if (newX < 0)
            {
                newX = 7;
                if (--newY < 0)
                    newY = 7;
            }
            else if (newX >= 8)
            {
                newX = 0;
                if (++newY >= 8)
                    newY = 0;
            }
            // Skips unmarked cells; if the walk returns to the cursor's own cell it stops there,
            // which ends the loop when nothing is marked.
            while (!cells[newX][newY].active)
            {
                if (newX == cursorCol && newY == cursorRow)
                    break;

                if ((newX += xInc) < 0)
                {
                    newX = 7;
                    if (--newY < 0)
                        newY = 7;
                }
                else if (newX >= 8)
                {
                    newX = 0;
                    if (++newY >= 8)
                        newY = 0;
                }
            }
            cursorCol = newX;
            cursorRow = newY;
        }

        // Scrolling vertical marker
        if (xInc == 0 && yInc != 0)
        {
            int newX = cursorCol;
            int newY = cursorRow + yInc;
            if (newY < 0)
            {
                newY = 7;
                if (--newX < 0)
                    newX = 7;
            }
            else if (newY >= 8)
            {
                newY = 0;
                if (++newX >= 8)
                    newX = 0;
            }
            while (!cells[newX][newY].active)
            {
                if (newX == cursorCol && newY == cursorRow)
                    break;

                if ((newY += yInc) < 0)
                {
                    newY = 7;
                    if (--newX < 0)
                        newX = 7;
                }
                else if (newY >= 8)
                {
                    newY = 0;
                    if (++newX >= 8)
                        newX = 0;
                }
            }
            cursorCol = newX;
            cursorRow = newY;
        }
        dirty = true;
    }

    /**
     * lift true takes the side's top token and parks it in phase 0, start and target both at the
     * stack top; lift false sends the token in flight to one spacing past the top, where phase 2
     * adds it back. Returns ERROR only for a side outside 0..2 or an unusable empty stack.
     */
    final Loader dropToken(boolean lift)
    {
        Loader ret = Loader.ERROR;
        int x, y;

        if (side >= 0 && side <= 2)
        {
            // A stack at zero borrows the other side's top token; a negative count or an empty
            // other stack refuses the lift.
            if (tokenStacks[side].count <= 0 && !animating && lift)
            {
                // Own stack is empty: take a token from the other stack
                if (tokenStacks[side].count != 0)
                    return ret;
                int other = (side == 1) ? 0 : 1;
                if (tokenStacks[other].count <= 0)
                    return ret;

                // Top token
                x = tokenStacks[other].x + 6;
                y = tokenStacks[other].y +
                    (tokenStacks[other].count - 1) *
                    tokenStacks[other].spacing + 6;
                dirty = true;

                animStartTime = GameClock.getTimeCentis();
                animToX = BoardGameApp.pixelsToFixed(x);
                animToY = BoardGameApp.tilesToFixed(y);
                animPhase = 0;

                tokenStacks[other].count--;
                animating = true;
                animX = x;
                animY = y;
                animFromX = BoardGameApp.pixelsToFixed(x);
                animFromY = BoardGameApp.pixelsToFixed(y);
                clearMarks();

                // After a lift the count is kept at least 1, so lifting from a stack of 1 leaves
                // it at 1.
                if (tokenStacks[other].count <= 1)
                    tokenStacks[other].count = 1;
            }
            else
            {
                // Top token
                x = tokenStacks[side].x + 6;
                // Centre of the top token: 30 tokens on stack 0 give (150 + 6, 30 + 29*3 + 6) =
                // (156, 123).
                y = tokenStacks[side].y +
                    (tokenStacks[side].count - 1) *
                    tokenStacks[side].spacing + 6;
                dirty = true;

                animStartTime = GameClock.getTimeCentis();
                animToX = BoardGameApp.pixelsToFixed(x);
                animToY = BoardGameApp.tilesToFixed(y);

                if (lift)
                {
                    // Lift the token off the stack
                    animPhase = 0;
                    // A token already in flight is redirected from where it is rather than lifted
                    // again, so the count drops once.
                    if (!animating)
                    {
                        tokenStacks[side].count--;
                        animating = true;
                        animX = x;
                        animY = y;
                        animFromX = BoardGameApp.pixelsToFixed(x);
                        animFromY = BoardGameApp.tilesToFixed(y);
                    }
                    else
                    {
                        animFromX = BoardGameApp.pixelsToFixed(animX);
                        animFromY = BoardGameApp.tilesToFixed(animY);
                    }
                    clearMarks();
                }
                else
                {
                    // Let the token fall back onto the stack
                    animToY += BoardGameApp.tilesToFixed(tokenStacks[side].spacing);
                    if (animating)
                    {
                        BoardGameApp.playSound(4003);
                        animPhase = 2;
                        animFromX = BoardGameApp.pixelsToFixed(animX);
                        animFromY = BoardGameApp.tilesToFixed(animY);
                    }
                    // Restores the marks that the lift cleared, so the cursor can again move among
                    // legal cells.
                    markLegalMoves(side, false);
                }
                if (tokenStacks[side].count <= 1)
                    tokenStacks[side].count = 1;
                dirty = true;
            }
            ret = Loader.OK;
        }
        return ret;
    }

    /**
     * Accepts the cursor cell only if it is empty and captures in some direction, then sends the
     * token (lifting one if none is in flight) to the cell centre in phase 1; column 2, row 5
     * gives (48, 121). On ERROR, both callers put the token back with dropToken(false).
     */
    final Loader confirmMove()
    {
        Loader ret = Loader.ERROR;
        int x, y;

        if (cells[cursorCol][cursorRow].kind != -1)          // Move must be on an empty cell
            return ret;
        if (countFlips(cursorCol, cursorRow) == 0)       // Invalid move
            return ret;
        if (animating || dropToken(true) == Loader.OK)
        {
            x = 10 + cursorCol * 16 + 6;
            y = 35 + cursorRow * 16 + 6;
            animToX = BoardGameApp.pixelsToFixed(x);
            animToY = BoardGameApp.tilesToFixed(y);
            animPhase = 1;
            ret = Loader.OK;
        }
        return ret;
    }

    /**
     * Draws up to STACK_MAX_VISIBLE copies of the side's piece tile, stepping by spacing from the
     * stack origin.
     */
    private void drawTokenStack(int stack)
    {
        int x, y;

        x = tokenStacks[stack].x;
        y = tokenStacks[stack].y;
        int max = tokenStacks[stack].count;

        int card = 29 + stack;

        if (max > STACK_MAX_VISIBLE)
            max = STACK_MAX_VISIBLE;
        for (int i = 0; i < max; i++)
        {
            display.drawTile(card, x, y, 0, 255);
            y += tokenStacks[stack].spacing;
        }
    }

    /**
     * True only when neither side has a legal move; then counts the pieces and sets leadingSide to
     * the side with more, keeping -1 on a tie. Its markLegalMoves calls replace the active marks.
     */
    private boolean tallyPieces()
    {
        boolean finished = false;
        int[] pieceCount = new int[2];
        int wCanMove;
        int bCanMove;

        pieceCount[0] = 0;
        pieceCount[1] = 0;
        leadingSide = -1;

        // Ask whether either side can move
        wCanMove = markLegalMoves(0, true);
        bCanMove = markLegalMoves(1, true);

        // Count pieces and determine a winner
        if (wCanMove == 0 && bCanMove == 0)
        {
            // Neither side can move, so the game is over
            for (int r = 0; r < 8; r++)
                for (int c = 0; c < 8; c++)
                {
                    // Masking off the high nibble clears flippedFlag, so empty -1 cells still
                    // match and are skipped while flagged winner pieces count as 0 or 1.
                    if ((cells[r][c].kind & ~highNibbleMask) == (~0 & ~highNibbleMask))            // Skip empty cells
                        continue;
                    pieceCount[cells[r][c].kind & ~highNibbleMask]++;
                }

            if (pieceCount[0] > pieceCount[1])
            {
                leadingSide = 0;
                pieceCounts[0] = pieceCount[0];
                pieceCounts[1] = pieceCount[1];
            }
            else
                if (pieceCount[0] < pieceCount[1])
                {
                    leadingSide = 1;
                    pieceCounts[0] = pieceCount[1];
                    pieceCounts[1] = pieceCount[0];
                }
            finished = true;
         }
         return finished;
     }

     /**
      * Sets autoPlay, starts endTimer and gives the winner's pieces flippedFlag. On a tie
      * leadingSide is -1, which matches empty cells, but -1 with 0x80 OR-ed in stays -1, so
      * nothing changes.
      */
     private void finishGame()
     {
         autoPlay = true;
         autoTicks = 0;
         endTimer = 1;
         for (int r = 0; r < 8; r++)
             for (int c = 0; c < 8; c++)
                 if (cells[r][c].kind == leadingSide)
                     cells[r][c].kind |= flippedFlag;

         if (leadingSide != -1)
         {
             if (leadingSide == 0)
                 BoardGameApp.playSound(4004);
         }
     }

     /**
      * Sets bit d when a piece of the side field at (x,y) captures in that direction, meaning the
      * walk crosses at least one opponent piece and stops on the board at its own piece. From the
      * opening, side 0 at (2,4) stepping (+1,0) crosses (3,4) and stops on (4,4), so that bit is
      * set; 0 means an illegal move.
      */
     private int countFlips(int x, int y)
     {
         int py;
         int flips = 0;
         Point pos = new Point();

         // Check line of sight for each direction
         for (int d = 0; d < 8; d++)
         {
             int pathCount = 0;
             OthelloBoard.setDirection(d, pos);
             py = y; int px = x;

             do
             {
                 py += pos.y;
                 px += pos.x;
                 pathCount++;
             } while (px >= 0 && px < 8 && py >= 0 && py < 8 && cells[px][py].kind != side && cells[px][py].kind != -1);  // Walk until finding an empty cell or another of the user's pieces

             if (px >= 0 && px < 8 && py >= 0 && py < 8)
             {
                 // Is line valid?
                 if (pathCount > 1)
                 {
                     // Validate current position
                     if (cells[px][py].kind == side)
                         flips |= 1 << d;
                 }
             }
         }
         return flips;
     }

     /**
      * Works outward from each piece of the side parameter, not the field, so tallyPieces can test
      * both sides, and marks each empty cell reached past opponent pieces as active. A cell
      * reached along two lines counts twice; callers only compare the result with zero or ignore
      * it.
      */
     private int markLegalMoves(int side, boolean firstOnly)
     {
         int legalCount = 0;
         int py;

         // Clear all marks
         clearMarks();

         // Check line of sight for each of the side's pieces
         for (int x = 0; x < 8; x++)
             for (int y = 0; y < 8; y++)
             {
                 if (cells[x][y].kind != side)
                     continue;

                 // Line of sight for current piece
                 Point pos = new Point();
                 for (int d = 0; d < 8; d++)
                 {
                     int pathCount = 0;
                     OthelloBoard.setDirection(d, pos);
                     py = y; int px = x;
                     do
                     {
                         py += pos.y;
                         px += pos.x;
                         pathCount++;
                     } while (px >= 0 && px < 8 && py >= 0 && py < 8 && cells[px][py].kind != side && cells[px][py].kind != -1);  // Walk until finding an empty cell or another of the user's pieces

                     if (px >= 0 && px < 8 && py >= 0 && py < 8)
                     {
                         // Is line valid?
                         if (pathCount > 1)
                         {
                             // Validate current position
                             if (cells[px][py].kind == -1)
                             {
                                 // Mark current free cell
                                 cells[px][py].active = true;
                                 dirty = true;
                                 legalCount++;
                                 if (firstOnly)
                                     return legalCount;
                             }
                         }
                     }
                 }
             }
         return legalCount;
     }

     private void clearMarks()
     {
         for (int r = 0; r < 8; r++)
             for (int c = 0; c < 8; c++)
                 if (cells[r][c].active)
                 {
                     dirty = true;
                     cells[r][c].active = false;
                 }
     }

     /**
      * A side 0 win raises the slot-2 win count and unlocks achievement 3 at three wins; a side 1
      * win unlocks achievement 5; a tie does neither before the end prompt.
      */
     protected final void onFinish()
     {
         if (leadingSide == 0)
         {
        	 BoardGameApp.instance.gamesWon[2]++;
             if (!BoardGameApp.instance.achievements[3] && BoardGameApp.instance.gamesWon[2] >= 3)
            	 BoardGameApp.instance.unlockAchievement(3);
         }
         else if (leadingSide == 1 && !BoardGameApp.instance.achievements[5])
         {
             BoardGameApp.instance.unlockAchievement(5);
         }
         BoardGameApp.instance.dialog = new PromptScreen(7);
         dirty = true;
     }

     final String getPlayerName(int index)
     {
    	 return ((OthelloPlayer)this.players.elementAt(index)).label;
     }
     
     /**
      * Selects the other side's player by indexing players with its side, as newGame laid them
      * out; setSelected(true) then starts that player's turn.
      */
     public final void switchPlayer()
     {
    	 int cur = ((OthelloPlayer)this.current).getSide();
    	 this.current.setSelected(false);
    	 int i = cur == 0 ? 1 : 0;
    	 this.current = (OthelloPlayer)this.players.elementAt(i);
    	 if (this.current != null)
    		 this.current.setSelected(true);
     }
 }
