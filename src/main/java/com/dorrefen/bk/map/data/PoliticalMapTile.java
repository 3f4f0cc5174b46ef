package com.dorrefen.bk.map.data;

import android.graphics.Bitmap;

import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A 64 x 64 field square of the political map: the habitats on it and the bitmap drawn from them,
 * one pixel per field. Status 10 is not loaded, 12 queued, 11 loaded.
 */
public class PoliticalMapTile {
    public static final int SIZE = 64;

    public Bitmap bitmap;
    private int x;
    private int y;
    private int status = 10;
    private List<PmapHabitat> habitats = new ArrayList<>();

    public PoliticalMapTile() {
    }

    public PoliticalMapTile(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public String getKey() {
        return x + "_" + y;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void addHabitat(PmapHabitat habitat) {
        habitats.add(habitat);
    }

    public List<PmapHabitat> getHabitats() {
        return habitats;
    }

    public void setHabitats(List<PmapHabitat> habitats) {
        this.habitats = habitats != null ? habitats : new ArrayList<PmapHabitat>();
    }

    /**
     * Redraws the bitmap: one dot per habitat, highlighted habitats and those of the session player's
     * alliance in their own colours.
     */
    public void updateBitmap(BkSession session, Collection<Integer> highlighted) {
        Player player = session.player;
        Bitmap b = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        b.eraseColor(MapColors.BLANK_TILE_COLOR);
        for (PmapHabitat h : habitats) {
            int px = h.mapX - x * SIZE;
            int py = h.mapY - y * SIZE;
            if (px >= 0 && py >= 0 && px < SIZE && py < SIZE) {
                boolean marked = highlighted != null && highlighted.contains(h.id);
                boolean allied = player != null && player.hasAlliance() && h.allianceId == player.getAllianceId();
                b.setPixel(px, py, MapColors.habitatColor(h, marked, allied));
            }
        }
        bitmap = b;
    }
}
