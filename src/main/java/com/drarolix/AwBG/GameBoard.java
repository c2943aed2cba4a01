/*
 * Runs an 8x8 diagonal-move board game screen. It keeps a grid of CellState tiles with pixel
 * positions, sets up the opening position, paints the checkered board, header and pieces, and
 * tracks the highlighted square and the current player. Move rules work on a separate Board byte
 * grid: canJumpTo gathers reachable squares through collectTargets, which uses stepFrom to turn a
 * direction code into a diagonal neighbour mirrored by side, and computeMove recovers a move's
 * squares by diffing two boards. sideOf maps piece kinds 1–5 to side 2 and 6–10 to side 1. The
 * static step arrays are shared by every call, so target collection must not run on two threads at
 * once.
 */
package com.drarolix.AwBG;

final class GameBoard extends MenuScreen
{
    /**
     * Column then row of the highlighted square; both are -1 when nothing is selected.
     */
    private int[] selection;
    /**
     * Read by layoutItems to choose header bitmap 39 (when 1) or 38 (otherwise); newGame resets it
     * to 2.
     */
    private int viewSide; 
    /**
     * Indexed [row][col], while every int[] position in this class is ordered {col, row}.
     */
    public CellState[][] tiles;
    public unnamed.GlyphBase computerPieceBitmap;
    public unnamed.GlyphBase playerPieceBitmap;
    /**
     * Holds -1 until the constructor reads the ascent of the computer piece bitmap.
     */
    public int pieceHeight;
    /**
     * Static scratch buffers are shared by all instances and calls; collectTargets overwrites
     * firstStep and secondStep on every call.
     */
    private static int[] scratchA = new int[2];
    private static int[] firstStep = new int[2];
    private static int[] secondStep = new int[2];
    
    public GameBoard()
    {
        this.selection = new int[2];
        this.viewSide = 2;
        this.tiles = new CellState[8][8];
        this.pieceHeight = -1;

        // Sprite ids 36 and 37 are the same ids that bitmapFor returns for kinds 1–5 and 6–10.
        this.computerPieceBitmap = unnamed.SpriteSetLoader.getCached(36);
        this.playerPieceBitmap = unnamed.SpriteSetLoader.getCached(37);
        this.pieceHeight = this.computerPieceBitmap.getAscent();
        for (int row = 0; row < 8; ++row) {
            for (int col = 0; col < 8; ++col) {
                this.tiles[row][col] = new CellState(this);
            }
        }
        this.searcher = new AiPlayer();
        this.searcher.setup(8, 8, true);
        this.update();
        // The help screen is queued as next only the first time, and the flag is set at once so
        // later boards skip it.
        if (!BoardGameApp.instance.rulesShown[0]) {
            this.next = new HelpScreen();
            BoardGameApp.instance.rulesShown[0] = true;
        }
        // Runs last because it calls reset and place on every tile, so all 64 CellState objects
        // must already exist.
        this.newGame();
    }
    
    final void newGame() {
      
      BoardGameApp.instance.gamesPlayed[0]++;
      this.autoPlay = false;
      this.autoTicks = 0;
      this.selection[0] = -1;
      this.selection[1] = -1;
      this.viewSide = 2;
      // Column x is 24 + 17*col and row y is 35 + 17*row, the same 17-pixel grid drawBackground
      // paints; for example, x3 = 24 + 3*17 = 75.
      Coords.x0 = 24;
      Coords.x1 = 41;
      Coords.x2 = 58;
      Coords.x3 = 75;
      Coords.x4 = 92;
      Coords.x5 = 109;
      Coords.x6 = 126;
      Coords.x7 = 143;
      Coords.y7 = 154;
      Coords.y6 = 137;
      Coords.y5 = 120;
      Coords.y4 = 103;
      Coords.y3 = 86;
      Coords.y2 = 69;
      Coords.y1 = 52;
      Coords.y0 = 35;
      // Each tile is reset before the opening layout is placed, so nothing from the previous game
      // survives.
      for (int row = 0; row < 8; ++row) {
          
          for (int col = 0; col < 8; ++col) {
              
              if (this.tiles[row][col] != null) {
                  
                  this.tiles[row][col].reset();
              }
          }
      }
      // Kind 1 fills rows 0–2 and kind 6 fills rows 5–7, only where row+col is odd, which are the
      // dark squares in drawBackground. Rows 3 and 4 are placed with kind 0. For example,
      // tiles[0][1] gets kind 1 because 0+1 is odd.
      this.tiles[0][0].place((byte)0, Coords.x0, Coords.y0);
      this.tiles[0][1].place((byte)1, Coords.x1, Coords.y0);
      this.tiles[0][2].place((byte)0, Coords.x2, Coords.y0);
      this.tiles[0][3].place((byte)1, Coords.x3, Coords.y0);
      this.tiles[0][4].place((byte)0, Coords.x4, Coords.y0);
      this.tiles[0][5].place((byte)1, Coords.x5, Coords.y0);
      this.tiles[0][6].place((byte)0, Coords.x6, Coords.y0);
      this.tiles[0][7].place((byte)1, Coords.x7, Coords.y0);
      this.tiles[1][0].place((byte)1, Coords.x0, Coords.y1);
      this.tiles[1][1].place((byte)0, Coords.x1, Coords.y1);
      this.tiles[1][2].place((byte)1, Coords.x2, Coords.y1);
      this.tiles[1][3].place((byte)0, Coords.x3, Coords.y1);
      this.tiles[1][4].place((byte)1, Coords.x4, Coords.y1);
      this.tiles[1][5].place((byte)0, Coords.x5, Coords.y1);
      this.tiles[1][6].place((byte)1, Coords.x6, Coords.y1);
      this.tiles[1][7].place((byte)0, Coords.x7, Coords.y1);
      this.tiles[2][0].place((byte)0, Coords.x0, Coords.y2);
      this.tiles[2][1].place((byte)1, Coords.x1, Coords.y2);
      this.tiles[2][2].place((byte)0, Coords.x2, Coords.y2);
      this.tiles[2][3].place((byte)1, Coords.x3, Coords.y2);
      this.tiles[2][4].place((byte)0, Coords.x4, Coords.y2);
      this.tiles[2][5].place((byte)1, Coords.x5, Coords.y2);
      this.tiles[2][6].place((byte)0, Coords.x6, Coords.y2);
      this.tiles[2][7].place((byte)1, Coords.x7, Coords.y2);
      this.tiles[3][0].place((byte)0, Coords.x0, Coords.y3);
      this.tiles[3][1].place((byte)0, Coords.x1, Coords.y3);
      this.tiles[3][2].place((byte)0, Coords.x2, Coords.y3);
      this.tiles[3][3].place((byte)0, Coords.x3, Coords.y3);
      this.tiles[3][4].place((byte)0, Coords.x4, Coords.y3);
      this.tiles[3][5].place((byte)0, Coords.x5, Coords.y3);
      this.tiles[3][6].place((byte)0, Coords.x6, Coords.y3);
      this.tiles[3][7].place((byte)0, Coords.x7, Coords.y3);
      this.tiles[4][0].place((byte)0, Coords.x0, Coords.y4);
      this.tiles[4][1].place((byte)0, Coords.x1, Coords.y4);
      this.tiles[4][2].place((byte)0, Coords.x2, Coords.y4);
      this.tiles[4][3].place((byte)0, Coords.x3, Coords.y4);
      this.tiles[4][4].place((byte)0, Coords.x4, Coords.y4);
      this.tiles[4][5].place((byte)0, Coords.x5, Coords.y4);
      this.tiles[4][6].place((byte)0, Coords.x6, Coords.y4);
      this.tiles[4][7].place((byte)0, Coords.x7, Coords.y4);
      this.tiles[5][0].place((byte)6, Coords.x0, Coords.y5);
      this.tiles[5][1].place((byte)0, Coords.x1, Coords.y5);
      this.tiles[5][2].place((byte)6, Coords.x2, Coords.y5);
      this.tiles[5][3].place((byte)0, Coords.x3, Coords.y5);
      this.tiles[5][4].place((byte)6, Coords.x4, Coords.y5);
      this.tiles[5][5].place((byte)0, Coords.x5, Coords.y5);
      this.tiles[5][6].place((byte)6, Coords.x6, Coords.y5);
      this.tiles[5][7].place((byte)0, Coords.x7, Coords.y5);
      this.tiles[6][0].place((byte)0, Coords.x0, Coords.y6);
      this.tiles[6][1].place((byte)6, Coords.x1, Coords.y6);
      this.tiles[6][2].place((byte)0, Coords.x2, Coords.y6);
      this.tiles[6][3].place((byte)6, Coords.x3, Coords.y6);
      this.tiles[6][4].place((byte)0, Coords.x4, Coords.y6);
      this.tiles[6][5].place((byte)6, Coords.x5, Coords.y6);
      this.tiles[6][6].place((byte)0, Coords.x6, Coords.y6);
      this.tiles[6][7].place((byte)6, Coords.x7, Coords.y6);
      this.tiles[7][0].place((byte)6, Coords.x0, Coords.y7);
      this.tiles[7][1].place((byte)0, Coords.x1, Coords.y7);
      this.tiles[7][2].place((byte)6, Coords.x2, Coords.y7);
      this.tiles[7][3].place((byte)0, Coords.x3, Coords.y7);
      this.tiles[7][4].place((byte)6, Coords.x4, Coords.y7);
      this.tiles[7][5].place((byte)0, Coords.x5, Coords.y7);
      this.tiles[7][6].place((byte)6, Coords.x6, Coords.y7);
      this.tiles[7][7].place((byte)0, Coords.x7, Coords.y7);

      // The player list is rebuilt every game, with index 0 created with side 1 and index 1 with
      // side 2. onFinish and modeOf depend on these positions.
      this.players.removeAllElements();
      final HumanPlayer firstPlayer = new HumanPlayer(this, (byte)1, 1);
      this.players.addElement(firstPlayer);
      final HumanPlayer secondPlayer = new HumanPlayer(this, (byte)2, 2);
      this.players.addElement(secondPlayer);
      // The first player reporting side 1 becomes current. Changing wantedSide to 255 afterwards
      // keeps a later player reporting side 1 from replacing it.
      int wantedSide = 1;
      
      int size = this.players.size();
      for (int i = 0; i < size; ++i) {
          final HumanPlayer current = (HumanPlayer) this.players.elementAt(i);
          current.setSelected(false);
          if (current.getSide() == wantedSide) {
              this.current = current;
              this.current.setSelected(true);
              this.showingPanel = true;
              wantedSide = 255;
          }
      }

    }
    
    final void close() {
        
        // Frames played this session are added to the stored total and then zeroed, so the same
        // frames are not added twice if close runs again.
        BoardGameApp.instance.playSeconds[0] += this.frameCounter;
        this.frameCounter = 0;
        BoardGameApp.instance.checkAchievements();
        super.close();
    }
    
    final boolean allTilesSettled() {
        
        // Returns false at the first busy tile and true only when none of the 64 tiles is busy.
        for (int col = 0; col < 8; ++col) {
            
            for (int row = 0; row < 8; ++row) {
                
                if (this.tiles[row][col].isBusy()) {
                    
                    return false;
                }
            }
        }
        return true;
    }
    
    final void clearPendingTiles() {
        
        // Drops both the active and the highlighted marks on any tile that has either one.
        for (int row = 7; row >= 0; --row) {
            
            for (int col = 0; col < 8; ++col) {
                
                if (this.tiles[row][col].isHighlighted() || this.tiles[row][col].isActive()) {
                    
                    this.tiles[row][col].setActive(false);
                    this.tiles[row][col].setHighlighted(false);
                }
            }
        }
    }
    
    // Works out the move that turns fromBoard into toBoard; multiJump is set when the
    // change is neither a plain step nor a single jump.
    static boolean computeMove(final Board fromBoard, final Board toBoard, final int[] from, final int[] to, final int[] cursor, final int side, final boolean[] multiJump) {
        // Holds {col, row} for up to 20 changed squares. Unused entries stay at -1.
        int changeCount = 0;
        final int[][] changed = new int[20][2];
        
        for (int i = 0; i < 20; ++i) {
            
            changed[i][0] = -1;
            changed[i][1] = -1;
        }
        
        multiJump[0] = false;
        // The scan runs from row 7 down to row 0 with ascending columns. This order decides which
        // entry counts as the first match in the searches below.
        for (int row = 7; row >= 0; --row) {
            
            for (int col = 0; col < 8; ++col) {
                
                boolean sameKind = false;
                if (fromBoard.cells[row][col] != toBoard.cells[row][col]) {
                    
                    // A switch between the two kinds of one of these pairs on the same square is
                    // not counted as a change, so such a square cannot be mistaken for a move's
                    // start or end.
                    if ((fromBoard.cells[row][col] == 1 && toBoard.cells[row][col] == 3) || (toBoard.cells[row][col] == 1 && fromBoard.cells[row][col] == 3)) {
                        
                        sameKind = true;
                    }
                    else if ((fromBoard.cells[row][col] == 5 && toBoard.cells[row][col] == 4) || (toBoard.cells[row][col] == 5 && fromBoard.cells[row][col] == 4)) {
                        
                        sameKind = true;
                    }
                    else if ((fromBoard.cells[row][col] == 6 && toBoard.cells[row][col] == 8) || (toBoard.cells[row][col] == 6 && fromBoard.cells[row][col] == 8)) {
                        
                        sameKind = true;
                    }
                    else if ((fromBoard.cells[row][col] == 10 && toBoard.cells[row][col] == 9) || (toBoard.cells[row][col] == 10 && fromBoard.cells[row][col] == 9)) {
                        
                        sameKind = true;
                    }
                    if (!sameKind) {
                        
                        changed[changeCount][0] = col;
                        changed[changeCount][1] = row;
                        ++changeCount;
                    }
                }
            }
        }
        // With no counted change, the method returns false and leaves from, to and cursor
        // untouched.
        if (changeCount != 0) {
            
            // Three changes are read as a single jump. to is the first square filled in toBoard,
            // and from is an emptied square exactly two rows from it. For example, a jump from
            // (2,5) over (3,4) to (4,3) skips (3,4) because it is only one row from the landing.
            // If no such square is found, the method still returns true with from unchanged.
            if (changeCount == 3) {
                
                for (int i = 0; i < changeCount; ++i) {
                    
                    if (toBoard.cells[changed[i][1]][changed[i][0]] != 0) {
                        
                        to[0] = changed[i][0];
                        to[1] = changed[i][1];
                        break;
                    }
                }
                for (int i = 0; i < changeCount; ++i) {
                    
                    if (toBoard.cells[changed[i][1]][changed[i][0]] == 0 && (changed[i][1] - to[1] == 2 || to[1] - changed[i][1] == 2)) {
                        
                        cursor[0] = (from[0] = changed[i][0]);
                        cursor[1] = (from[1] = changed[i][1]);
                        return true;
                    }
                }
                return true;
            }
            // Two changes are read as a plain step: the filled square is to, and the emptied one
            // is both from and cursor.
            if (changeCount == 2) {
                
                for (int i = 0; i < changeCount; ++i) {
                    
                    if (toBoard.cells[changed[i][1]][changed[i][0]] != 0) {
                        
                        to[0] = changed[i][0];
                        to[1] = changed[i][1];
                        break;
                    }
                }
                for (int i = 0; i < changeCount; ++i) {
                    
                    if (toBoard.cells[changed[i][1]][changed[i][0]] == 0) {
                        
                        cursor[0] = (from[0] = changed[i][0]);
                        cursor[1] = (from[1] = changed[i][1]);
                        return true;
                    }
                }
                return true;
            }
            // Any other non-zero count, including one, is treated as a multi-jump. from is the
            // first changed square that held a piece of the moving side.
            multiJump[0] = true;
            for (int i = 0; i < changeCount; ++i) {
                
                if (sideOf(fromBoard.cells[changed[i][1]][changed[i][0]]) == side) {
                    
                    from[0] = changed[i][0];
                    from[1] = changed[i][1];
                    break;
                }
            }
            // Uses the same test as the loop above, so cursor always ends equal to from.
            for (int i = 0; i < changeCount; ++i) {
                
                if (sideOf(fromBoard.cells[changed[i][1]][changed[i][0]]) == side) {
                    
                    cursor[0] = changed[i][0];
                    cursor[1] = changed[i][1];
                    break;
                }
            }
            // The first captured piece lies diagonally next to the start; the landing square is one step beyond it.
            for (int i = 0; i < changeCount; ++i) {
                
                if (toBoard.cells[changed[i][1]][changed[i][0]] == 0 && sideOf(fromBoard.cells[changed[i][1]][changed[i][0]]) != side && (changed[i][1] - from[1] == 1 || from[1] - changed[i][1] == 1) && (changed[i][0] - from[0] == 1 || from[0] - changed[i][0] == 1)) {
                    
                    // Example: from (2,5) with a captured piece at (3,4). The row difference is
                    // -1, so the else branch runs; the column difference is +1, so to becomes
                    // (4,3). Only the first landing square of the chain is reported.
                    if (changed[i][1] - from[1] == 1) {
                        
                        if (changed[i][0] - from[0] == 1) {
                            
                            to[0] = changed[i][0] + 1;
                            to[1] = changed[i][1] + 1;
                            break;
                        }
                        to[0] = changed[i][0] - 1;
                        to[1] = changed[i][1] + 1;
                        break;
                    }
                    else {
                        
                        if (changed[i][0] - from[0] == 1) {
                            
                            to[0] = changed[i][0] + 1;
                            to[1] = changed[i][1] - 1;
                            break;
                        }
                        to[0] = changed[i][0] - 1;
                        to[1] = changed[i][1] - 1;
                        break;
                    }
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Takes {col, row}. The old highlight is always removed. If position is (-1,-1), no new square
     * is highlighted, but selection keeps the old coordinates; clearSelection resets them to -1.
     */
    final void setSelection(final int[] position) {
        
        if (this.selection[0] != -1 && this.selection[1] != -1) {
            this.tiles[this.selection[1]][this.selection[0]].setHighlighted(false);
        }
        if (position[0] != -1 && position[1] != -1) {
            this.selection[0] = position[0];
            this.selection[1] = position[1];
            this.tiles[this.selection[1]][this.selection[0]].setHighlighted(true);
        }
    }
    
    final void clearSelection() {
        
        // Only the row is checked, because setSelection always stores both coordinates together.
        if (this.selection[1] != -1) {
            this.tiles[this.selection[1]][this.selection[0]].setHighlighted(false);
            this.selection[0] = -1;
            this.selection[1] = -1;
        }
    }

    
    
    public final void updateState() {

        // Advances every tile by one tick per call, in row order.
        for (int row = 0; row < 8; ++row) {
            
            for (int col = 0; col < 8; ++col) {
                
                if (this.tiles[row][col] != null) {
                    
                    this.tiles[row][col].tick();
                }
            }
        }
    }

    
    
    public final void drawBackground() {
      
      // Fills the screen except the footer with the theme colour before the squares are painted
      // over it.
      this.display.fillRect(BoardGameApp.getThemeColor(), 0, 0, BoardGameApp.screenWidth, BoardGameApp.screenHeight - BoardGameApp.footerHeight, 256);
      
      final int lightTile = unnamed.Renderer.pack565(255, 245, 146);  
      final int darkTile = unnamed.Renderer.pack565(30, 30, 30); 
      
      // Paints 8x8 squares of 17 pixels, starting at (24,35) and ending before (160,171). A square
      // is light where column+row is even, so the opening pieces sit on dark squares.
      int leftX = 24;
      for (int column = 0; column < 8; ++column) {
        
          int topY = 35;
          for (int row = 0; row < 8; ++row) {
              
              this.display.fillRect(((column + row) & 1) == 0 ? lightTile : darkTile, leftX, topY, 17, 17, 256);
              topY += 17;
          }

          leftX += 17;
      }
 
    }
    
    final void setViewSide(final int viewSide) {
        this.viewSide = viewSide;
        // Marks the screen dirty so the header bitmap chosen from viewSide is drawn again.
        this.dirty = true;
    }
    
    public final void layoutItems() {
        
        // Draws the header, then the current player's label. current must be non-null, and newGame
        // sets it only when a player reports side 1.
        this.display.drawTile(20, 20, 6, 0, 255);
        final int bitmapId = (this.viewSide == 1) ? 39 : 38;
        this.display.drawTile(bitmapId, 115, 10, 0, 255);
        this.display.drawText(this.current.label, this.font, 50, 9, 0, 0, 256);
        // Pieces are painted after the header and background, row by row, so they appear on top.
        for (int row = 0; row < 8; ++row) {
            
            for (int col = 0; col < 8; ++col) {
                
                if (this.tiles[row][col] != null) {
                    
                    this.tiles[row][col].paint();
                }
            }
        }

    }
    
    public final boolean canAdvance() {
        return true;
    }
    
    /**
     * Writes each tile's kind into kinds[row][col]; kinds must be at least 8x8. The returned
     * Loader.instance does not depend on the copy.
     */
    final unnamed.Loader copyBoard(final byte[][] kinds) {
        
        for (int row = 7; row >= 0; --row) {
            
            for (int i = 0; i < 8; ++i) {
                
                kinds[row][i] = this.tiles[row][i].getKind();
            }
        }

        return unnamed.Loader.instance;
    }
    
    /**
     * Turns on auto play and marks every piece of the side with more pieces. On a tie majoritySide
     * returns 0, and no occupied square has side 0, so nothing is marked.
     */
    final void markWinningPieces() {
        
        this.autoPlay = true;
        this.autoTicks = 0;
        final int majoritySide = this.majoritySide();
        for (int row = 7; row >= 0; --row) {
            
            for (int i = 0; i < 8; ++i) {
                
                if (this.tiles[row][i].getKind() != 0 && sideOf(this.tiles[row][i].getKind()) == majoritySide) {
                    
                    this.tiles[row][i].markPending(true);
                }
            }
        }
    }
    
    /**
     * Counts occupied squares by side. For example, 5 side-2 pieces against 3 side-1 pieces
     * returns 2; equal counts, including an empty board, return 0.
     */
    final int majoritySide() {
        
        int side2Count = 0;
        int side1Count = 0;
        for (int row = 7; row >= 0; --row) {
            
            for (int i = 0; i < 8; ++i) {
                
                if (this.tiles[row][i].getKind() != 0) {
                    
                    if (sideOf(this.tiles[row][i].getKind()) == 2) {
                        ++side2Count;
                    }
                    else {
                        ++side1Count;
                    }
                }
            }
        }
        if (side2Count > side1Count) {
            return 2;
        }
        if (side2Count == side1Count) {
            return 0;
        }
        return 1;
    }
    
    public final int[] getSelection() {
        return this.selection;
    }
    
    public final int getViewSide() {
        return this.viewSide;
    }
    
    // Collects the squares the piece at pos can reach into targets; while continuingJump is set
    // only the piece at jumpPos may move and only captures count.
    static boolean canJumpTo(final int[] pos, final Board board, final int[][] targets, final boolean continuingJump, final int[] jumpPos, final boolean reservedFlag1, final boolean reservedFlag2) {
        
        // During a jump chain, only the piece at jumpPos may continue; any other square yields
        // false with nothing collected.
        if (continuingJump && (pos[0] != jumpPos[0] || pos[1] != jumpPos[1])) {
            
            return false;
        }
        // A position off the board reads as kind 0, so it collects nothing and returns false.
        byte cell = 0;
        if (pos[1] >= 0 && pos[1] < 8 && pos[0] >= 0 && pos[0] < 8) {
            
            cell = board.cells[pos[1]][pos[0]];
        }
        GameBoard.scratchA[0] = -1;
        GameBoard.scratchA[1] = -1;
        int targetCount = 0;
        if (cell != 0) {
            
            int side;
            if (sideOf(cell) == 2) {
                
                side = 2;
            }
            else {
                
                side = 1;
            }
            // These four kinds move only in forward directions 4 and 5. Captures are collected
            // first, then plain steps unless a jump chain is in progress, so captures fill the
            // lower slots. Unused rows of targets must have -1 in column 0, or collectTargets
            // skips them.
            if (cell == 1 || cell == 6 || cell == 3 || cell == 8) {
                
                targetCount = collectTargets(4, pos, side, board, targets, collectTargets(5, pos, side, board, targets, 0, 1), 1);
                if (!continuingJump) {
                    
                    targetCount = collectTargets(4, pos, side, board, targets, collectTargets(5, pos, side, board, targets, targetCount, 0), 0);
                }
            }
            // These four kinds use all four directions, 5, 4, 7 and 6, with captures collected
            // before steps in the same way.
            if (cell == 5 || cell == 10 || cell == 4 || cell == 9) {
                
                targetCount = collectTargets(6, pos, side, board, targets, collectTargets(7, pos, side, board, targets, collectTargets(4, pos, side, board, targets, collectTargets(5, pos, side, board, targets, targetCount, 1), 1), 1), 1);
                if (!continuingJump) {
                    
                    targetCount = collectTargets(6, pos, side, board, targets, collectTargets(7, pos, side, board, targets, collectTargets(4, pos, side, board, targets, collectTargets(5, pos, side, board, targets, targetCount, 0), 0), 0), 0);
                }
            }
        }
        // collectTargets advances the count only when it writes a slot, so a positive count means
        // at least one square was collected.
        if (targetCount > 0) {
            
            return true;
        }
        return false;
    }
    
    /**
     * Directions 4 and 5 step toward row 0 for side 1, whose pieces start on rows 5–7, and toward
     * row 7 for side 2; directions 6 and 7 are the reverse. For example, side 1 from (2,5) with
     * direction 5 gives (3,4), and side 2 gives (3,6). Any other direction code leaves result
     * unchanged.
     */
    private static void stepFrom(final int direction, final int side, final int[] origin, final int[] result) {
        
        if (side == 1) {
            
            switch (direction) {
                
                case 4: {
                    
                    result[0] = origin[0] - 1;
                    result[1] = origin[1] - 1;
                    break;
                }
                case 5: {
                    
                    result[0] = origin[0] + 1;
                    result[1] = origin[1] - 1;
                    break;
                }
                case 6: {
                    
                    result[0] = origin[0] - 1;
                    result[1] = origin[1] + 1;
                    break;
                }
                case 7: {
                    
                    result[0] = origin[0] + 1;
                    result[1] = origin[1] + 1;
                    break;
                }
            }
        }
        else {
            
            switch (direction) {
                
                case 4: {
                    
                    result[0] = origin[0] - 1;
                    result[1] = origin[1] + 1;
                    break;
                }
                case 5: {
                    
                    result[0] = origin[0] + 1;
                    result[1] = origin[1] + 1;
                    break;
                }
                case 6: {
                    
                    result[0] = origin[0] - 1;
                    result[1] = origin[1] - 1;
                    break;
                }
                case 7: {
                    
                    result[0] = origin[0] + 1;
                    result[1] = origin[1] - 1;
                    break;
                }
            }
        }
    }
    
    // Adds the free square in the given direction (captures == 0) or the landing square
    // of a jump over an opposing piece (captures == 1) to the next unused slot of targets.
    private static int collectTargets(final int direction, final int[] origin, final int side, final Board board, final int[][] targets, int count, final int captures) {
        
        // The reset to -1 matters only for an unknown direction code: stepFrom then writes
        // nothing, and -1 fails the bounds check below.
        GameBoard.firstStep[0] = -1;
        GameBoard.firstStep[1] = -1;
        GameBoard.secondStep[0] = -1;
        GameBoard.secondStep[1] = -1;
        stepFrom(direction, side, origin, GameBoard.firstStep);
        if (GameBoard.firstStep[1] >= 0 && GameBoard.firstStep[1] < 8 && GameBoard.firstStep[0] >= 0 && GameBoard.firstStep[0] < 8) {
            
            if (board.cells[GameBoard.firstStep[1]][GameBoard.firstStep[0]] == 0) {
                
                if (captures == 0) {
                    
                    // Skips slots already holding a square, up to index 10, so earlier calls'
                    // results are not overwritten.
                    while (count < 10 && targets[count][0] != -1) {
                        
                        ++count;
                    }
                    targets[count][0] = GameBoard.firstStep[0];
                    targets[count][1] = GameBoard.firstStep[1];
                    ++count;
                }
            }
            else if (captures == 1 && sideOf(board.cells[GameBoard.firstStep[1]][GameBoard.firstStep[0]]) != side) {
                
                // The landing square lies one more step in the same direction and must be on the
                // board and empty. For example, side 1 at (2,5) with direction 5 over (3,4) lands
                // on (4,3).
                stepFrom(direction, side, GameBoard.firstStep, GameBoard.secondStep);
                if (GameBoard.secondStep[1] >= 0 && GameBoard.secondStep[1] < 8 && GameBoard.secondStep[0] >= 0 && GameBoard.secondStep[0] < 8 && board.cells[GameBoard.secondStep[1]][GameBoard.secondStep[0]] == 0) {
                    
                    while (count < 10 && targets[count][0] != -1) {
                        
                        ++count;
                    }
                    targets[count][0] = GameBoard.secondStep[0];
                    targets[count][1] = GameBoard.secondStep[1];
                    ++count;
                }
            }
        }
        return count;
    }
    
    protected final void onFinish() {
        
        // Side 2 maps to player index 1 and side 1 to index 0. A tie leaves winnerMode at 0, so no
        // statistic or achievement changes, but the prompt below is shown in every case.
        final int majoritySide = this.majoritySide();
        int winnerMode = 0;
        if (majoritySide == 2) {
            
            winnerMode = this.modeOf(1);
        }
        else if (majoritySide == 1) {
            
            winnerMode = this.modeOf(0);
        }
        if (winnerMode == 1) {
            
            // Mode 1 counts a win, and the third win unlocks achievement 1 if it is not already
            // unlocked. Mode 2 unlocks achievement 5 instead.
            ++BoardGameApp.instance.gamesWon[0];
            if (!BoardGameApp.instance.achievements[1] && BoardGameApp.instance.gamesWon[0] >= 3) {
                
                BoardGameApp.instance.unlockAchievement(1);
            }
        }
        else if (winnerMode == 2 && !BoardGameApp.instance.achievements[5]) {
            
            BoardGameApp.instance.unlockAchievement(5);
        }
        BoardGameApp.instance.dialog = new PromptScreen(10);
        this.dirty = true;
    }
    
    /**
     * Returns 0 when the stored player is null, which onFinish treats like a tie.
     */
    private int modeOf(final int index) {
        final HumanPlayer humanPlayer = (HumanPlayer) this.players.elementAt(index);
        if (humanPlayer != null) {
            return humanPlayer.getMode();
        }
        return 0;
    }
    
    /**
     * Falls back to an empty label when the stored player is null.
     */
    final String moveText(final int index) {
        final HumanPlayer humanPlayer = (HumanPlayer) this.players.elementAt(index);
        if (humanPlayer != null) {
            return humanPlayer.getLabel();
        }
        return "";
    }
    
    /**
     * 0 means empty, 1–5 give side 2, and any other value, including 6–10 or a negative number,
     * gives side 1. For example, sideOf(3) is 2 and sideOf(8) is 1.
     */
    public static int sideOf(final int kind) {
        if (kind == 0) {
            return 0;
        }
        if (kind <= 0 || kind > 5) {
            return 1;
        }
        return 2;
    }
    
    public final void setAutoPlay(final boolean autoPlay) {
        this.autoPlay = true;
    }
    
    /**
     * Kinds 1–5 get sprite 36 and kinds 6–10 get sprite 37, the ids loaded in the constructor. Any
     * other kind, including 0, gets 0.
     */
    public static int bitmapFor(final byte kind) {
        
        switch (kind) {
             
            default: {
                return 0;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                return 36;
            }
            case 6:
            case 7:
            case 8:
            case 9:
            case 10: {
                return 37;
            }
        }
    }
}
