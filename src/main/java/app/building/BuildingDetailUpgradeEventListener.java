/*
 * Handles taps in the habitat upgrade area of building details: selecting a type-1 item opens the
 * habitat upgrade screen through the parent controller and consumes the event. The view is cast to
 * InteractiveCell before the type is checked, so every event reaching this listener must come from
 * such a cell.
 */
package app.building;

import com.dorrefen.bk.ui.castle.upgrade.HabitatUpgradeController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import app.util.AppLogger;

public class BuildingDetailUpgradeEventListener extends BaseListener {

    public BuildingDetailUpgradeEventListener(ListViewController controller) {
        super(controller);
    }

    @Override
    public boolean onSectionEvent(SectionEvent e) {
        InteractiveCell cell = (InteractiveCell) e.getView();
        switch(e.getItem().getType()) {
            case 1 :
                if(cell.isSelectEvent(e)) {
                    controller.getParentController().openController(HabitatUpgradeController.class, null);
                    return true;
                }
                // Non-select events on the type-1 item fall through to return false and are left
                // for others.
                break;
            default:
                final String msg = "Unexpected SubType" + e.getItem().getType();
                AppLogger.logWarning("BuildingDetailUpgradeEventListener", msg, new IllegalStateException(msg));
                return false;
        }

        return false;
    }
}
