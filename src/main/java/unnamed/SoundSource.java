package unnamed;

/**
 * Source of audio data for the sound system. Implementations (e.g.
 * {@link MediaLoader}) identify a sound by id and expose its format, raw
 * bytes and size to {@link SoundManager} for playback.
 */
public abstract class SoundSource {

  /**
   * Detects the format of the resource identified by {@code id}.
   *
   * @param id resource identifier
   * @return result of the detection
   */
  public abstract Loader detectFormat(int id);

  /** Format detected by {@link #detectFormat(int)}. */
  public abstract MediaType getFormat();

  /** Raw audio bytes suitable for creating a player. */
  public abstract byte[] getData();

  /** Size value recorded for the audio data; also used to identify the sound. */
  public abstract int getSize();
}
