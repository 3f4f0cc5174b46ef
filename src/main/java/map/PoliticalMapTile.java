/*
 * Value object for one tile's integer coordinates, with a string key built from them.
 */
package map;

import java.util.Locale;

/**
 * A square of the political map, addressed by its tile coordinates; its key is "x_y".
 */
public class PoliticalMapTile {

    /** Width and height of a tile in map fields, which is also its bitmap size in pixels. */
    public static final int SIZE = 64;

    protected int x;
    protected int y;

    public PoliticalMapTile() {
    }

    public PoliticalMapTile(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getKey() {
        // Locale.ENGLISH keeps the digits ASCII on every device locale; for x = 3 and y = -2 the
        // key is "3_-2".
        return String.format(Locale.ENGLISH, "%d_%d", x, y);
    }
}
