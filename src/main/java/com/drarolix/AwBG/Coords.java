package com.drarolix.AwBG;

////////////////////////////////////////////////////////////////////////////////
// Coords 
////////////////////////////////////////////////////////////////////////////////
public final class Coords
{
    public static int coord0 = 24;
    public static int coord1 = 41;
    public static int coord2 = 58;
    public static int coord3 = 75;
    public static int coord4 = 92;
    public static int coord5 = 109;
    public static int coord6 = 126;
    public static int coord7 = 143;
    public static int coord8 = 154;
    public static int coord9 = 137;
    public static int coord10 = 120;
    public static int coord11 = 103;
    public static int coord12 = 86;
    public static int coord13 = 69;
    public static int coord14 = 52;
    public static int coord15 = 35;
}
