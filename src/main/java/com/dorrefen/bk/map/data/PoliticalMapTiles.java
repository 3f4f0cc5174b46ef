/*
 * putMapTile replaces any tile with the same key. update redraws only tiles with status 11, and
 * ConcurrentHashMap iteration tolerates tiles being added at the same time.
 */
package com.dorrefen.bk.map.data;

import com.dorrefen.bk.model.BkSession;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tiles of the political map by key ("x_y"); filled by the loader thread and read by the UI.
 */
public class PoliticalMapTiles extends ConcurrentHashMap<String, PoliticalMapTile> {

    public void putMapTile(PoliticalMapTile tile) {
        put(tile.getKey(), tile);
    }

    /** Redraws every loaded tile. */
    public void update(BkSession session, Collection<Integer> highlighted) {
        for (PoliticalMapTile tile : values()) {
            if (tile.getStatus() == 11) {
                tile.updateBitmap(session, highlighted);
            }
        }
    }
}
