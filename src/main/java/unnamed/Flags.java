/*
 * A fixed set of flag values, all built in the static block. NONE, FIRST and SECOND expose the
 * values 0, 1 and 2, and toString prints the value in decimal.
 */
package unnamed;

public final class Flags
{
	private int value;
	public static final Flags NONE;
	public static final Flags FIRST;
	public static final Flags SECOND;
	
  private Flags(int value){this.value = value;}
  
  public final String toString(){return "" + this.value;}
  
  static
  {
    NONE = new Flags(0);
    FIRST = new Flags(1);
    SECOND = new Flags(2);
    new Flags(4);
    new Flags(8);
    new Flags(16);
    new Flags(18);
    new Flags(32);
    new Flags(64);
  }
}
