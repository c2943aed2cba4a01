/*
 * A mutable x and y pair; Rect uses it for both position and size.
 */
package unnamed;

public final class Point
{
  public int x = 0;
  public int y = 0;
}
