package cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache of parsed (spanned) texts keyed by their raw text. Holds at most maxSize entries; the least recently used one goes first.
 */
public class SpannedCache extends LinkedHashMap<Object, Object> {

    private final int maxSize;

    public SpannedCache(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        return size() > maxSize;
    }
}
