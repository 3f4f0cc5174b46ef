package com.dorrefen.bk.map.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The habitat tiles known so far, found by map position: a tile covers tileSize x tileSize
 * fields.
 */
public class TileGrid {
    private final int tileSize;
    private final Map<Long, HabitatTile> tiles = new HashMap<>();

    public TileGrid(int tileSize) {
        this.tileSize = tileSize;
    }

    /** The tile holding the field at map position (x, y), or null. */
    public synchronized HabitatTile getTile(int x, int y) {
        return tiles.get(key(Math.floorDiv(x, tileSize), Math.floorDiv(y, tileSize)));
    }

    /** The tile dx tiles across and dy tiles down from the one holding (x, y), or null. */
    public synchronized HabitatTile getNeighbor(int x, int y, int dx, int dy) {
        return tiles.get(key(Math.floorDiv(x, tileSize) + dx, Math.floorDiv(y, tileSize) + dy));
    }

    private static long key(int tileX, int tileY) {
        return ((long) tileX << 32) | (tileY & 0xFFFFFFFFL);
    }
}
