package app.cache;

import com.dorrefen.bk.model.IDatabase;

/**
 * Specialization of a cache for {@code id} based objects.
 */
public class IdArrayCache extends DatabaseValueCache {

    /**
     * Loads a value associated with zero or more ids from the {@link IDatabase}.
     */
    public static abstract class IdArrayLoader implements ValueLoader {
        /**
         * This static hook lets the enclosing cache set the private ids without exposing a public
         * setter.
         */
        static void assignIds(IdArrayLoader loader, int[] ids) {
            loader.storeIds(ids);
        }

        private int[] ids;

        private void storeIds(int[] ids) {
            // The array reference is kept as is, so later changes to it by the caller show up in
            // the next load.
            this.ids = ids;
        }

        @Override
        public Object load(IDatabase database) {
            return loadValue(database, ids);
        }

        public abstract Object loadValue(IDatabase database, final int[] ids);
    }

    private final IdArrayLoader loader;

    public IdArrayCache(IdArrayLoader loader) {
        super(loader);
        this.loader = loader;
    }

    /**
     * Sets a single {@code id} for which to reference into the {@link IDatabase} in order to obtain a value.
     *
     * @see #setIds(IDatabase, int[])
     */
    public void setId(IDatabase database, int id) {
        // A single id is passed to the loader as a one-element array.
        setIds(database, new int[]{id});
    }

    /**
     * Sets an array of {@code id}s for which to reference into the {@link IDatabase} in order to obtain a value.
     *
     * @param database where to search
     * @param ids the ids passed to the loader
     */
    public void setIds(IDatabase database, int[] ids) {
        setDatabase(database);
        // Ids must be stored before invalidate so that the forced reload sees the new ids.
        IdArrayLoader.assignIds(this.loader, ids);
        invalidate();
    }
}
