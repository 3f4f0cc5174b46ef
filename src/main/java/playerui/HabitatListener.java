/*
 * Handles section events for the rows built by HabitatModel. It ignores anything that is not a
 * select event on the cell, reads the player from the row's payload, and branches on the row type
 * to open a controller. A true return means the event was consumed.
 */
package playerui;

import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.alliance.profile.AllianceProfileController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.rank.PlayerBranoVexController;

import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;

/**
 * Taps on the head of a player profile ({@link HabitatModel}): the player row opens the ranking
 * around the player, the alliance row the alliance profile.
 */
public class HabitatListener extends BaseListener {

    public HabitatListener(ListViewController controller) {
        super(controller);
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        // The view is cast to InteractiveCell, so every row view of this section must be one; an
        // event that is not a select event returns false and goes unhandled.
        if (!((InteractiveCell) event.getView()).isSelectEvent(event)) {
            return false;
        }
        // Every HabitatModel row carries the PublicPlayer as payload, so this cast holds for all
        // three row types.
        PublicPlayer player = (PublicPlayer) event.getItem().getPayload();
        switch (event.getItem().getType()) {
            case HabitatModel.PLAYER:
                PlayerBranoVexController.open(controller, player);
                return true;
            case HabitatModel.ALLIANCE:
                // A player without an alliance has no profile to open, so the event is left
                // unconsumed; HabitatModel also makes that row unselectable.
                if (player.hasAlliance()) {
                    AllianceProfileController.show(controller, player.getAllianceId());
                    return true;
                }
                return false;
            // The castle-count row (HABITATS) and any unknown type are never consumed.
            default:
                return false;
        }
    }
}
