package unnamed;

/** What {@link GameMidlet} hands to processState when the game starts. */
public final class GameState
{
}
