/*
 * Keeps at most one selected alliance, player or castle id behind synchronized methods. Every
 * select clears first, so picking one kind drops the others, and every clear marks the selection
 * changed. The renderer reads the change through hasChanged.
 */
package habitat;

import android.graphics.Point;

import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;

/**
 * What is highlighted on the map: one alliance, player or castle (and the castle's field).
 * {@link #hasChanged()} reports a change once, so the renderer redraws once per change.
 */
public class MapSelection {

    public static final int HIGHLIGHT_COLOR = MapColors.SELECTED;

    public Point selectedPoint;
    /**
     * -1 means nothing of that kind is selected.
     */
    private int allianceId = -1;
    private int playerId = -1;
    private int habitatId = -1;
    private boolean changed;

    public synchronized void clear() {
        allianceId = -1;
        playerId = -1;
        habitatId = -1;
        selectedPoint = null;
        changed = true;
    }

    public synchronized void selectAlliance(PublicAlliance alliance) {
        clear();
        allianceId = alliance != null ? alliance.getId() : -1;
    }

    public synchronized void selectPlayer(PublicPlayer player) {
        clear();
        playerId = player != null ? player.getId() : -1;
    }

    public synchronized void selectHabitat(PublicHabitat habitat) {
        clear();
        // A null castle only leaves the selection cleared, which still counts as a change.
        if (habitat != null) {
            habitatId = habitat.getId();
            selectedPoint = new Point(habitat.getMapX(), habitat.getMapY());
        }
    }

    public synchronized boolean hasChanged() {
        // The flag is read and reset under one lock, so two callers never both see the same
        // change.
        boolean result = changed;
        changed = false;
        return result;
    }
}
