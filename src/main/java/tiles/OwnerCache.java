/*
 * Decides and caches each castle owner's map colour relative to the logged-in player. getColor
 * refreshes the player's own ids from the context's session when they are not valid, then looks
 * the owner up in a per-player cache and fills the cache on a miss. Every method is synchronized,
 * so the ids and the cache always change together.
 */
package tiles;

import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.alliance.Alliance;

import habitat.MapColors;

/**
 * Map colour of each castle owner, as seen by the session's player: own castles, castles of the
 * own alliance, other players' and free castles. {@link #invalidate()} drops the colours after
 * the player's alliance or a relation changed; {@link #update} takes the player anew.
 */
public class OwnerCache {

    private final BkContext context;
    /**
     * Maps player id to colour; get answers 0 for an id not cached, so a miss is worked out again.
     */
    private final SparseIntArray colors = new SparseIntArray();
    private int ownPlayerId = -1;
    private int ownAllianceId = -1;
    private boolean valid;

    public OwnerCache(BkContext context) {
        this.context = context;
    }

    public synchronized void invalidate() {
        colors.clear();
        valid = false;
    }

    public synchronized void update(BkSession session) {
        colors.clear();
        ownPlayerId = -1;
        ownAllianceId = -1;
        if (session != null && session.player != null) {
            ownPlayerId = session.player.getId();
            Alliance alliance = session.player.getAlliance();
            ownAllianceId = alliance != null ? alliance.getId() : -1;
        }
        valid = true;
    }

    public synchronized int getColor(TileHabitat habitat) {
        if (!valid) {
            update(context.session);
        }
        if (habitat.playerId < 0) {
            return MapColors.FREE;
        }
        int color = colors.get(habitat.playerId, 0);
        if (color == 0) {
            if (habitat.playerId == ownPlayerId) {
                color = MapColors.OWN;
            } else if (ownAllianceId >= 0 && habitat.allianceId == ownAllianceId) {
                color = MapColors.ALLIANCE;
            } else {
                color = MapColors.OTHER;
            }
            // The cache is keyed by player, so the alliance of the first castle seen for a player
            // decides for all their castles until the next clear.
            colors.put(habitat.playerId, color);
        }
        return color;
    }
}
