package unnamed;

/** A drawing surface: the canvas's back buffer, or a picture loaded from the bundle. */
public final class Screen
{
  public ImageData image;
  public int width;
  public int height;

  /**
   * Leaves image null and the size 0 until load succeeds.
   */
  public Screen()
  {
  }

  public Screen(int width, int height)
  {
    this.image = new ImageData(width, height);
    this.width = width;
    this.height = height;
  }

  /** Reads an encoded image (PNG). */
  public final Loader load(byte[] data)
  {
    // Image.createImage throws IllegalArgumentException for bytes it cannot decode. The previous
    // image, width and height are then kept.
    try
    {
      this.image = ImageData.fromBytes(data, 0, data.length);
    }
    catch (IllegalArgumentException ex)
    {
      return Loader.FAILED;
    }
    this.width = this.image.image.getWidth();
    this.height = this.image.image.getHeight();
    return Loader.OK;
  }

  public final int getWidth()
  {
    return this.width;
  }

  public final int getHeight()
  {
    return this.height;
  }

  public final ImageData getSurface()
  {
    return this.image;
  }
}
