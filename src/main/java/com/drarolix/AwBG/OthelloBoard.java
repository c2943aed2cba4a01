/*
 * Scores and expands Othello positions for the base class MoveSearch. A position is 64 bytes in
 * BoardData.data, row by row (index y * 8 + x), each -1 for empty or side 0 or 1. evaluate and
 * expand copy that array into the shared cells grid, indexed [x][y], and every helper works on
 * that grid, so each call overwrites the previous one's state. markCandidates flags playable empty
 * squares, flipMask finds capturing directions, and makeMove builds the result in tempState before
 * copying it into a BoardData from takeFree. setup must run first, since it creates the cells.
 */
package com.drarolix.AwBG;

import unnamed.ObjectList;
import unnamed.Point;
import unnamed.Loader;

//===========================================================================
// Game specific board object
//===========================================================================
public final class OthelloBoard extends MoveSearch
{
   private BoardCell cells[][] = new BoardCell[8][8];

   /**
    * Indexed [x][y]; the table is symmetric about its diagonal, so [y][x] gives the same value.
    * Corners weigh 200, their diagonal neighbours 5.
    */
   private int weights[][] = {
      { 200, 10, 175, 75, 75, 175, 10, 200 },
      { 10, 5, 50, 100, 100, 50, 5, 10 },
      { 175, 50, 125, 100, 100, 125, 50, 175 },
      { 75, 100, 100, 100, 100, 100, 100, 75 },
      { 75, 100, 100, 100, 100, 100, 100, 75 },
      { 175, 50, 125, 100, 100, 125, 50, 175 },
      { 10, 5, 50, 100, 100, 50, 5, 10 },
      { 200, 10, 175, 75, 75, 175, 10, 200 },
   };


   //------------------------------------------------------------------------
   // Constructor
   //------------------------------------------------------------------------
   public OthelloBoard()
   {
      poolSize = 800;
   }


   //------------------------------------------------------------------------
   // allocates the cells after the base setup
   //------------------------------------------------------------------------
   public final Loader setup(int width, int height, boolean useGrid)
   {
      // The base setup runs before the cells are created, and its Loader is returned unchanged.
      Loader loader = super.setup(width, height, useGrid);

      for (int i = 0; i < 8; i++)
      {
         for (int j = 0; j < 8; j++)
            cells[j][i] = new BoardCell(this);
      }

      return(loader);
   }


   //------------------------------------------------------------------------
   // scores a board for the given side
   //------------------------------------------------------------------------
   public final int evaluate(BoardData cur, int nSide)
   {
      int opponent = nSide == 0 ? 1 : 0;
      int i, j;
      int pos;
      int win;

      // A finished game scores plus or minus 999999, beyond any heuristic sum below; winner
      // returns -1 while play goes on.
      if ((win = winner(cur.data)) != -1)
         return(win == nSide ? 999999 : -999999);

      // start out with weighted value
      int value = 0;

      pos = 0;
      for (j = 0; j < 8; j++)
      {
         for (i = 0; i < 8; i++)
         {
            cells[i][j].state = cur.data[pos];
            cells[i][j].tempState = cur.data[pos];
            cells[i][j].legal = cur.data[pos] == 1 ? true : false;

            // Own pieces add their weight and opposing pieces subtract it: an own corner adds 100
            // * 200 / 100 = 200, an opposing piece at (1, 1) subtracts 5.
            if (cells[i][j].state != -1)
               value += (cells[i][j].state == nSide ? 100 : -100) * weights[i][j] / 100;

            pos++;
         }
      }

      // Subtracts the flip value of one opponent move and adds one for this side. Each call clears
      // the legal flags it acts on, so the second sees only this side's candidates.
      value += scoreSide(opponent, true);
      value += scoreSide(nSide, false);

      // opponent's runs starting from the corners
      int total = 0;

      // Each call counts opponent pieces along diagonals from a corner, stopping at the first
      // square not the opponent's. From (0, 0) with step (-1, 1): (0, 0) counts, the walk leaves
      // the board and restarts at (1, 0), then (0, 1), then restarts at (2, 0). Each piece costs
      // 30.
      total += countRun(opponent, 0, 0, 1, -1, 1);
      total += countRun(opponent, 0, 8 - 1, -1, 1, 1);
      total += countRun(opponent, 8 - 1, 0, 1, -1, -1);
      total += countRun(opponent, 8 - 1, 8 - 1, -1, 1, -1);
      value -= total * 30;

      // opponent's edge pieces
      pos = 0;
      // Counts opponent pieces on rows y = 0 and 7, then columns x = 0 and 7; corners fall in both
      // loops, so an opposing corner costs 60 here.
      for (i = 8 - 1; i >= 0; i--)
      {
         if (cells[i][0].state == opponent)
            pos++;
         if (cells[i][8 - 1].state == opponent)
            pos++;
      }

      for (i = 8 - 1; i >= 0; i--)
      {
         if (cells[0][i].state == opponent)
            pos++;
         if (cells[8 - 1][i].state == opponent)
            pos++;
      }

      value -= pos * 30;

      return(value);
   }


   //------------------------------------------------------------------------
   // adds every board reachable in one move to nextScenes
   //------------------------------------------------------------------------
   public final Loader expand(BoardData cur, ObjectList nextScenes, int startCount,
      byte nSide, boolean ownMove)
   {
      // The side to move: nSide for its own move, otherwise the other side.
      byte player = (byte)(ownMove ? nSide : nSide == 0 ? 1 : 0);
      int count = startCount;
      int i, j;
      int pos;

      if (winner(cur.data) != -1)
         return(Loader.DONE);

      pos = 0;
      for (j = 0; j < 8; j++)
      {
         for (i = 0; i < 8; i++)
         {
            cells[i][j].state = cur.data[pos];
            cells[i][j].tempState = cur.data[pos];
            // Occupied squares are flagged too, but the move loop also requires an empty square,
            // so only empty squares flagged by markCandidates lead to moves.
            cells[i][j].legal = cells[i][j].state != -1 ? true : false;
            pos++;
         }
      }

      // find free squares for the given side
      for (j = 0; j < 8; j++)
      {
         for (i = 0; i < 8; i++)
         {
            if (cells[i][j].state == player)
               markCandidates(player, i, j);
         }
      }

      // loop through this board, and make all possible moves
      for (int y = 0; y < 8; y++)
      {
         for (int x = 0; x < 8; x++)
         {
            if (cells[x][y].state == -1
               && cells[x][y].legal == true)
            {
               makeMove(nextScenes, x, y, player);

               // count follows the list size, so it stays at startCount only if no move was added;
               // with startCount 0 and no move, the pass below adds a board built from cur.data. A
               // finished game returns earlier with no board at all.
               count = nextScenes.size();
            }
         }
      }

      // if the list is still empty, then you "pass"
      if (count == 0)
      {
         BoardData pass = new BoardData(64, cur.data);

         nextScenes.addElement(pass);
      }

      return(Loader.DONE);
   }


   //------------------------------------------------------------------------
   // plays at (x, y) and adds the resulting board to nextScenes
   //------------------------------------------------------------------------
   private BoardData makeMove(ObjectList nextScenes, int x, int y, int player)
   {
      // find all directions the piece will pivot
      int mask = flipMask(player, x, y);

      Point pt = new Point();

      // Each set bit in mask is a capturing direction; for each, the played square is set and the
      // line walked, flipping pieces until the walk reaches one of player's pieces, an empty
      // square or the edge.
      for (int j = 0; j < 8; j++)
      {
         if ((mask & (1 << j)) != 0)
         {
            // flip and pivot all pieces in the given direction
            setDirection(j, pt);

            int y1 = y + pt.y;
            int x1 = x + pt.x;

            // set place to move to
            cells[x][y].tempState = (byte)player;

            // The body runs before the test because flipMask guarantees an opposing piece on the
            // first step. The test reads state, not tempState, so flips from one direction don't
            // cut short another.
            do
            {
               // flip piece
               if (x1 >= 0 && x1 < 8
                  && y1 >= 0 && y1 < 8)
                  cells[x1][y1].tempState = (byte)player;

               y1 += pt.y;
               x1 += pt.x;

            }
            while (x1 >= 0 && x1 < 8 &&
               y1 >= 0 && y1 < 8
               && cells[x1][y1].state != player && cells[x1][y1].state != -1);
         }
      }

      // When takeFree gives null, no board is added for this move.
      BoardData rtn = takeFree();

      if (rtn != null)
      {
         // data
         int pos = 0;

         // fill in array before returning board object
         for (int j = 0; j < 8; j++)
         {
            for (int i = 0; i < 8; i++)
            {
               rtn.data[pos++] = cells[i][j].tempState;
               // Restoring tempState from state after the copy readies the grid for the next move
               // expand makes.
               cells[i][j].tempState = cells[i][j].state;
            }
         }

         nextScenes.addElement(rtn);
      }

      return(rtn);
   }


   //------------------------------------------------------------------------
   // sets the step for one of the 8 directions
   //------------------------------------------------------------------------
   static void setDirection(int dir, Point pt)
   {
      pt.x = 0;
      pt.y = 0;

      // Directions i and i + 4 (mod 8) are opposite: 0 is +x, 2 is +y, and the others lie between,
      // turning from +x toward +y.
      switch (dir)
      {
         case 0:
            pt.x = 1;
            pt.y = 0;
            break;
         case 1:
            pt.x = 1;
            pt.y = 1;
            break;
         case 2:
            pt.x = 0;
            pt.y = 1;
            break;
         case 3:
            pt.x = -1;
            pt.y = 1;
            break;
         case 4:
            pt.x = -1;
            pt.y = 0;
            break;
         case 5:
            pt.x = -1;
            pt.y = -1;
            break;
         case 6:
            pt.x = 0;
            pt.y = -1;
            break;
         case 7:
            pt.x = 1;
            pt.y = -1;
            break;
      }
   }


   //------------------------------------------------------------------------
   // mark free spots by moving you piece in all directions
   //------------------------------------------------------------------------
   private void markCandidates(int player, int x, int y)
   {
      Point pt = new Point();

      // check in all directions (8)
      for (int i = 0; i < 8; i++)
      {
         int steps = 0;

         // set direction
         setDirection(i, pt);

         int y1 = y;
         int x1 = x;

         // Walks from the player's piece over opposing pieces; steps counts squares moved, so
         // steps > 1 means at least one opposing piece was passed.
         do
         {
            y1 += pt.y;
            x1 += pt.x;
            steps++;

         }
         while (x1 >= 0 && x1 < 8 &&
            y1 >= 0 && y1 < 8
            && cells[x1][y1].state != player && cells[x1][y1].state != -1);

         // Example: own piece at (3, 3), opponent at (4, 3), empty (5, 3) gives steps 2 and marks
         // (5, 3); an empty (4, 3) gives steps 1 and marks nothing.
         if ((x1 >= 0 && x1 < 8 &&
            y1 >= 0 && y1 < 8)
            && steps > 1 && cells[x1][y1].state == -1)
            cells[x1][y1].legal = true;
      }
   }


   //------------------------------------------------------------------------
   // returns a bit for each direction in which a move at (x, y) flips pieces
   //------------------------------------------------------------------------
   private int flipMask(int player, int x, int y)
   {
      // start with all directions off
      int mask = 0;

      Point pt = new Point();

      // check in all directions (8)
      for (int i = 0; i < 8; i++)
      {
         int steps = 0;

         // set direction
         setDirection(i, pt);

         int y1 = y;
         int x1 = x;

         do
         {
            y1 += pt.y;
            x1 += pt.x;
            steps++;

         }
         while (x1 >= 0 && x1 < 8 &&
            y1 >= 0 && y1 < 8
            && cells[x1][y1].state != player && cells[x1][y1].state != -1);

         // The markCandidates walk in reverse, from the empty square to the player's own piece;
         // bit i is direction i from setDirection, so a mask of 5 means directions 0 and 2.
         if ((x1 >= 0 && x1 < 8 &&
            y1 >= 0 && y1 < 8)
            && steps > 1 && cells[x1][y1].state == player)
         {
            mask |= (1 << i);
         }
      }

      return(mask);
   }


   //------------------------------------------------------------------------
   // value of the last legal move found for the given side
   //------------------------------------------------------------------------
   private int scoreSide(int player, boolean negate)
   {
      int value = 0;

      // find free squares for the given side
      for (int j = 0; j < 8; j++)
      {
         for (int i = 0; i < 8; i++)
         {
            if (cells[i][j].state == player)
            {
               markCandidates(player, i, j);
            }
         }
      }

      for (int y = 0; y < 8; y++)
      {
         for (int x = 0; x < 8; x++)
         {
            if (cells[x][y].state == -1
               && cells[x][y].legal == true)
            {
               // weights of the pieces this move flips
               int flipWeight = 0;

               // find all directions the piece will pivot
               int mask = flipMask(player, x, y);
               Point pt = new Point();

               for (int j = 0; j < 8; j++)
               {
                  if ((mask & (1 << j)) != 0)
                  {
                     // flip and pivot all pieces in the given direction
                     setDirection(j, pt);

                     int y1 = y + pt.y;
                     int x1 = x + pt.x;

                     do
                     {
                        // flip piece
                        if (x1 >= 0 && x1 < 8
                           && y1 >= 0 && y1 < 8)
                           flipWeight += weights[x1][y1] * 50 / 100;

                        y1 += pt.y;
                        x1 += pt.x;

                     }
                     while (x1 >= 0 && x1 < 8 &&
                        y1 >= 0 && y1 < 8
                        && cells[x1][y1].state != player && cells[x1][y1].state != -1);
                  }
               }

               if (negate)
                  flipWeight = -flipWeight;

               // Assigned, not added, so the result is the flip value of the last candidate in
               // scan order (y, then x); the legal flag is cleared after each candidate.
               value = flipWeight;

               // reset as a free square
               cells[x][y].legal = false;
            }
         }
      }

      return(value);
   }


   //------------------------------------------------------------------------
   // counts the side's pieces in runs starting from a corner
   //------------------------------------------------------------------------
   private int countRun(int player, int x, int y, int startStep, int dx, int dy)
   {
      int run = 0;
      int oldx = x;
      int oldy = y;

      while ((x >= 0 && x < 8) &&
             (y >= 0 && y < 8) &&
               cells[x][y].state == player)
      {
         run++;
         x += dx;
         y += dy;

         // process start
         if (x < 0 || x >= 8 ||
            y < 0 || y >= 8)
         {
            // go to the next
            oldx += startStep;
            x = oldx;
            y = oldy;
            // Restarts shift along x only; the loop ends at the first square not held by player or
            // once the next start is off the board.
            if (oldx < 0 || oldx > 8)
               break;
         }
      }

      return(run);
   }


   //------------------------------------------------------------------------
   // returns winning side or no side
   //------------------------------------------------------------------------
   private static int winner(byte data[])
   {
      int result = 0;
      int count[] = new int[2];
      int p = 0;

      count[0] = count[1] = 0;
      // Each non-empty value indexes count directly, so values must be -1, 0 or 1.
      for (int j = 0; j < 8; j++)
         for (int i = 0; i < 8; i++)
            if (data[p++] != -1)
               count[data[p - 1]]++;

      // The game ends when all 64 squares are filled or a side has no pieces; a tie, or an empty
      // board, goes to side 1 since count[0] > count[1] fails.
      if (count[0] + count[1] == 64 ||
         (count[0] == 0 || count[1] == 0))
         result = count[0] > count[1] ? 0 : 1;
      else
         result = -1;

      return(result);
   }
}
