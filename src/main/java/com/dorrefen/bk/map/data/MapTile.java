package com.dorrefen.bk.map.data;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A 64 x 64 field tile of the game map with the habitats on it and its bitmap, one dot per
 * habitat. State 10 is not loaded, 12 queued, 11 loaded.
 */
public class MapTile {
    public static final int SIZE = 64;

    public Bitmap bitmap;
    private final int tileX;
    private final int tileY;
    private int state = 10;
    private final List<PmapHabitat> habitats = new ArrayList<>();

    public MapTile() {
        this(0, 0);
    }

    public MapTile(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
    }

    public String getKey() {
        return String.format(Locale.ENGLISH, "%d_%d", tileX, tileY);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Redraws the tile, habitats of the given alliances in the allied colour. */
    public synchronized void updateRelations(Object model, Set<Integer> allianceIds) {
        if (habitats.isEmpty() && bitmap == null) {
            return;
        }
        Bitmap b = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        b.eraseColor(MapColors.BLANK_TILE_COLOR);
        for (PmapHabitat h : habitats) {
            int px = h.mapX - tileX * SIZE;
            int py = h.mapY - tileY * SIZE;
            if (px >= 0 && py >= 0 && px < SIZE && py < SIZE) {
                boolean allied = allianceIds != null && allianceIds.contains(h.allianceId);
                b.setPixel(px, py, MapColors.habitatColor(h, false, allied));
            }
        }
        bitmap = b;
    }
}
