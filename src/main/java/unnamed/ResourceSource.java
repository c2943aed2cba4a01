package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * A resource bundle in the MIDlet jar, laid out as a Palm resource database:
 * a 78-byte header whose bytes 76-77 hold the count, then one 10-byte entry
 * per resource (type[4], id[2], offset[4]); a resource runs to the next
 * entry's offset or to the end. The strings of the other languages stand
 * under their id plus {@link #LANGUAGE_STEP} times the language's place in
 * {@link #LANGUAGES}.
 */
public final class ResourceSource
{
  /**
   * Order must match BundleGenerator.LANGUAGE_FILES: place i selects strings at id + 10000 * i.
   */
  static final int[] LANGUAGES = { 1033, 1036, 1040, 1031, 1034 };
  static final int LANGUAGE_STEP = 10000;

  private Hashtable resources = new Hashtable();
  private int languageOffset = 0;

  public ResourceSource(String path)
  {
    byte[] bundle;
    try
    {
      // through this class: its loader sees the jar in the phone and in a test
      InputStream input = ResourceSource.class.getResourceAsStream(path);
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] chunk = new byte[4096];
      int read;
      // A path not in the jar gives a null stream, and the NullPointerException from read is not
      // caught here.
      while ((read = input.read(chunk)) != -1)
      {
        buffer.write(chunk, 0, read);
      }
      input.close();
      bundle = buffer.toByteArray();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
      // After a read failure no resources are loaded, so every find returns null.
      return;
    }
    int count = readInt(bundle, 76, 2);
    for (int i = 0; i < count; i++)
    {
      int entry = 78 + i * 10;
      int start = readInt(bundle, entry + 6, 4);
      // entry + 16 is the offset field of the next entry. The last resource runs to the end of the
      // bundle.
      int end = i + 1 < count ? readInt(bundle, entry + 16, 4) : bundle.length;
      byte[] data = new byte[end - start];
      System.arraycopy(bundle, start, data, 0, data.length);
      // The four type bytes must decode to the same text as the type given to find. A repeated
      // type and id replaces the earlier resource.
      this.resources.put(new ResourceKey(new String(bundle, entry, 4), readInt(bundle, entry + 4, 2)), new MediaData(data));
    }
  }

  private static int readInt(byte[] data, int offset, int length)
  {
    int value = 0;
    for (int i = 0; i < length; i++)
    {
      // Big-endian. A 4-byte value with its top bit set comes out negative.
      value = (value << 8) | (data[offset + i] & 255);
    }
    return value;
  }

  /** The resource of that type and id, or null. */
  public final MediaData find(String type, int id)
  {
    return (MediaData)this.resources.get(new ResourceKey(type, id));
  }

  /** The string of the chosen language, or null where it has none. */
  public final MediaData findByKey(int key)
  {
    // A string missing in the chosen language gives null; there is no fallback to the first
    // language.
    return find("aSTR", key + this.languageOffset);
  }

  public final void refresh(int languageId, int state)
  {
    // An id not in LANGUAGES keeps offset 0, the first language.
    this.languageOffset = 0;
    for (int i = 0; i < LANGUAGES.length; i++)
    {
      if (LANGUAGES[i] == languageId)
      {
        this.languageOffset = i * LANGUAGE_STEP;
      }
    }
  }
}
