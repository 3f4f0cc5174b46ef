/*
 * Handles taps on the alliance member list. The item's type picks the branch, and only a select
 * event on the cell opens a screen and returns true to consume the event. Type 1 carries the whole
 * Players list and opens the member selection. Type 2 carries an AllianceMemberSection.PlayerEntry
 * and opens that player's profile. These are the two row types that AlliancePlayersDataSource
 * builds. Any other type is logged as a warning with an exception attached, and every path that
 * opens nothing returns false.
 */
package app.alliance3;

import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.ui.alliance.member.AllianceMemberSelectionController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;

import app.section.cell.InteractiveCell;
import app.util.AppLogger;
import app.listeners.BaseListener;

/**
 * Listener that opens the member selection for the mass mail button and the profile for a member.
 */
public class AllianceMemberEventListener extends BaseListener {

    // region Life-Cycle

    public AllianceMemberEventListener(ListViewController controller) {
        super(controller);
    }

    // endregion

    // region Abstract Operations

    @Override
    public boolean handleEvent(SectionEvent event) {
        // The cast happens before the type is checked, so every event routed here must come from
        // an InteractiveCell, including events of unexpected types.
        final InteractiveCell cell = (InteractiveCell) event.getView();

        switch (event.getItem().getType()) {
            case 1: {
                if (cell.isSelectEvent(event)) {
                    Players players = (Players) event.getItem().getPayload();
                    AllianceMemberSelectionController.show(this.controller, players);

                    return true;
                }
            }
            break;
            case 2: {
                if (cell.isSelectEvent(event)) {
                    final AllianceMemberSection.PlayerEntry entry = (AllianceMemberSection.PlayerEntry) event.getItem().getPayload();

                    // Only the player's id goes to the profile controller; the rank stored in the
                    // entry plays no part here.
                    PlayerProfileController.show(this.controller, entry.player.getId());

                    return true;
                }
            }
            break;
            default: {
                String errorMsg = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning(AllianceMemberEventListener.class.getSimpleName(), errorMsg, new IllegalStateException(errorMsg));
            }
            break;
        }

        return false;
    }

    // endregion

}
