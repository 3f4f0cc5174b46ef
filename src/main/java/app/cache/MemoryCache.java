/*
 * Size-bounded map that evicts the least recently accessed entry once a put pushes it past
 * maxSize.
 */
package app.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory cache of formatted texts keyed by entry id. Holds at most maxSize entries; the least recently used one goes first.
 */
public class MemoryCache extends LinkedHashMap<Object, Object> {

    private final int maxSize;

    public MemoryCache(int maxSize) {
        // True selects access order, so get moves an entry to the end: with maxSize 2, put a, put
        // b, get a, put c evicts b.
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        return size() > maxSize;
    }
}
