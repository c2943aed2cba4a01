/*
 * One seat of GameScene, played from keys when human is true and by the computer otherwise. Both
 * kinds move the same way: placeToken(true) lifts a token, setCursor or moveCursor picks a cell,
 * placeAtCursor sends the token there, and placeToken(false) sends it back if the cell is refused.
 * setSelected gives the seat the turn by copying its kind into GameScene.mark, and done, reported
 * by isTurnOver, turns true once a move has been sent.
 */
package com.drarolix.AwBG;

import unnamed.GameClock;
import unnamed.Loader;

public final class HumanSeat
  extends MenuItem
{
  private boolean done;
  private boolean active = true;
  private boolean human;
  /**
   * Static, so both seats share these scratch boards; update copies the live cells into inputBoard
   * on every call.
   */
  private static BoardData inputBoard = new BoardData( 9 );
  private static BoardData bestBoard = new BoardData( 9 );
  
  public HumanSeat(GameScene screen,  boolean human)
  {
    this.label = BoardGameApp.getString( human ? 2276 : 2277 );
    this.kind = 0;
    this.active = true;
    this.human = human;
    this.screen = screen;
  }
  
  /**
   * Called repeatedly. It makes the computer seat's move and sets done once placeAtCursor accepts
   * it; if no token could be lifted, done stays false and a later call tries again.
   */
  public final void update()
  {
    // Only the computer-controlled seat moves by itself
    if ( human )
      return;
    if ( done )
      return;
    if ( !selected )
      return;
    GameScene game = ( GameScene )screen;
    int level = BoardGameApp.instance.difficulty;
    int ply = 0;
    boolean solve = false;
    System.arraycopy( game.cells, 0, inputBoard.data, 0, 9 );
    // Difficulty 1 searches at ply 0 and 2 at ply 2; 0 and any other value choose a random empty
    // cell.
    switch ( level )
    {
    case 1:
      ply = 0;
      solve = true;
      break;
    case 2:
      ply = 2;
      solve = true;
      break;
    case 0:
      solve = false;
      break;
    }
    if ( solve )
    {
      // The chosen move is the first cell that differs in bestBoard and holds this seat's kind.
      if ( screen.searcher.search( ply, inputBoard, bestBoard, kind )
           == Loader.DONE )
        for ( int i = 0; i < 9; i++ )
          if ( ( inputBoard.data[i] != bestBoard.data[i] )
               && ( bestBoard.data[i] == kind ) )
          {
            if ( game.placeToken( true ) == Loader.DONE )
            {
              game.setCursor( i );
              if ( game.placeAtCursor() == Loader.DONE )
              {
                done = true;
                break;
              }
              game.placeToken( false );
            }
            break;
          }
    }
    
    else
    {
      // Takes the pick-th empty cell: with empty cells 1, 5 and 7 and pick 1, cell 1 is skipped
      // and cell 5 chosen.
      int count = 0;
      for ( int i = 0; i < 9; i++ )
        if ( inputBoard.data[i] == -1 )
          count++;
      int pick = GameClock.randomInt( count );
      for ( int i = 0; i < 9; i++ )
        if ( inputBoard.data[i] == -1 )
          if ( pick == 0 )
          {
            if ( game.placeToken( true ) == Loader.DONE )
            {
              game.setCursor( i );
              if ( game.placeAtCursor() == Loader.DONE )
              {
                done = true;
                break;
              }
              game.placeToken( false );
            }
            break;
          }
          else
            pick--;
    }
  }
  
  /**
   * Only the human seat reacts, and only before its move is sent. Any handled key shows the cursor
   * again and returns INVALIDATE.
   */
  public final Loader onKey( char key )
  {
    Loader result = Loader.NONE;
    GameScene game = ( GameScene )screen;
    if ( !human )
      return result;
    if ( !done )
    {
      switch ( key )
      {
      case '\ue001': // up
        game.moveCursor( 0, -1 );
        result = Loader.INVALIDATE;
        break;
      case '\ue002': // down
        game.moveCursor( 0, 1 );
        result = Loader.INVALIDATE;
        break;
      case '\ue003': // left
        game.moveCursor( -1, 0 );
        result = Loader.INVALIDATE;
        break;
      case '\ue004': // right
        game.moveCursor( 1, 0 );
        result = Loader.INVALIDATE;
        break;
      // Lifts a token and sends it to the cursor cell. If the cell is taken, the token goes back
      // and the turn goes on; in every other case, including an empty stack, done is set.
      case '\ue006':
        
        if ( game.placeToken( true ) == Loader.DONE
             && game.placeAtCursor() != Loader.DONE )
        {
          game.placeToken( false );
          result = Loader.INVALIDATE;
        }
        
        else
        {
          done = true;
          result = Loader.INVALIDATE;
        }
        break;
      }
    }
    if ( result != Loader.NONE )
    {
      game.setCursorVisible( true );
      active = true;
    }
    return result;
  }
  
  public final Loader draw()
  {
    return Loader.DONE;
  }
  
  public final boolean isTurnOver()
  {
    return done;
  }
  
  /**
   * Clearing done starts a fresh turn. Selecting also cancels any flight in progress and shows the
   * cursor only for a human seat.
   */
  public final void setSelected( boolean selected )
  {
    GameScene game = ( GameScene )screen;
    done = false;
    this.selected = selected;
    if ( this.selected )
    {
      game.mark = kind;
      game.finished = false;
      game.animating = false;
      game.dirty = true;
      if ( human )
        game.setCursorVisible( active );
      else
        game.setCursorVisible( false );
    }
  }
  
  public final boolean describe( StringBuffer buffer )
  {
    buffer.append( label );
    return true;
  }
  
  /**
   * Same tile index that GameScene.layoutItems draws for the current mark.
   */
  public final int getImageIndex()
  {
    return 27 + kind;
  }
  
}
