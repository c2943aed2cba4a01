package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

/** Holds an lcdui image: a mutable surface, or one decoded from bytes. */
public final class ImageData
{
  public Image image;

  /**
   * A blank image that can be drawn on.
   */
  public ImageData(int width, int height)
  {
    this.image = Image.createImage(width, height);
  }

  private ImageData(Image image)
  {
    this.image = image;
  }

  public static ImageData fromBytes(byte[] data, int offset, int length)
  {
    return new ImageData(Image.createImage(data, offset, length));
  }

  /** Image bytes whose size was not recorded, handed on as Latin-1 text. */
  public static ImageData fromString(String text) throws UnsupportedEncodingException
  {
    // Latin-1 maps chars 0-255 one-to-one onto bytes, so the original image bytes come back.
    byte[] data = text.getBytes("ISO-8859-1");
    return fromBytes(data, 0, data.length);
  }

  public final Image getImage()
  {
    return this.image;
  }
}
