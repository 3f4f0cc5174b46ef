/*
 * Holds the castles that fall on one political map tile and renders them into the tile's bitmap.
 * Callers add castles or replace the list, set the state and call resolve. resolve erases and
 * repaints the whole bitmap from the entries each time. Colours come from the session's owner
 * cache, or a fixed colour when there is no session.
 */
package app.habitat;

import android.graphics.Bitmap;

import com.dorrefen.bk.model.BkSession;

import habitat.MapColors;

import java.util.ArrayList;
import java.util.List;

import map.PoliticalMapTile;
import tiles.OwnerCache;
import tiles.TileHabitat;

/**
 * A political map tile with its castles and the bitmap drawn from them. State 10: not loaded,
 * 12: loading, 11: loaded.
 */
public class HabitatTile extends PoliticalMapTile {

    public static final int STATE_NOT_LOADED = 10;
    public static final int STATE_LOADED = 11;

    public Bitmap bitmap;
    /**
     * Starts as not loaded and changes only through the setter; the collection redraws a tile only
     * in the loaded state.
     */
    private int state = STATE_NOT_LOADED;
    private List<TileHabitat> entries = new ArrayList<TileHabitat>();

    public HabitatTile() {
    }

    public HabitatTile(int x, int y) {
        super(x, y);
    }

    public void add(TileHabitat habitat) {
        entries.add(habitat);
    }

    public List<TileHabitat> getEntries() {
        return entries;
    }

    /** A null list empties the tile. */
    public void setEntries(List<TileHabitat> entries) {
        this.entries = entries != null ? entries : new ArrayList<TileHabitat>();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Draws the tile's castles into its bitmap, one dot per castle in its owner's colour; the
     * detail level is the dot size in pixels.
     */
    public void resolve(BkSession session, int detailLevel) {
        Bitmap b = bitmap;
        if (b == null) {
            // The bitmap is created on the first resolve and reused afterwards, so later calls
            // repaint it in place.
            b = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.RGB_565);
        }
        b.eraseColor(MapColors.TILE_BACKGROUND);
        OwnerCache owners = session != null ? session.getOwnerCache() : null;
        // Detail levels below 1 still draw a single pixel.
        int dot = Math.max(1, detailLevel);
        for (TileHabitat h : entries) {
            // Map coordinates become tile-local by subtracting the tile origin x * SIZE, so a
            // castle at mapX = x * SIZE + 5 lands in column 5.
            int px = h.mapX - x * SIZE;
            int py = h.mapY - y * SIZE;
            int color = owners != null ? owners.getColor(h) : MapColors.OTHER;
            for (int dx = 0; dx < dot; dx++) {
                for (int dy = 0; dy < dot; dy++) {
                    int bx = px + dx;
                    int by = py + dy;
                    // Pixels past the tile edge are clipped, so with dot 3 a castle in column SIZE
                    // - 1 draws only one column.
                    if (bx >= 0 && by >= 0 && bx < SIZE && by < SIZE) {
                        b.setPixel(bx, by, color);
                    }
                }
            }
        }
        // Assigned last, so a new bitmap reaches the field only once it is fully drawn.
        bitmap = b;
    }
}
