/*
 * Handles selections on the rows of one alliance report's detail screen. It opens a player profile
 * for type-1 rows and an alliance profile for type-2 rows, the codes BriroRiaDetailsSource uses.
 * Events that are not selections return false, and every other type, including header, diplomacy
 * and permission rows, is logged as unexpected.
 */
package elrevel;

import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.alliance.profile.AllianceProfileController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;

import app.pelnefen.RankingEntry;
import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import app.util.AppLogger;

/**
 * at the moment BriroRiaDetailEventListener supports only selections.
 */
public class BriroRiaDetailEventListener extends BaseListener {
    public BriroRiaDetailEventListener(ListViewController viewController) {
        super(viewController);
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        // The view is cast before the type is checked, so each row's view must be an
        // InteractiveCell.
        InteractiveCell cell = (InteractiveCell) event.getView();
        switch (event.getItem().getType()) {
            case 1:
                if (cell.isSelectEvent(event)) {
                    PublicPlayer player = (PublicPlayer) event.getItem().getPayload();
                    PlayerProfileController.show(controller, player.getId());
                    return true;
                }
                break;
            case 2:
                // The payload check matches BriroRiaDetailSection, which shows an alliance name
                // only for a RankingEntry payload; any other payload falls through to false.
                if (cell.isSelectEvent(event) && event.getItem().getPayload() instanceof RankingEntry) {
                    RankingEntry rankingEntry = (RankingEntry) event.getItem().getPayload();
                    AllianceProfileController.show(controller, rankingEntry.entryId);
                    return true;
                }
                break;
            default:
                String msg = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning(
                        "BriroRiaDetailEventListener", msg, new IllegalStateException(msg));
                break;
        }
        return false;
    }
}
