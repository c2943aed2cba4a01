/*
 * Sixteen mutable static positions: x0 to x7 run from 24 to 143 and y0 to y7 from 35 to 154, each
 * 17 apart.
 */
package com.drarolix.AwBG;

////////////////////////////////////////////////////////////////////////////////
// Coords 
////////////////////////////////////////////////////////////////////////////////
public final class Coords
{
    public static int x0 = 24;
    public static int x1 = 41;
    public static int x2 = 58;
    public static int x3 = 75;
    public static int x4 = 92;
    public static int x5 = 109;
    public static int x6 = 126;
    public static int x7 = 143;
    public static int y7 = 154;
    public static int y6 = 137;
    public static int y5 = 120;
    public static int y4 = 103;
    public static int y3 = 86;
    public static int y2 = 69;
    public static int y1 = 52;
    public static int y0 = 35;
}
