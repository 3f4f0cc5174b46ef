package app.cache;

import com.dorrefen.bk.model.IDatabase;

/**
 * Performs the lazy evaluation and caching of a value based on some input from the {@link IDatabase} with help from a
 * {@link ValueLoader} that provides the self-contained access to the database.
 */
public abstract class DatabaseValueCache {

    /**
     * Gains access to the {@link IDatabase} and translates its value into a result.
     */
    protected interface ValueLoader {
        /**
         * The class whose key in the {@link IDatabase} decides when the value is loaded again.
         */
        Class getValueType();

        /**
         * Obtains a value from the database to be cached.
         *
         * @param database the source of the underlying data
         * @return the value to be cached
         */
        Object load(IDatabase database);
    }

    private final ValueLoader loader;

    private IDatabase database;

    private int cachedKey = -1;

    private Object value;

    public DatabaseValueCache(ValueLoader loader) {
        this.loader = loader;
    }

    /**
     * Get a cached value from the database.
     *
     * @return the result produced by the loader
     */
    public Object getValue() {
        // Without a database the key is -2. A version of -1 from the database is treated like
        // having none.
        int key = database != null ? database.getVersion(loader.getValueType()) : -2;
        // This branch loads with null only while nothing is cached. Once a value exists, a -1
        // version keeps it unchanged.
        if (value == null && (key == -2 || key == -1)) {
            value = loader.load(null);
        } else if (cachedKey != key && key != -1) {
            // A key of -1 never triggers a reload from the database.
            cachedKey = key;
            // This also runs with a null database when the key is -2 and the last load was not at
            // -2.
            value = loader.load(database);
        }
        return value;
    }

    protected void invalidate() {
        // The next getValue reloads unless the database version is itself -1.
        cachedKey = -1;
    }

    protected void setDatabase(IDatabase database) {
        // Swapping the database leaves cachedKey alone, so a reload follows only if the new
        // version differs.
        if (this.database != database) {
            this.database = database;
        }
    }
}
