package com.drarolix.AwBG;

////////////////////////////////////////////////////////////////////////////////
// Util
// This is the Utility class
////////////////////////////////////////////////////////////////////////////////
public final class Util 
{
    public static boolean debug;
    public static final int gameCount;
    public static final int achievementCount;
    // Static Constructor: the debug flag comes from comparing the string below
    // with "true"; the dependent values are derived from it.
    static
    {
        int games = 3;
    	// With the string as shown, debug is false, gameCount is 3 and achievementCount is 8.
    	// Debug adds one to each.
    	String w = "false";
    	if (w.equals("true")) 
        {
    		debug = true;
            games++;
    	} 
        else 
        {
    		debug = false;
    	}
        gameCount = games;
        int size = 8;
        if (debug)
            size = 9;
        achievementCount = size;
    }

    public static final int abs(int a)
    {
        // abs(Integer.MIN_VALUE) stays negative because -a overflows.
        if(a > 0)
            return a;
        else
            return -a;
    }
    public static boolean timeLimitOn = true;
    public static boolean animationOn = true;
}
