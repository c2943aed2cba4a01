package unnamed;

/** A sound waiting in {@link SoundManager} for a free player. */
final class SoundRequest
{
  SoundSource source;
  int loopCount;
  int attempts;

  /**
   * Fields start at null and 0.
   */
  SoundRequest(SoundManager manager)
  {
  }
}
