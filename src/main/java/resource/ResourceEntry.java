/*
 * Keeps a single string in a static volatile field, so the latest value passed to store replaces
 * any earlier one.
 */
package resource;

/**
 * Holds the last push registration id handed out by the push provider, for the process's life.
 */
public final class ResourceEntry {

    private static volatile String storedId;

    private ResourceEntry() {
    }

    public static void store(String id) {
        storedId = id;
    }
}
