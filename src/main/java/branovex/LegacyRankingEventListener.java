/*
 * Turns taps on ranking rows into paging and selection calls on BranoVexController, using the type
 * codes BranoVexSource assigns: 0 loads the previous page, 1 the next page, and 2 passes the
 * selected item on. Returning true marks the event as handled; unknown types are logged and return
 * false.
 */
package branovex;

import com.dorrefen.bk.ui.common.controller.BranoVexController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.util.AppLogger;

public class LegacyRankingEventListener extends BaseListener {

    private final BranoVexController rankingsController;

    public LegacyRankingEventListener(BranoVexController viewController) {
        super(viewController);
        this.rankingsController = viewController;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        switch (event.getItem().getType()) {
            case 0:
                rankingsController.loadPrevious();
                return true;
            case 1:
                rankingsController.loadNext();
                return true;
            case 2:
                // The whole SectionItem is passed, not its RankingEntry payload.
                rankingsController.onRankingSelected(event.getItem());
                return true;
            default:
                String msg = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning(
                        "LegacyRankingEventListener", msg, new IllegalStateException(msg));
                break;
        }
        return false;
    }
}
