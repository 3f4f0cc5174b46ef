package app.cache;

import com.dorrefen.bk.model.IDatabase;

/**
 * Specialization of a cache for name based objects.
 */
public class NameArrayCache extends DatabaseValueCache {

    /**
     * Loads a value associated with zero or more names from the {@link IDatabase}.
     */
    public static abstract class NameArrayLoader implements ValueLoader {
        /**
         * This static hook lets the enclosing cache set the private names without a public setter.
         */
        static void assignNames(NameArrayLoader loader, String[] names) {
            loader.storeNames(names);
        }

        private String[] names;

        private void storeNames(String[] names) {
            // The array reference is kept, so caller changes to it show up in the next load.
            this.names = names;
        }

        @Override
        public Object load(IDatabase database) {
            return loadValue(database, names);
        }

        public abstract Object loadValue(IDatabase database, final String[] names);
    }

    private final NameArrayLoader loader;

    public NameArrayCache(NameArrayLoader loader) {
        super(loader);
        this.loader = loader;
    }

    /**
     * Sets an array of names for which to reference into the {@link IDatabase} in order to obtain a value.
     *
     * @param database where to search
     * @param names    to gain access into the database
     */
    public void setNames(IDatabase database, String[] names) {
        setDatabase(database);
        // Names are stored before invalidate so the forced reload uses them. A database version of
        // -1 suppresses that reload.
        NameArrayLoader.assignNames(this.loader, names);
        invalidate();
    }
}
