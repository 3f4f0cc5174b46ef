/*
 * Registry of map tiles keyed by tile key, kept in insertion order, with every map access
 * synchronized. loadTiles and iteration work on a copied list. Tiles can therefore be redrawn or
 * walked without holding the lock, and concurrent adds do not disturb them.
 */
package app.habitat;

import com.dorrefen.bk.model.BkSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import map.PoliticalMapTile;

/**
 * The political map tiles known to the session, by key "x_y".
 */
public class PoliticalMapTileCollection implements Iterable<PoliticalMapTile> {

    private final Map<String, HabitatTile> tiles = new LinkedHashMap<String, HabitatTile>();

    public synchronized void add(HabitatTile tile) {
        // A tile with the same key replaces the earlier one.
        tiles.put(tile.getKey(), tile);
    }

    public synchronized HabitatTile get(String key) {
        return tiles.get(key);
    }

    public synchronized boolean contains(String key) {
        return tiles.containsKey(key);
    }

    public synchronized int size() {
        return tiles.size();
    }

    public synchronized void clear() {
        tiles.clear();
    }

    public synchronized void removeAll(Collection<? extends PoliticalMapTile> remove) {
        // Removal goes by key, so any tile with a matching key is dropped, not only the same
        // object.
        for (PoliticalMapTile tile : remove) {
            tiles.remove(tile.getKey());
        }
    }

    /** Draws every loaded tile again, e.g. after a relation or the detail level changed. */
    public void loadTiles(BkSession session, int detailLevel) {
        // resolve runs outside the lock, so drawing does not block other threads using the
        // collection.
        for (HabitatTile tile : snapshot()) {
            if (tile.getState() == HabitatTile.STATE_LOADED) {
                tile.resolve(session, detailLevel);
            }
        }
    }

    private synchronized ArrayList<HabitatTile> snapshot() {
        return new ArrayList<HabitatTile>(tiles.values());
    }

    @Override
    public Iterator<PoliticalMapTile> iterator() {
        // The second copy widens the element type; removing through this iterator leaves the map
        // unchanged.
        return new ArrayList<PoliticalMapTile>(snapshot()).iterator();
    }
}
