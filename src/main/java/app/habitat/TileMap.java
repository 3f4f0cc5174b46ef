/*
 * Looks up loaded castle blocks through the session database's tile index and asks the server for
 * new areas. Every call goes through the current session. With no session or database, lookups
 * answer null and loading does nothing.
 */
package app.habitat;

import android.graphics.Rect;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.engine.net.NetworkException;

/**
 * The blocks of map castles the session has loaded, looked up by map field; loading a region
 * asks the server for the castles of that area.
 */
public class TileMap {

    private final BkContext context;

    private int version;

    public TileMap(BkContext context) {
        this.context = context;
    }

    /** Marks the loaded blocks as changed (after a session update); the version counts up. */
    public synchronized void invalidate() {
        // Only the counter changes here; the blocks themselves are not touched.
        version++;
    }

    /** The block holding the field, or null if it is not loaded. */
    public HabitatBlock getBlock(int x, int y) {
        BkSession session = context.session;
        if (session == null || session.database == null) {
            return null;
        }
        // A missing index also gives null; otherwise the index is asked for the SIZE by SIZE block
        // holding the field.
        HabitatBlockCache index = session.database.getMapTileIndex();
        return index != null ? index.getBlock(x, y, HabitatBlock.SIZE, HabitatBlock.SIZE) : null;
    }

    /** The block dx, dy blocks away from the one holding the field. */
    public HabitatBlock getNeighbourBlock(int x, int y, int dx, int dy) {
        // One step is a whole block: dx = -1 looks SIZE fields to the left, which lands in the
        // adjacent block.
        return getBlock(x + dx * HabitatBlock.SIZE, y + dy * HabitatBlock.SIZE);
    }

    /** Loads the castles of the area from the server. */
    public void loadRegion(int minX, int maxX, int minY, int maxY) throws NetworkException {
        BkSession session = context.session;
        if (session != null) {
            // Rect takes left, top, right, bottom, so the bounds go in as minX, minY, maxX, maxY
            // rather than in the parameter order.
            session.requestMap(new Rect(minX, minY, maxX, maxY));
        }
    }
}
