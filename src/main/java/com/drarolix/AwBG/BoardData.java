/*
 * Holds a board as a flat byte array, with its length in size and a dirty flag that the serialised
 * constructor sets; toString prints the flag, a colon, then every value separated by commas, so
 * size must be at least one.
 */
package com.drarolix.AwBG;

////////////////////////////////////////////////////////////////////////////////
// BoardData
////////////////////////////////////////////////////////////////////////////////
public class BoardData 
{
    public BoardData()
    {

    }

    public BoardData(int _size)
    {
        data = new byte[_size];
        size = _size;
    }
    
    public BoardData(int unused, byte[] serialisedBoard)
    {
        data = new byte[64];
        // serialisedBoard must hold at least 64 bytes, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(serialisedBoard, 0, data, 0, 64);
        size = 64;
        dirty = true;
    }

    public int getSize()
    {
        return size;
    }

    public String toString() 
    {
        StringBuffer sb = new StringBuffer();
        sb.append(dirty + ":");
        for (int i = 0; i < size-1; i++) 
        {
            sb.append(data[i] + ",");
        }
        sb.append(data[size - 1] + "");
        return sb.toString();
    }

    int size;
    public byte[] data;
    boolean dirty = false;

}
