/*
 * Plays tic-tac-toe on a nine-cell board, showing each move as a token that flies from a side
 * stack into a cell. newGame resets the board, the stacks and two seats (seat 0 human, seat 1
 * computer) and gives the turn to a random seat. Seats then call placeToken, setCursor, moveCursor
 * and placeAtCursor, which only set animation targets and a phase. updateState moves the token
 * each tick and, on arrival, either puts it back on its stack or writes it into cells and checks
 * for a line or a full board. layoutItems draws everything from these same shared fields.
 */
package com.drarolix.AwBG;

import unnamed.GameClock;
import unnamed.GlyphBase;
import unnamed.Loader;
import unnamed.Renderer;
import unnamed.SpriteSetLoader;

public final class GameScene
  extends MenuScreen
{
  /**
   * Row-major cells 0..8: -1 is empty, otherwise the mark (0 or 1) that was played there, with
   * highlightBit OR'ed in by the game-over marking. Cell k maps to bit k in the win masks of
   * updateState.
   */
  byte[] cells = new byte[ 9 ];
  /**
   * Side whose turn it is, copied from the selected seat's kind; it picks the stack, the flying
   * token's image and the value written into cells.
   */
  byte mark = 0;
  /**
   * -1 while no line exists, including a full-board draw; otherwise the mark that completed a
   * line.
   */
  int winner = -1;
  private boolean cursorVisible = true;
  /**
   * -1 means a steady cursor; any other value grows by 20 per updateState, and layoutItems hides
   * the cursor while blinkTimer % 50 is 25 or more.
   */
  private int blinkTimer = -1;
  /**
   * Cursor cell index 0..8; 4 is the centre.
   */
  private int cursor = 4;
  /**
   * Unplayed tokens per side: index 0 is circles and 1 is crosses.
   */
  private Rect[] tokenStacks = new Rect[ 2 ];
  /**
   * Stays 0 until a game ends, then grows by 15 on every updateState.
   */
  private int bounceTimer = 0;
  /**
   * Set when a token lands without ending the game; canAdvance reports it.
   */
  boolean finished = false;
  public boolean animating;
  
  /**
   * Action on arrival of the flying token: 0 does nothing, so the token hovers over its stack; 1
   * lands it in cells[cursor]; 2 puts it back on its stack.
   */
  private int phase;
  /**
   * animX and animY are screen positions. fromX through toY are fixed-point values made by
   * pixelsToFixed and tilesToFixed. startTime is the GameClock time when the current flight began.
   */
  private int animX, animY;
  private int startTime;
  private int fromX, fromY;
  private int toX, toY;
  
  /**
   * The low nibble of a cell holds the mark and 0x80 flags a highlight. Masking with playerMask
   * strips the flag, so a highlighted 1, stored as byte -127, still reads as 1.
   */
  private int playerMask = 0xF;
  private int highlightBit = 0x80;
  
  private GlyphBase circleImage;
  private GlyphBase crossImage;
  private GlyphBase cursorImage;
  
  /**
   * Size of the circle sprite, read in newGame and used to centre tokens in 30-pixel cells.
   */
  private int tokenWidth = -1;
  private int tokenHeight = -1;
  
  public GameScene()
  {
    newGame();
  }
  
  /**
   * Resets the board, stacks, animation and seats, and counts one more game in slot 1 of the app's
   * statistics; the constructor calls it.
   */
  final void newGame()
  {
    BoardGameApp.instance.gamesPlayed[1]++;
    this.autoPlay = false;
    this.showingPanel = false;
    for ( int i = 0; i < 9; cells[i++] = -1 )
      ;
    finished = false;
    mark = 0;
    cursorVisible = true;
    blinkTimer = -1;
    cursor = 4;
    // Both stacks share x 145 and spacing 6 and differ only in y: 40 for circles, 90 for crosses.
    for ( int i = 0; i < 2; i++ )
    {
      tokenStacks[i] = new Rect();
      tokenStacks[i].x = 145;
      tokenStacks[i].spacing = 6;
    }
    
    tokenStacks[0].y = 40;
    tokenStacks[1].y = 90;
    tokenWidth = SpriteSetLoader.getCached( 23 ).getAdvance();
    tokenHeight = SpriteSetLoader.getCached( 23 ).getAscent();
    circleImage = SpriteSetLoader.getCached( 23 );
    crossImage = SpriteSetLoader.getCached( 24 );
    cursorImage = SpriteSetLoader.getCached( 25 );
    SpriteSetLoader.getCached( 26 );
    this.winner = -1;
    tokenStacks[0].count = 5;
    tokenStacks[1].count = 5;
    bounceTimer = 0;
    animating = false;
    phase = 0;
    animX = 0;
    animY = 0;
    startTime = 0;
    fromX = 0;
    fromY = 0;
    toX = 0;
    toY = 0;
    searcher = new MoveEvaluator();
    searcher.setup( 3, 3, false );
    players.removeAllElements();
    int seatCount = 2;
    // Seat 0 is the human seat and seat 1 the computer seat. kind doubles as the seat's mark, so
    // mark 0 (circle) belongs to the human.
    for ( byte i = 0; i < seatCount; i++ )
    {
      MenuItem seat = i == 0 ? new HumanSeat( this, true ) :
                      new HumanSeat( this, false );
      seat.kind = i;
      players.addElement( seat );
    }
    current = ( HumanSeat )players.firstElement();
    current.setSelected( true );
    
    // randomInt picks the starting seat. The loop then deselects every seat and reselects only
    // that one, which copies its kind into mark and resets its turn, and it opens the panel with
    // pauseTicks at 0.
    int id = GameClock.randomInt( 2 );
    current = ( HumanSeat )players.elementAt( id );
    seatCount = players.size();
    for ( int i = 0; i < seatCount; i++ )
    {
      HumanSeat seat = ( HumanSeat )players.elementAt( i );
      seat.setSelected( false );
      if ( seat == current )
      {
        current = seat;
        current.setSelected( true );
        showingPanel = true;
        pauseTicks = 0;
      }
    }
    update();
    // The help screen is queued as the next screen only once, tracked in rulesShown[1].
    if ( !BoardGameApp.instance.rulesShown[1] )
    {
      next = new HelpScreen();
      BoardGameApp.instance.rulesShown[1] = true;
    }
  }
  
  /**
   * Adds frameCounter to the total in playSeconds[1] and zeroes it so the same frames are not
   * added twice, then rechecks achievements before the base close.
   */
  final void close()
  {
    BoardGameApp.instance.playSeconds[1] += frameCounter;
    frameCounter = 0;
    BoardGameApp.instance.checkAchievements();
    
    super.close();
  }
  
  /**
   * Called each tick. It advances the blink and bounce counters and moves the flying token.
   */
  public final void updateState()
  {
    if ( blinkTimer != -1 )
    {
      blinkTimer += 20;
      dirty = true;
    }
    if ( animating )
    {
      final int STEP_TIME = 50;
      int elapsed = GameClock.getTimeCentis() - startTime;
      dirty = true;
      // Linear progress over STEP_TIME: for example fromX 0, toX 100 and elapsed 25 give 0 +
      // 100*25/50 = 50. From elapsed 50 on, the token snaps to the target.
      if ( elapsed < STEP_TIME )
      {
        animX = BoardGameApp.fixedToPixels( fromX
                                            + ( ( ( toX - fromX )
                                                  * elapsed ) / STEP_TIME ) );
        animY = BoardGameApp.fixedToTiles( fromY
                                           + ( ( ( toY - fromY )
                                                 * elapsed ) / STEP_TIME ) );
      }
      
      else
      {
        animX = BoardGameApp.fixedToPixels( toX );
        animY = BoardGameApp.fixedToTiles( toY );
      }
      // Arrival is judged after conversion back to screen units. With phase 0 nothing fires and
      // animating stays true.
      if (
        animX == BoardGameApp.fixedToPixels( toX )
        &&
        animY == BoardGameApp.fixedToTiles( toY ) )
      {
        switch ( phase )
        {
        case 2:
          animating = false;
          // Return trip: the token lifted by placeToken goes back onto its stack.
          tokenStacks[mark].count++;
          BoardGameApp.playSound( 4000 );
          break;
        case 1:
          animating = false;
          // The move is committed to the board here, on landing, not when it was requested.
          cells[cursor] = mark;
          BoardGameApp.playSound( 4000 );
          boolean gameOver = false;
          {
            // Builds two bitmasks with bit k for cell k (k = i + 3j): one for occupied cells and
            // one for cells holding mark, so each line takes a single mask test.
            int markMask = 0;
            int filledMask = 0;
            for ( int i = 0; i < 3; i++ )
            {
              for ( int j = 0; j < 3; j++ )
              {
                int bit = 1 << ( j * 3 + i );
                if ( cells[i + j * 3] != -1 )
                  filledMask |= bit;
                  
                if ( ( cells[i + j * 3] & ~highlightBit ) == mark )
                  markMask |= bit;
              }
            }
            // Only the mover's mark is tested, since only the token just placed can complete a new
            // line. Rows are 0x07, 0x38 and 0x1C0; columns are 0x49 = cells 0,3,6, 0x92 = 1,4,7
            // and 0x124 = 2,5,8; diagonals are 0x111 = 0,4,8 and 0x54 = 2,4,6.
            winner = -1;
            // Rows
            if ( ( markMask & 0x07 ) == 0x07 || ( markMask & 0x38 ) == 0x38 ||
                 ( markMask & 0x1C0 ) == 0x1C0 ||
                 // Columns
                 ( markMask & 0x49 ) == 0x49 || ( markMask & 0x92 ) == 0x92 ||
                 ( markMask & 0x124 ) == 0x124 ||
                 // Diagonals
                 ( markMask & 0x54 ) == 0x54 || ( markMask & 0x111 ) == 0x111 )
            {
              winner = mark;
              gameOver = true;
            }
            // A full board ends the game even without a line, leaving winner at -1 for a draw.
            if ( ( filledMask & 0x1FF ) == 0x1FF )
              gameOver = true;
              
          }
          if ( gameOver )
          {
            // On game over, autoPlay starts with autoTicks at 0, and bounceTimer leaves 0 so it
            // starts counting.
            autoPlay = true;
            autoTicks = 0;
            bounceTimer = 1;
            // Check Col
            for ( int i = 0; i < 3; i++ )
            {
              if ( ( cells[i] & playerMask ) == ( cells[i + 3] & playerMask ) &&
                   ( cells[i] & playerMask ) == ( cells[i + 6] & playerMask ) )
              {
                cells[i] |= highlightBit;
                cells[i + 3] |= highlightBit;
                cells[i + 6] |= highlightBit;
              }
              if ( ( cells[i * 3] & playerMask ) == ( cells[i * 3 + 1] & playerMask ) &&
                   ( cells[i * 3] & playerMask ) == ( cells[i * 3 + 2] & playerMask ) )
              {
                cells[i * 3] |= highlightBit;
                cells[i * 3 + 1] |= highlightBit;
                cells[i * 3 + 2] |= highlightBit;
              }
            }
            // Check diag
            if ( ( cells[0] & playerMask ) == ( cells[4] & playerMask ) &&
                 ( cells[0] & playerMask ) == ( cells[8] & playerMask ) )
            {
              cells[0] |= highlightBit;
              cells[4] |= highlightBit;
              cells[8] |= highlightBit;
            }
            if ( ( cells[2] & playerMask ) == ( cells[4] & playerMask ) &&
                 ( cells[2] & playerMask ) == ( cells[6] & playerMask ) )
            {
              cells[2] |= highlightBit;
              cells[4] |= highlightBit;
              cells[6] |= highlightBit;
            }
            // Sound 4001 plays for a draw, 4004 when mark 0 wins and 4003 when mark 1 wins.
            if ( winner == -1 )
              BoardGameApp.playSound( 4001 );
              
            else if ( winner == 0 )
              BoardGameApp.playSound( 4004 );
              
            else
              BoardGameApp.playSound( 4003 );
              
          }
          else
            finished = true;
          break;
        }
      }
      dirty = true;
    }
    if ( bounceTimer != 0 )
    {
      bounceTimer += 15;
      dirty = true;
    }
  }
  /**
   * Fills the area above the footer with the theme colour and draws the grid. Cells are 30 pixels
   * square from (20, 40) with a pitch of 34, so the 4-pixel bars sit at x 50 and 84 and at y 70
   * and 104, each 3*32+2 = 98 pixels long.
   */
  public final void drawBackground()
  {
    display.fillRect( BoardGameApp.getThemeColor(), 0, 0, BoardGameApp.screenWidth,
                      BoardGameApp.screenHeight - BoardGameApp.footerHeight, 256 );
    // Draw Grid
    int gridColor = Renderer.pack565( 255, 201, 38 );
    display.fillRect( gridColor, 50, 40, 4, 3 * 32 + 2, 256 );
    display.fillRect( gridColor, 84, 40, 4, 3 * 32 + 2, 256 );
    display.fillRect( gridColor, 20, 70, 3 * 32 + 2, 4, 256 );
    display.fillRect( gridColor, 20, 104, 3 * 32 + 2, 4, 256 );
  }
  
  public final void layoutItems()
  {
    // Centres tokens in each 30-pixel cell: a 20-pixel-wide sprite gives ox = 20 + 5 = 25. x steps
    // 34 per cell and wraps back to ox on a new row after cells 2 and 5.
    int ox = 20 + ( 30 - tokenWidth ) / 2;
    int oy = 40 + ( 30 - tokenHeight ) / 2;
    int x = ox;
    int y = oy;
    for ( int i = 0; i < 9; i++ )
    {
      // The low nibble picks the image: 0 draws a circle and anything else a cross.
      if ( cells[i] != -1 )
        
        if ( ( cells[i] & highlightBit ) != 0 )
        {
          if ( ( cells[i] & playerMask ) == 0 )
            display.drawObject( circleImage, x, y );
            
          else
            display.drawObject( crossImage, x, y );
            
        }
        
        else if ( ( cells[i] & playerMask ) == 0 )
          display.drawObject( circleImage, x, y );
          
        else
          display.drawObject( crossImage, x, y );
          
      if ( i == 2 || i == 5 )
      {
        y += 34;
        x = ox;
      }
      
      else
        x += 34;
    }
    // The cursor is drawn at the cell's top-left corner. While blinking, it shows during the first
    // half of each 50-unit cycle.
    if ( cursorVisible )
      if ( blinkTimer == -1 || blinkTimer % 50 < 25 )
      {
        int cx = 20 + 34 * ( cursor % 3 );
        int cy = 40 + 34 * ( cursor / 3 );
        display.drawObject( cursorImage, cx, cy );
      }
    drawTokens( 0 );
    drawTokens( 1 );
    
    display.drawTile( 20, 20, 10, 0, 255 );
    // Tile 27 + mark is the index HumanSeat.getImageIndex returns for the seat whose kind equals
    // mark.
    display.drawTile( 27 + mark, 115, 13, 0, 255 );
    display.drawText( current.label, font, 50,
                      13, 0, 0, 256 );
    if ( animating )
    {
      int cx = animX;
      int cy = animY;
      if ( mark == 0 )
        display.drawObject( circleImage, cx, cy );
        
      else
        display.drawObject( crossImage, cx, cy );
        
    }
  }
  
  final void setCursorVisible( boolean show )
  {
    cursorVisible = show;
    dirty = true;
  }
  
  /**
   * Jumps straight to a cell without checking that it is empty; placeAtCursor does that check.
   */
  final void setCursor( int cell )
  {
    blinkTimer = -1;
    cursor = cell;
    dirty = true;
  }
  
  /**
   * Moves one step horizontally or vertically and keeps stepping until it lands on an empty cell.
   * If dx and dy are both nonzero, only the dirty flag and the blink reset change.
   */
  final void moveCursor( int dx, int dy )
  {
    dirty = true;
    blinkTimer = -1;
    if ( dx != 0 && dy == 0 )
    {
      // Horizontal moves run through cells in index order and wrap: from 8 with dx 1, (8+1+9)%9 =
      // 0, and from 0 with dx -1 the result is 8. The loop ends only on an empty cell.
      int cell = ( cursor + dx + 9 ) % 9;
      while ( cells[cell] != -1 )
        cell = ( cell + dx + 9 ) % 9;
      cursor = cell;
    }
    if ( dx == 0 && dy != 0 )
    {
      // Vertical wrap shifts column. Down from the bottom row uses (c+3+1)%3, so 6->1, 7->2 and
      // 8->0. Up from the top row uses (c-3+5)%3+6, so 0->8, 1->6 and 2->7. These formulas assume
      // dy is +1 or -1.
      if ( cursor + dy * 3 > 8 )
        cursor = ( cursor + dy * 3 + 1 ) % 3;
        
      else if ( cursor + dy * 3 < 0 )
        cursor = ( cursor + dy * 3 + 5 ) % 3 + 3 * 2;
        
      else
        cursor = cursor + dy * 3;
      // Repeats the same step while the cell is taken.
      while ( cells[cursor] != -1 )
        if ( cursor + dy * 3 > 8 )
          cursor = ( cursor + dy * 3 + 1 ) % 3;
          
        else if ( cursor + dy * 3 < 0 )
          cursor = ( cursor + dy * 3 + 5 ) % 3 + 3 * 2;
          
        else
          cursor += dy * 3;
    }
  }
  
  /**
   * With place true, lifts the top token of the mover's stack and parks the flight there with
   * phase 0. With place false, sends the flying token back to its stack with phase 2. Returns
   * INCOMPLETE, changing nothing, only when place is true and the stack is empty; otherwise
   * returns DONE.
   */
  final Loader placeToken( boolean place )
  {
    Loader result = Loader.INCOMPLETE;
    if ( tokenStacks[mark].count > 0 || !place )
    {
      int destY, destX;
      destX = tokenStacks[mark].x;
      // Targets the last token's slot, y + (count-1)*spacing + 10, then subtracts half the sprite
      // so the token is centred there. For circles with count 5 this is 40 + 24 + 10 = 74.
      destY = tokenStacks[mark].y + ( tokenStacks[mark].count - 1 ) * tokenStacks[mark].spacing;
      destY += 10;
      dirty = true;
      startTime = GameClock.getTimeCentis();
      toX = BoardGameApp.pixelsToFixed( destX - circleImage.getAdvance() / 2 );
      toY = BoardGameApp.tilesToFixed( destY - circleImage.getAscent()
                                       / 2 );
      if ( place )
      {
        phase = 0;
        // Only the first lift of a flight takes a token; during a running flight the count is kept
        // and the flight restarts from where it is.
        if ( !animating )
        {
          tokenStacks[mark].count--;
          animating = true;
          animX = destX - circleImage.getAdvance() / 2;
          animY = destY - circleImage.getAscent()
                  / 2;
          fromX = BoardGameApp.pixelsToFixed( animX );
          fromY = BoardGameApp.tilesToFixed( animY );
        }
        else
        {
          fromX = BoardGameApp.pixelsToFixed( animX );
          fromY = BoardGameApp.tilesToFixed( animY );
        }
      }
      
      else
      {
        // Because count is already one lower, adding one spacing brings the return target back to
        // the lift point, the slot the lifted token left.
        toY += BoardGameApp.tilesToFixed( tokenStacks[mark].spacing );
        // Without a running flight, the phase, start point and sound are left unchanged.
        if ( animating )
        {
          BoardGameApp.playSound( 4003 );
          phase = 2;
          fromX = BoardGameApp.pixelsToFixed( animX );
          fromY = BoardGameApp.tilesToFixed( animY );
        }
      }
      dirty = true;
      
      if ( tokenStacks[mark].count <= 0 )
        tokenStacks[mark].count = 0;
        
      result = Loader.DONE;
    }
    return result;
  }
  
  /**
   * Retargets the flight to the centre of the cursor cell and sets phase 1, so updateState writes
   * the mark there on arrival. Returns INCOMPLETE if the cell is taken or no token could be
   * lifted.
   */
  final Loader placeAtCursor()
  {
    Loader result = Loader.INCOMPLETE;
    if ( cells[cursor] == -1 )
    {
      // During a running flight the short-circuit skips placeToken, so no second token is taken
      // and the flight keeps its start time and start point.
      if ( animating
           || placeToken( true ) == Loader.DONE )
      {
        int destY, destX;
        // Cell centre: cursor 4 (row 1, column 1) gives destX = 20+34+15 = 69 and destY = 40+34+15
        // = 89.
        destX = 20 + 34 * ( cursor % 3 );
        destY = 40 + ( 34 * ( cursor / 3 ) ) + 15;
        destX += 15;
        destY += 0;
        toX = BoardGameApp.pixelsToFixed( destX - circleImage.getAdvance() / 2 );
        toY = BoardGameApp.tilesToFixed( destY - circleImage.getAscent()
                                         / 2 );
        phase = 1;
        result = Loader.DONE;
      }
    }
    return result;
  }
  
  /**
   * Draws count tokens downward from the stack's y, spacing pixels apart, so a decrement removes
   * the lowest image.
   */
  private void drawTokens( int token )
  {
    int destY, destX;
    destX = tokenStacks[token].x;
    destY = tokenStacks[token].y;
    for ( int i = 0; i < tokenStacks[token].count; i++ )
    {
      if ( token == 0 )
        display.drawObject( circleImage,
                            destX, destY );
      else
        display.drawObject( crossImage, destX,
                            destY );
      destY += tokenStacks[token].spacing;
    }
  }
  
  final String getLabel( int index )
  {
    return ( ( HumanSeat )players.elementAt( index ) ).label;
  }
  
  /**
   * Winner 0 is the human seat's mark: its fifth win unlocks achievement 4, and a win by mark 1
   * unlocks achievement 5. A draw skips both, and the prompt dialog opens either way.
   */
  protected final void onFinish()
  {
    if ( this.winner == 0 )
    {
      BoardGameApp.instance.gamesWon[1]++;
      
      if ( !BoardGameApp.instance.achievements[4]
           && BoardGameApp.instance.gamesWon[1] >= 5 )
        BoardGameApp.instance.unlockAchievement( 4 );
    }
    
    else if ( this.winner == 1 )
    {
      if ( !BoardGameApp.instance.achievements[5] )
        BoardGameApp.instance.unlockAchievement( 5 );
    }
    BoardGameApp.instance.dialog = new PromptScreen( 6 );
    dirty = true;
  }
  
  public final boolean canAdvance()
  {
    return finished;
  }
}
