package unnamed;

/** Record kept by {@link DataHolder}. */
final class DataRecord
{
}
