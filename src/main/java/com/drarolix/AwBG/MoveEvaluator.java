package com.drarolix.AwBG;

import unnamed.Loader;
import unnamed.ObjectList;

public final class MoveEvaluator
  extends MoveSearch
{
  
  public MoveEvaluator()
  {
    poolSize = 30;
  }
  
  private int scoreBoard( byte[] data, int s1, int s2 )
  {
    int score = 0;
    for ( int i = 0; i < 3; i++ )
    {
      score += scoreLine( data, s1, s2, i * 3, i * 3 + 1, i * 3 + 2 );
      score += scoreLine( data, s1, s2, i, i + 3, i + 6 );
    }
    score += scoreLine( data, s1, s2, 0, 4, 8 );
    score += scoreLine( data, s1, s2, 2, 4, 6 );
    if ( data[4] == s1 )
      score += 20;
    if ( data[0] == s1 || data[2] == s1 || data[6] == s1 || data[8] == s1 )
      score += 21;
    return score;
  }
  
  
  private static int scoreLine( byte[] data, int s1, int s2, int a, int b,
    int c )
  {
    int score = 0;
    if ( data[a] == s1 && data[b] == s1 && data[c] == s1 )
      score = 1000;
      
    else if ( data[a] == s2 && data[b] == s2 && data[c] == s2 )
      score = -1000;
      
    else if ( ( data[a] == s1 && data[b] == s1 && data[c] == s2 ) ||
              ( data[a] == s1 && data[b] == s2 && data[c] == s1 ) ||
              ( data[a] == s2 && data[b] == s1 && data[c] == s1 ) )
              
      score = -50;
      
    else if ( ( data[a] == s1 && data[b] == s2 && data[c] == s2 ) ||
              ( data[a] == s2 && data[b] == s1 && data[c] == s2 ) ||
              ( data[a] == s2 && data[b] == s2 && data[c] == s1 ) )
              
      score = 50;
      
    else if ( ( data[a] == s1 && data[b] == s1 && data[c] == -1 ) ||
              ( data[a] == s1 && data[b] == -1 && data[c] == s1 ) ||
              ( data[a] == -1 && data[b] == s1 && data[c] == s1 ) )
              
      score = 40;
      
    else if ( ( data[a] == s1 && data[b] == s2 && data[c] == s2 ) ||
              ( data[a] == s2 && data[b] == s1 && data[c] == s2 ) ||
              ( data[a] == s2 && data[b] == s2 && data[c] == s1 ) )
              
      score = 50;
      
    else if ( ( data[a] == s1 && data[b] == s2 && data[c] == -1 ) ||
              ( data[a] == s1 && data[b] == -1 && data[c] == s2 ) ||
              ( data[a] == s2 && data[b] == s1 && data[c] == -1 ) ||
              ( data[a] == -1 && data[b] == s1 && data[c] == s2 ) ||
              ( data[a] == s2 && data[b] == -1 && data[c] == s1 ) ||
              ( data[a] == -1 && data[b] == s2 && data[c] == s1 ) )
              
      score = 5;
      
    else if ( ( data[a] == s1 && data[b] == -1 && data[c] == -1 ) ||
              ( data[a] == -1 && data[b] == s1 && data[c] == -1 ) ||
              ( data[a] == -1 && data[b] == -1 && data[c] == s1 ) )
              
      score = 10;
      
    return score;
  }
  
  public final int evaluate( BoardData board,
    int move )
  {
    int other = move == 0 ? 1 : 0;
    int score = scoreBoard( board.data, move, other ) - scoreBoard( board.data,
      other, move );
    return score;
  }
  
  public final Loader expand( BoardData board,
    ObjectList moveStack, int pov,
    byte move, boolean first )
  {
    int i = 0;
    byte other = ( byte )( move == 0 ? 1 : 0 );
    byte actualMove = first ? move : other;
    if ( hasLine( board.data, move ) || hasLine( board.data, other ) )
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
            newBoard.data[i] = actualMove;
            moveStack.addElement( newBoard );
          }
          
          i++;
        }
      }
    }
    return Loader.DONE;
  }
  
  
  private static boolean hasLine( byte[] compactBoard, int move ) // 00 01 02 10 11 12 20 21 22
  {
    int groupMask = 0;
    int moveMask = 0;
    for ( int i = 0; i < 9; i++ )
    {
      int mask = 1 << i;
      if ( compactBoard[i] != -1 )
        groupMask |= mask;
        
      if ( compactBoard[i] == move )
        moveMask |= mask;
    }
    
    // Full
    if ( ( groupMask & 0x1FF ) == 0x1FF ||
    // Rows
         ( moveMask & 0x07 ) == 0x07 || ( moveMask & 0x38 ) == 0x38 ||
         ( moveMask & 0x1C0 ) == 0x1C0 ||
    // Columns
         ( moveMask & 0x49 ) == 0x49 || ( moveMask & 0x92 ) == 0x92 ||
         ( moveMask & 0x124 ) == 0x124 ||
    // Diagonals
         ( moveMask & 0x54 ) == 0x54 || ( moveMask & 0x111 ) == 0x111 )
         
      return true;
    return false;
  }
  
}
