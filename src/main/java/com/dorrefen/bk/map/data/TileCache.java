package com.dorrefen.bk.map.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The map tiles created so far, by key ("x_y"). Iterating walks a copy, so tiles may be added
 * meanwhile.
 */
public class TileCache implements Iterable<MapTile> {
    private final Map<String, MapTile> tiles = new LinkedHashMap<>();

    public synchronized boolean contains(String key) {
        return tiles.containsKey(key);
    }

    public synchronized void add(MapTile tile) {
        tiles.put(tile.getKey(), tile);
    }

    public synchronized MapTile get(String key) {
        return tiles.get(key);
    }

    @Override
    public synchronized Iterator<MapTile> iterator() {
        return new ArrayList<>(tiles.values()).iterator();
    }
}
