/*
 * A rectangle stored as a position Point and a size Point. toString for (1,2,3,4) gives
 * x:1,y:2w:3h:4, with no comma before w.
 */
package unnamed;

public final class Rect
{
  public Point position = new Point();
  public Point size = new Point();
  
  public Rect() {}
  
  public Rect(int x, int y, int width, int height)
  {
    this.position.x = x;
    this.position.y = y;
    this.size.x = width;
    this.size.y = height;
  }
  
  public final String toString()
  {
    return "x:" + this.position.x + 
      ",y:" + this.position.y + 
      "w:" + this.size.x + 
      "h:" + this.size.y;
  }
}
