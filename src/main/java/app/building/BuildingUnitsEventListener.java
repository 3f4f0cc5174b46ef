/*
 * Routes taps in the units area of a building screen. Type-0 rows carry a GameUnit: its right
 * image button opens recruitment for that unit, and every such event is consumed. The type-1 row
 * carries a Boolean: selecting it opens unit removal when true or an alert saying there are no
 * units when false, and its right image opens a help FAQ section. Unknown types are logged and not
 * consumed.
 */
package app.building;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.ui.castle.recruit.RecruitController;
import com.dorrefen.bk.ui.castle.recruit.RemoveUnitsController;
import com.dorrefen.bk.ui.castle.unit.UnitDetailController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import app.support.HelpshiftBridge;
import app.util.AppLogger;

public class BuildingUnitsEventListener extends BaseListener {

    public BuildingUnitsEventListener(ListViewController controller) {
        super(controller);
    }

    @Override
    public boolean onSectionEvent(SectionEvent e) {
        PrimaryCell cell;
        boolean isItemEnabled;
        switch(e.getItem().getType()) {
            case 0:
                GameUnit u = (GameUnit) e.getItem().getPayload();
                cell = (PrimaryCell) e.getView();

                if(cell.isRightImageButtonEvent(e)) {
                    RecruitController.openRecruit(controller, u.primaryKey);
                }

                else {
                    // Every event on a unit row that is not the button lands here, not only select
                    // events.
                    UnitDetailController.openUnitDetail(controller, ((GameUnit) e.getItem().getPayload()).primaryKey);
                }

                return true;
            case 1:
                cell = (PrimaryCell) e.getView();
                if(cell.isSelectEvent(e)) {
                    // The payload must be a non-null Boolean, because unboxing null throws
                    // NullPointerException.
                    isItemEnabled = (Boolean) e.getItem().getPayload();
                    //remove units
                    if (isItemEnabled) {
                        RemoveUnitsController.openRemoveUnits(controller);
                    } else {
                        new AlertDialogs.AlertDialogBuilder()
                            .setTitle(R.string.disband_units)
                            .setMessage(R.string.there_are_no_units_in_the_castle_you_have_chosen_recruit_new_troops_to_perform_this_action)
                            .setPositiveButton(R.string.ok)
                            .setCancelable(true)
                            .create(controller.getActivity())
                            .show();
                    }

                    return true;
                }
                else if (cell.isRightImageEvent(e)) {
                    HelpshiftBridge.showFaqSectionByResource(controller, R.string.helpshift_remove_units);
                    return true;
                }
                // Type-1 events that are neither select nor right image fall through to return
                // false.
                break;
            default:
                final String msg = "Unexpected SubType" + e.getItem().getType();
                AppLogger.logWarning("BuildingUnitsEventListener", msg, new IllegalStateException(msg));
                return false;
        }

        return false;
    }
}
