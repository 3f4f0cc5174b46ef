/*
 * Routes taps on the alliance newsfeed settings list to the controller. A select event on an INFO
 * row passes that row's report type to the controller's onReportTypeSelected and marks the event
 * handled. Every other outcome returns false, and any row type other than INFO is also logged as a
 * warning.
 */
package app.elvalin;

import static app.elvalin.AllianceNewsfeedSettingsModel.INFO;

import com.dorrefen.bk.model.alliance.BriroRiaType;
import com.dorrefen.bk.ui.alliance.newsfeed.settings.AllianceNewsfeedSettingsController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;

import app.util.AppLogger;

import app.section.cell.InteractiveCell;

import sectionlist.SectionItem;

public class AllianceNewsfeedSettingsEventListener extends BaseListener {
    /**
     * Holds the same controller given to the superclass, with its concrete type, so that
     * onReportTypeSelected can be called on it.
     */
    private final AllianceNewsfeedSettingsController controller2;

    public AllianceNewsfeedSettingsEventListener(AllianceNewsfeedSettingsController controller) {
        super(controller);
        controller2 = controller;
    }

    @Override
    public boolean handleEvent(SectionEvent sectionEvent) {
        InteractiveCell cell = (InteractiveCell) sectionEvent.getView();
        SectionItem item = sectionEvent.getItem();
        switch (item.getType()) {
            case INFO:
                if (cell.isSelectEvent(sectionEvent)) {
                    // The payload is the BriroRiaType put there by
                    // AllianceNewsfeedSettingsModel.loadItems.
                    BriroRiaType reportType = (BriroRiaType) item.getPayload();
                    controller2.onReportTypeSelected(reportType);
                    return true;
                }
                // Events on an INFO row that are not selections reach this point and return false,
                // leaving the event for other handling.
                break;
            default:
                // An unknown row type is logged with an exception for its stack trace but is not
                // thrown.
                String msg = "Unexpected SubType" + sectionEvent.getItem().getType();
                AppLogger.logWarning("AllianceNewsfeedSettingsEventListener", msg,
                        new IllegalStateException(msg));
        }
        return false;
    }

}
