package cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache of (formatted, original) text pairs keyed by entry. Holds at most maxSize entries; the least recently used one goes first.
 */
public class PairCache extends LinkedHashMap<Object, Object> {

    private final int maxSize;

    public PairCache(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        return size() > maxSize;
    }
}
