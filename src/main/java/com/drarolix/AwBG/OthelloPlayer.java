/*
 * Controls one side of the Othello game, with kind holding both the side and the mode of control:
 * kind 0 moves by keys in onKey and a positive kind by the searcher in update. setSelected(true)
 * clears moveDone and starts the turn on the screen. A move is dropToken(true) then confirmMove,
 * with dropToken(false) when the cell is refused, and isTurnOver reports the moveDone that
 * follows.
 */
package com.drarolix.AwBG;

import unnamed.Loader;

public final class OthelloPlayer extends MenuItem
{
    /**
     * @uml.property  name="showCursor"
     */
    private boolean showCursor;
    /**
     * @uml.property  name="moveDone"
     */
    private boolean moveDone;
    private boolean hasTurn;
    /**
     * Static, so every instance shares both buffers; update copies the board in row-major order,
     * index r*8 + c.
     */
    private static BoardData boardBuffer = new BoardData(64);
    private static BoardData bestMoveBuffer = new BoardData(64);

    public OthelloPlayer(OthelloGameScreen screen, boolean first)
    {
        this.screen = screen;
        this.label = BoardGameApp.getString(first ? 2276 : 2277);
        this.kind = 0;
        showCursor = true;
        this.searcher = this.screen.searcher;
    }

    public final void update()
    {
        int r, c;

        // The board is copied and searched on every update until a move succeeds; difficulty 0, 1
        // or 2 sets the depth, and level 2 first renders a frame with the overlay shown.
        if (this.kind > 0) { // Computer
            OthelloGameScreen game = (OthelloGameScreen)this.screen;
            if (!moveDone && this.hasTurn)
            {
                int difficulty = BoardGameApp.instance.difficulty;
                int depth = 0;

                // Load into search buffer 
                int index = 0;
                byte[] cellData = boardBuffer.data;
                for (r = 0; r < 8; r++)
                    for (c = 0; c < 8; c++)
                        cellData[index++] = game.cells[c][r].kind;

    			switch (difficulty) {
    				case 0:
    					depth = 0;
    					break;
    				case 1:
    					depth = 1;
    					break;
    				case 2:
    					depth = 2;
    		            this.screen.showingOverlay = true;
    		            BoardGameApp.instance.render();
    					break;
    			}
                if (this.searcher.search(depth, boardBuffer, bestMoveBuffer, this.kind) == Loader.OK)
                {
                    // Convert into move, attempt board drop
                    for (int i = 0; i < 64; i++)
                    {
                        // The placed piece is the cell that was empty before the search and holds
                        // this side in the result, since captured pieces were already occupied;
                        // index 19 gives column 3, row 2.
                        if (boardBuffer.data[i] == bestMoveBuffer.data[i] ||
                            boardBuffer.data[i] != -1 ||
                            bestMoveBuffer.data[i] != this.kind)
                            continue;

                        int x = i % 8;
                        int y = i / 8;

                        if (game.dropToken(true) == Loader.OK)
                        {
                            game.dirty = true;
                            game.cursorCol = x;
                            game.cursorRow = y;

                            if (game.confirmMove() == Loader.OK)
                            {
                                moveDone = true;
                                break;
                            }
                            else
                                game.dropToken(false);
                        }
                    }
                }
                this.screen.showingOverlay = false;
            }
        }
    }

    public final Loader onKey(char key)
    {
        OthelloGameScreen game = (OthelloGameScreen)this.screen;
        Loader ret = Loader.UNHANDLED;

        // Keys are handled only by a kind 0 player that has not yet moved; any handled key shows
        // the cursor again.
        if (!moveDone && this.kind == 0)
        {
            Loader result;
            switch (key)
            {
                case '\ue001': // up
                    game.moveCursor(0, -1);
                    ret = Loader.HANDLED;
                    break;
                case '\ue002': // down
                    game.moveCursor(0, 1);
                    ret = Loader.HANDLED;
                    break;
                case '\ue003': // left
                    game.moveCursor(-1, 0);
                    ret = Loader.HANDLED;
                    break;
                case '\ue004': // right
                    game.moveCursor(1, 0);
                    ret = Loader.HANDLED;
                    break;
                case '\ue006': // select
                    result = game.dropToken(true);
                    if (result == Loader.OK)
                        if (game.confirmMove() != Loader.OK)
                            game.dropToken(false);
                        else
                            moveDone = true;
                    ret = Loader.HANDLED;
                    break;
            }
        }
        if (ret != Loader.UNHANDLED)
        {
            game.setCursorVisible(true);
            showCursor = true;
        }
        return ret;
    }

    public final Loader draw()
    {
        return Loader.OK;
    }

    public final boolean isTurnOver()
    {
        return moveDone;
    }

    /**
     * Each selection clears moveDone; a selected player starts its turn with kind as the side, and
     * the cursor is shown only for kind 0.
     */
    public final void setSelected(boolean state)
    {
    	OthelloGameScreen game = (OthelloGameScreen)this.screen;
        moveDone = false;
        this.hasTurn = state;
        if (this.hasTurn)
        {
            game.startTurn(this.kind);
            if (this.kind == 0)
                game.setCursorVisible(this.showCursor);
            else
                game.setCursorVisible(false);
        }
    }

    public final boolean describe(StringBuffer buf)
    {
        buf.append(this.label);
        return true;
    }

    public final int getImageIndex()
    {
        return 29 + this.kind;
    }

	public final int getSide() {
    	return this.kind;
	}

	public final void setSide(byte side) {
		this.kind = side;
	}
}
