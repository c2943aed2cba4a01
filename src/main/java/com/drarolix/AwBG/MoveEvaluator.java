/*
 * Scores and expands tic-tac-toe positions for the MoveSearch base class, whose search HumanSeat
 * calls. A position is a nine-byte row-major BoardData with -1 for empty and 0 or 1 for a side.
 * evaluate rates a board as one side's line-by-line score minus the same score taken for the
 * opponent. expand pushes one child board per empty cell, drawn from a pool.
 */
package com.drarolix.AwBG;

import unnamed.Loader;
import unnamed.ObjectList;

public final class MoveEvaluator
  extends MoveSearch
{
  
  public MoveEvaluator()
  {
    // Size of the pool takeFree draws from; expand stops adding children when takeFree returns
    // null.
    poolSize = 30;
  }
  
  /**
   * Sums scoreLine over the three rows, three columns and two diagonals, then adds 20 for holding
   * the centre and 21, once, if any corner is held.
   */
  private int scoreBoard( byte[] data, int own, int opponent )
  {
    int score = 0;
    for ( int i = 0; i < 3; i++ )
    {
      score += scoreLine( data, own, opponent, i * 3, i * 3 + 1, i * 3 + 2 );
      score += scoreLine( data, own, opponent, i, i + 3, i + 6 );
    }
    score += scoreLine( data, own, opponent, 0, 4, 8 );
    score += scoreLine( data, own, opponent, 2, 4, 6 );
    if ( data[4] == own )
      score += 20;
    if ( data[0] == own || data[2] == own || data[6] == own || data[8] == own )
      score += 21;
    return score;
  }
  
  
  /**
   * Rates one line from own's view: 1000 for three own, -1000 for three opponent, -50 for two own
   * and one opponent, 50 for one own and two opponent, 40 for two own and a gap, 5 for one of each
   * and a gap, 10 for one own and two gaps. Any other mix, such as an empty line or only opponent
   * marks with gaps, scores 0.
   */
  private static int scoreLine( byte[] data, int own, int opponent, int a, int b,
    int c )
  {
    int score = 0;
    if ( data[a] == own && data[b] == own && data[c] == own )
      score = 1000;
      
    else if ( data[a] == opponent && data[b] == opponent && data[c] == opponent )
      score = -1000;
      
    else if ( ( data[a] == own && data[b] == own && data[c] == opponent ) ||
              ( data[a] == own && data[b] == opponent && data[c] == own ) ||
              ( data[a] == opponent && data[b] == own && data[c] == own ) )
              
      score = -50;
      
    else if ( ( data[a] == own && data[b] == opponent && data[c] == opponent ) ||
              ( data[a] == opponent && data[b] == own && data[c] == opponent ) ||
              ( data[a] == opponent && data[b] == opponent && data[c] == own ) )
              
      score = 50;
      
    else if ( ( data[a] == own && data[b] == own && data[c] == -1 ) ||
              ( data[a] == own && data[b] == -1 && data[c] == own ) ||
              ( data[a] == -1 && data[b] == own && data[c] == own ) )
              
      score = 40;
      
    else if ( ( data[a] == own && data[b] == opponent && data[c] == opponent ) ||
              ( data[a] == opponent && data[b] == own && data[c] == opponent ) ||
              ( data[a] == opponent && data[b] == opponent && data[c] == own ) )
              
      score = 50;
      
    else if ( ( data[a] == own && data[b] == opponent && data[c] == -1 ) ||
              ( data[a] == own && data[b] == -1 && data[c] == opponent ) ||
              ( data[a] == opponent && data[b] == own && data[c] == -1 ) ||
              ( data[a] == -1 && data[b] == own && data[c] == opponent ) ||
              ( data[a] == opponent && data[b] == -1 && data[c] == own ) ||
              ( data[a] == -1 && data[b] == opponent && data[c] == own ) )
              
      score = 5;
      
    else if ( ( data[a] == own && data[b] == -1 && data[c] == -1 ) ||
              ( data[a] == -1 && data[b] == own && data[c] == -1 ) ||
              ( data[a] == -1 && data[b] == -1 && data[c] == own ) )
              
      score = 10;
      
    return score;
  }
  
  /**
   * Suppose side owns only the centre. scoreBoard for side gives 10 on each of the four lines
   * through cell 4 plus 20, so 60. For the other side those lines read as opponent with two gaps
   * and score 0, so evaluate returns 60.
   */
  public final int evaluate( BoardData board,
    int side )
  {
    int other = side == 0 ? 1 : 0;
    int score = scoreBoard( board.data, side, other ) - scoreBoard( board.data,
      other, side );
    return score;
  }
  
  /**
   * Pushes nothing for a finished position, meaning a line for either side or a full board.
   * Otherwise each empty cell, in index order, gets a board copy with placedSide in it: side when
   * first is true, else the other side. If the pool runs out, the scan stops with the children
   * pushed so far.
   */
  public final Loader expand( BoardData board,
    ObjectList moveStack, int pov,
    byte side, boolean first )
  {
    int i = 0;
    byte other = ( byte )( side == 0 ? 1 : 0 );
    byte placedSide = first ? side : other;
    if ( isGameOver( board.data, side ) || isGameOver( board.data, other ) )
      return Loader.DONE;
    else
    {
      for ( int y = 0; y < 3; y++ )
      {
        for ( int x = 0; x < 3; x++ )
        {
          if ( board.data[i] == -1 )
          {
            BoardData newBoard = takeFree();
            if ( newBoard == null )
              return Loader.DONE;
            
            System.arraycopy( board.data, 0, newBoard.data, 0, newBoard.size );
            newBoard.dirty = true;
            newBoard.data[i] = placedSide;
            moveStack.addElement( newBoard );
          }
          
          i++;
        }
      }
    }
    return Loader.DONE;
  }
  
  
  /**
   * True when all nine cells are filled or side holds a line, using the same cell-to-bit masks as
   * GameScene.updateState; 0x124, for example, is cells 2, 5 and 8.
   */
  private static boolean isGameOver( byte[] compactBoard, int side ) // 00 01 02 10 11 12 20 21 22
  {
    int filledMask = 0;
    int sideMask = 0;
    for ( int i = 0; i < 9; i++ )
    {
      int mask = 1 << i;
      if ( compactBoard[i] != -1 )
        filledMask |= mask;
        
      if ( compactBoard[i] == side )
        sideMask |= mask;
    }
    
    // Full
    if ( ( filledMask & 0x1FF ) == 0x1FF ||
    // Rows
         ( sideMask & 0x07 ) == 0x07 || ( sideMask & 0x38 ) == 0x38 ||
         ( sideMask & 0x1C0 ) == 0x1C0 ||
    // Columns
         ( sideMask & 0x49 ) == 0x49 || ( sideMask & 0x92 ) == 0x92 ||
         ( sideMask & 0x124 ) == 0x124 ||
    // Diagonals
         ( sideMask & 0x54 ) == 0x54 || ( sideMask & 0x111 ) == 0x111 )
         
      return true;
    return false;
  }
  
}
