/*
 * Handles taps in the building selection list. A select event on a type 0 cell opens the building
 * upgrade screen for the chosen building, using the controller's current action. Other events on
 * that cell are left unhandled, and unknown item types are logged. Returning true tells the caller
 * the event was consumed.
 */
package app.ixrotra.listener;

import app.section.cell.PrimaryCell;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.ixrotra.buildingupgrade.IxroTraControllerBuildingUpgrade;
import com.dorrefen.bk.ui.ixrotra.select.controller.SelectBuildingController;
import app.listeners.BaseListener;
import app.util.AppLogger;
import sectionlist.SectionItem;
import select.BuildingSelection;

public class SelectBuildingEventListener extends BaseListener {
    private final SelectBuildingController controller;

    public SelectBuildingEventListener(SelectBuildingController controller) {
        super(controller);
        this.controller = controller;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        boolean isHandled;
        SectionItem item = event.getItem();
        switch (item.getType()) {
            case 0:
                // Type 0 rows are expected to be PrimaryCell views carrying a
                // BuildingSelection.Entry payload.
                PrimaryCell cellView = (PrimaryCell) event.getView();
                if (cellView.isSelectEvent(event)) {
                    BuildingSelection.Entry selector = (BuildingSelection.Entry) item.getPayload();
                    // Only the building's primary key is passed on, together with the action.
                    IxroTraControllerBuildingUpgrade.show(controller, controller.getAction(), selector.building.primaryKey);
                    return true;
                }
                isHandled = false;
                break;
            default:
                // The warning carries an exception for the stack trace, and the event is reported
                // as unhandled.
                final String message = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning("SelectBuildingEventListener", message, new IllegalStateException(message));
                isHandled = false;
                break;
        }
        return isHandled;
    }
}
