/*
 * Gathers the world, player, habitat and session details for a rewarded ad video into one
 * StatefulItem.State. It uses -1 or null wherever the context lacks a value.
 */
package app.billing;

import com.dorrefen.bk.BkContext;

import app.ui.state.StatefulItem;
import app.util.AppLogger;

public abstract class AdsVideoInfoFactory {
    public static StatefulItem.State create(int rewardType, BkContext context) {
        // Stays -1 when no world is selected; the check below only logs that case and still builds
        // the state.
        int selectedWorldId = -1;
        int loggedInPlayerId = -1;
        Integer habitatId = null;
        String source = null;
        if (context.worldSelection.getSelected() != null) {
            selectedWorldId = context.worldSelection.getSelected().id;
        }
        // A player id is read only when the session exists and is logged in; otherwise -1 is kept.
        if (context.session != null && context.session.isLoggedIn()) {
            loggedInPlayerId = context.session.player.getId();
        }
        if (selectedWorldId == -1) {
            AppLogger.logFine("AdsVideoManager", "Can't get selectedWorldId. session.isConnected = false, Player.id = " + loggedInPlayerId);
        }
        // reward type 2 rewards resources of the current habitat
        if (2 == rewardType) {
            // Only reward type 2 sets habitatId and source; every other type passes null for both.
            habitatId = (context.session != null) ? Integer.valueOf(context.session.getHabitat().getHabitatId()) : null;
            source = "HabitatResources";
        }
        // Without a session the connection token slot gets an empty string, while the ad parameter
        // gets null.
        String alliance = (context.session != null) ? context.session.getConnectionToken() : "";
        String adsVideoParameter = (context.session != null) ? context.session.settings.adsVideoParameter : null;
        return new StatefulItem.State(selectedWorldId, adsVideoParameter, habitatId, source, alliance, loggedInPlayerId);
    }

}
