/*
 * Handles events from diplomacy list rows. For a row of subtype 1 that the cell reports as a
 * selection, it reads the DiplomacyEntry payload and opens that entry's alliance profile through
 * the controller. Any other subtype is logged as a warning and left unhandled.
 */
package bk.alliance.diplomacy;

import com.dorrefen.bk.ui.alliance.profile.AllianceProfileController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import app.util.AppLogger;

import sectionlist.SectionItem;

public class AllianceDiplomacyEventListener extends BaseListener {
    public AllianceDiplomacyEventListener(ListViewController listViewController) {
        super(listViewController);
    }

    @Override
    public boolean handleEvent(SectionEvent sectionEvent) {
        SectionItem sectionItem = sectionEvent.getItem();
        InteractiveCell cell = (InteractiveCell) sectionEvent.getView();
        // The payload cast below relies on subtype 1, the type AllianceDiplomacyItemProvider gives
        // to DiplomacyEntry rows. Other types are logged with an exception for the stack trace,
        // and the method returns false so the event is not consumed.
        if (sectionItem.getType() != 1) {
            String str = "Unexpected SubType" + sectionEvent.getItem().getType();
            AppLogger.logWarning("AllianceDiplomacyEventListener", str, new IllegalStateException(str));
            return false;
        }
        if (cell.isSelectEvent(sectionEvent)) {
            AllianceDiplomacySection.DiplomacyEntry diplomacyEntry = (AllianceDiplomacySection.DiplomacyEntry) sectionEvent.getItem().getPayload();
            AllianceProfileController.openAllianceProfile(this.controller, diplomacyEntry.diplomacyItem.getAllianceId());
            // Returning true marks the event as consumed; events that are not selections fall
            // through to false.
            return true;
        }
        return false;
    }
}
