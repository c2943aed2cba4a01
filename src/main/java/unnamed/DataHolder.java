/*
 * Holds the frame time GameMidlet saves while paused, plus a record.
 */
package unnamed;

public final class DataHolder
{
  private DataRecord record = new DataRecord();
  public IntHolder frameTime = new IntHolder();
}
