package unnamed;

/**
 * Result code of the platform layer's and the game's calls. One success value
 * goes by several names; failures carry a negative {@link #code}.
 */
public final class Loader
{
  public static final Loader OK = new Loader(0);
  /**
   * These names are the same object as OK, so == on any of them matches.
   */
  public static final Loader SUCCESS = OK;
  public static final Loader DONE = OK;
  public static final Loader DEFAULT = OK;
  public static final Loader instance = OK;
  public static final Loader FAILED = new Loader(-1);
  public static final Loader FAILURE = new Loader(-2);
  public static final Loader ERROR = new Loader(-3);
  public static final Loader NOT_FOUND = new Loader(-4);
  public static final Loader HANDLED = new Loader(1);
  public static final Loader UNHANDLED = new Loader(2);
  public static final Loader NONE = new Loader(3);
  public static final Loader INVALIDATE = new Loader(4);
  public static final Loader INCOMPLETE = new Loader(5);
  public static final Loader CONTINUE = new Loader(6);
  public static final Loader IGNORED = new Loader(7);

  /** The number reported in the error alert. */
  public final int code;

  private Loader(int code)
  {
    this.code = code;
  }

  public final boolean failed()
  {
    // Only negative codes fail. HANDLED, NONE and the other positive codes are not failures.
    return this.code < 0;
  }
}
