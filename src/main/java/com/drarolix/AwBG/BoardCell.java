/*
 * Per-square values for OthelloBoard: state is -1 (empty) or side 0 or 1; tempState is scratch for
 * building a move; legal flags candidates.
 */
package com.drarolix.AwBG;

//===========================================================================
// One square of the board
//===========================================================================
public final class BoardCell
{
   byte state;
   byte tempState;
   boolean legal;

   //------------------------------------------------------------------------
   // Constructor
   //------------------------------------------------------------------------
   public BoardCell(OthelloBoard board)
   {
   }
}
