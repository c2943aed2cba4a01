package unnamed;

/** Cache key of {@link ResourceRegistry}: a four-letter type and a key. */
final class ResourceKey
{
  private final String type;
  private final int key;

  ResourceKey(String type, int key)
  {
    this.type = type;
    this.key = key;
  }

  /**
   * Type and key are both compared, so a key built for a lookup matches the stored one. The type
   * must not be null.
   */
  public final boolean equals(Object other)
  {
    return other instanceof ResourceKey && ((ResourceKey)other).key == this.key
      && ((ResourceKey)other).type.equals(this.type);
  }

  public final int hashCode()
  {
    return this.type.hashCode() * 31 + this.key;
  }
}
