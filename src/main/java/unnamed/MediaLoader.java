package unnamed;

/**
 * A {@link SoundSource} that loads audio resources by probing known resource
 * types (WAVE, AU, MPEG, MIDI) in order from {@link ResourceRegistry}.
 */
public final class MediaLoader extends SoundSource {

  /** Media blob found in the registry. */
  private MediaData data;
  /** Resolved media type (WAVE/AU/MPEG/MIDI). */
  private MediaType format;

  /**
   * Probes the registry for the given identifier across known audio types
   * in order and records the first match. Fails with
   * {@link Loader#NOT_FOUND} if none exist.
   */
  public final Loader detectFormat(int id) {
    ResourceRegistry registry = ResourceRegistry.getInstance();
    // The probe order decides which format wins when an id exists under several tags. AU is padded
    // to four characters like the other tags.
    data = registry.find("WAVE", id);
    if (data != null) {
      format = MediaType.WAVE;
    } else {
      data = registry.find("AU\0\0", id);
      if (data != null) {
        format = MediaType.AU;
      } else {
        data = registry.find("MPEG", id);
        if (data != null) {
          format = MediaType.MPEG;
        } else {
          data = registry.find("MIDI", id);
          if (data == null) {
            // data is left null here, while format keeps any earlier value.
            return Loader.NOT_FOUND;
          }
          format = MediaType.MIDI;
        }
      }
    }
    return Loader.OK;
  }

  public final byte[] getData() {
    if (data != null) {
      return data.data;
    }
    return null;
  }

  public final MediaType getFormat() {
    return format;
  }

  public final int getSize() {
    // Requires a successful detectFormat; with data null this throws NullPointerException.
    return data.size;
  }
}
