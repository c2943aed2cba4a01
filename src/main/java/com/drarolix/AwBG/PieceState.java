package com.drarolix.AwBG;

////////////////////////////////////////////////////////////////////////////////
// PieceState
// This is a definition of a piece on the board
////////////////////////////////////////////////////////////////////////////////
final class PieceState
{
    /**
     * The fields have no accessors and start at zero and false.
     */
    public short flipTime;
    public byte kind;
    public byte targetSide;
    public byte shownSide;
    public boolean active;
}
