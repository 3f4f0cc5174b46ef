/*
 * Wraps one habitat grid for a map block. load asks the source to build the grid from the database
 * and habitat ids and keeps the result. get hands back the latest grid.
 */
package app.loader;

import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.habitat.PublicHabitat;

/**
 * Holds the habitat grid of a map block, built by its source from the block's habitat ids.
 */
public class BlockLoader {

    /** Builds the grid of a block. */
    public interface Source {
        Class getValueClass();

        PublicHabitat[][] loadHabitats(IDatabase database, int[] habitatIds);
    }

    private final Source source;
    /**
     * volatile, so a grid stored by load on one thread is seen by get on another without locking.
     */
    private volatile PublicHabitat[][] value;

    public BlockLoader(Source source) {
        this.source = source;
    }

    public void load(IDatabase database, int[] habitatIds) {
        // Each call replaces the previous grid; a source that returns null makes get return null
        // again.
        value = source.loadHabitats(database, habitatIds);
    }

    /** The grid last loaded, or null before the first load. */
    public Object get() {
        return value;
    }
}
