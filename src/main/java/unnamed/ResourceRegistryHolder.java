/*
 * Holds the single ResourceRegistry, built when getInstance first touches this class.
 */
package unnamed;

final class ResourceRegistryHolder {
    public static final ResourceRegistry INSTANCE = new ResourceRegistry();

    private ResourceRegistryHolder() {
    }
}
