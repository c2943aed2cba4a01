/*
 * Holds a board as a two-dimensional byte grid, cells[row][column], alongside the size and dirty
 * flag inherited from BoardData; copyFrom overwrites it cell by cell and toString prints each row
 * in brackets.
 */
package com.drarolix.AwBG;

////////////////////////////////////////////////////////////////////////////////
// Board
////////////////////////////////////////////////////////////////////////////////
public final class Board extends BoardData
{
	/**
	 * Leaves cells null and rows, cols and size at zero.
	 */
	public Board()
	{
	}

	public Board(int sx, int sy)
	{
		cells = new byte[sx][sy];
		rows = sx;
		cols = sy;
		size = rows*cols;
	}
	public final void copyFrom(byte src[][])
	{
		for(int i=0;i<rows;i++)
			for(int j=0;j<cols;j++)
				cells[i][j] = src[i][j];

        dirty = true;
 	}
	public final int getSize()
	{
		return size;
	}
	private int rows;
	private int cols;
	public  byte cells[][];
	public final String toString()
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<rows;i++)
		{
			sb.append('['); 
			for(int j=0;j<cols;j++)
				sb.append(cells[i][j]+",");
			sb.append(']'); 
		}
		return sb.toString();
	}
}
