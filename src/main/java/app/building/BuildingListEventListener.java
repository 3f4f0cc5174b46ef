/*
 * Handles taps on building list rows: a tap on the right image button starts an upgrade to the
 * item's buildingId through BuildingBasicEventListener, while selecting the row opens the building
 * details for the building's primary key. The button is checked before selection, and other item
 * types are logged and not consumed.
 */
package app.building;

import com.dorrefen.bk.ui.castle.building.BuildingDetailsController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;

public class BuildingListEventListener extends BaseListener {

    public BuildingListEventListener(ListViewController controller) {
        super(controller);
    }

    @Override
    public boolean onSectionEvent(SectionEvent e) {
        PrimaryCell cell;
        switch(e.getItem().getType()) {
            case 1:
                cell = (PrimaryCell) e.getView();
                BuildingBasicInformationSection.BuildingItem item = (BuildingBasicInformationSection.BuildingItem) e.getItem().getPayload();
                if (cell.isRightImageButtonEvent(e)) {
                    // buildingId is the target level id chosen by createBuildingItem, and is 0
                    // when none was found.
                    BuildingBasicEventListener.startUpgrade(controller, item.buildingId);
                    return true;
                }
                else if (cell.isSelectEvent(e)){
                    BuildingDetailsController.openBuildingDetails(controller, item.building.primaryKey, true);
                    return true;
                }
                return false;
            default:
                final String msg = "Unexpected SubType" + e.getItem().getType();
                AppLogger.logWarning("BuildingListEventListener", msg, new IllegalStateException(msg));
                return false;
        }
    }
}
