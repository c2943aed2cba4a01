package com.drarolix.AwBG;

////////////////////////////////////////////////////////////////////////////////
// Util
// This is the Utility class
////////////////////////////////////////////////////////////////////////////////
public final class Util 
{
    public static boolean debug;
    public static final int depth;
    public static final int boardSize;
    // Static Constructor: the debug flag comes from comparing the string below
    // with "true"; the dependent values are derived from it.
    static
    {
        int wDebugMode = 3;
    	String w = "false";
    	if (w.equals("true")) 
        {
    		debug = true;
            wDebugMode++;
    	} 
        else 
        {
    		debug = false;
    	}
        depth = wDebugMode;
        int size = 8;
        if (debug)
            size = 9;
        boardSize = size;
    }

    public static final int abs(int a)
    {
        if(a > 0)
            return a;
        else
            return -a;
    }
    public static boolean soundOn = true;
    public static boolean musicOn = true;
}
