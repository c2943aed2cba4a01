package unnamed;

/**
 * A queued pointer event captured by {@link GameCanvas}: its type and the
 * coordinates relative to the renderer origin at the time of the event.
 */
final class PointerEvent {

  /** Type of event (press, move/drag, or release). */
  Flags type;
  /** X coordinate where the event occurred. */
  int x;
  /** Y coordinate where the event occurred. */
  int y;

  /**
   * The canvas argument is not stored; the caller fills in the fields.
   */
  PointerEvent(GameCanvas canvas) {
  }
}
