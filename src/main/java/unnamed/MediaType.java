package unnamed;

/** Audio format of a sound resource; its text is the content type for Manager.createPlayer. */
public final class MediaType
{
  /**
   * The constructor is private, so these four are the only instances, and == identifies a format.
   */
  public static final MediaType WAVE = new MediaType("audio/x-wav");
  public static final MediaType AU = new MediaType("audio/basic");
  public static final MediaType MPEG = new MediaType("audio/mpeg");
  public static final MediaType MIDI = new MediaType("audio/midi");

  private final String contentType;

  private MediaType(String contentType)
  {
    this.contentType = contentType;
  }

  public final String toString()
  {
    return this.contentType;
  }
}
