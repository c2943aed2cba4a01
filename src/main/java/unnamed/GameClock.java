/*
 * Random and clock helpers; the clock counts time from a fixed epoch set in the static block.
 */
package unnamed;

import java.util.Date;
import java.util.Random;

public final class GameClock
  extends StringUtils
{
  private static Random PRNG = null;
  private static long epoch;
  
  public static int randomInt(int bound)
  {
    if (PRNG == null) {
      PRNG = new Random();
    }
    if (bound == 0) {
      return 0;
    }
    // A bound of 0 returns early, so there is no division by zero. Math.abs turns a negative
    // remainder into a result from 0 to |bound|-1.
    return Math.abs(PRNG.nextInt() % bound);
  }
  
  public static int getTimeCentis()
  {
    // Masking to 31 bits keeps the cast int non-negative. For example, 12345 ms elapsed gives
    // 1234.
    long elapsed = (System.currentTimeMillis() - epoch) / 10L & 0x7FFFFFFFL;
    return (int)elapsed;
  }
  
  public static int getElapsedSeconds()
  {
    long elapsed = (System.currentTimeMillis() - epoch) / 1000L & 0x7FFFFFFFL;
    return (int)elapsed;
  }
  
  public static long getEpoch()
  {
    return epoch;
  }
  
  static
  {
    // 2008-01-01 00:00 UTC
    epoch = new Date(1199145600000L).getTime();
  }
}
