/*
 * Wraps a Loader: update runs it against the database with the given ids and keeps the result, and
 * get returns that result until the next update.
 */
package lookup;

import com.dorrefen.bk.model.IDatabase;

/**
 * Holds an object looked up in the database by ids; {@link #update} looks it up again.
 */
public class DatabaseLookup {

    /** Finds the object for the ids. */
    public interface Loader {
        Class getType();

        Object load(IDatabase database, int[] ids);
    }

    private final Loader loader;
    /**
     * Volatile, so a value stored by update on one thread is seen by get on another.
     */
    private volatile Object value;

    public DatabaseLookup(Loader loader) {
        this.loader = loader;
    }

    public void update(IDatabase database, int... ids) {
        value = loader.load(database, ids);
    }

    /** The object last looked up, or null. */
    public Object get() {
        return value;
    }
}
