/*
 * Records the wall-clock time of each load call; the stamp stays at -1 until the first one.
 */
package app.base;

/**
 * A component that is loaded once and can be loaded again; it remembers when it was last loaded.
 */
public abstract class BaseComponent {

    private long loadedAt = -1;

    protected void load() {
        loadedAt = System.currentTimeMillis();
    }
}
