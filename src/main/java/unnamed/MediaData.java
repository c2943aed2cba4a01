package unnamed;

import java.io.UnsupportedEncodingException;

/** One resource of the bundle: its bytes and their size. */
public final class MediaData
{
  public byte[] data;
  public int size;

  public MediaData(byte[] data)
  {
    this.data = data;
    this.size = data.length;
  }

  /** The resource read as a UTF-8 string. */
  public final String getText()
  {
    try
    {
      return new String(this.data, 0, this.size, "UTF-8");
    }
    catch (UnsupportedEncodingException ex)
    {
      // Without UTF-8 support, the platform's default encoding is used instead.
      return new String(this.data, 0, this.size);
    }
  }
}
