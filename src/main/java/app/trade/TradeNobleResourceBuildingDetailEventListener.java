/*
 * Handles taps on the rows that list a building's exchange offers. A select event on a POSITION
 * row opens the trade screen for that row's wanted resource and building, but only if the building
 * belongs to the session's current habitat. The row payload is the (building, wanted resource id)
 * pair built by the section list. Any other row type is logged as a warning.
 */
package app.trade;

import android.util.Pair;

import com.dorrefen.bk.ui.castle.trade.TradeNobleResourceForPremiumItemController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.modifier.Building;
import app.section.cell.InteractiveCell;
import app.util.AppLogger;

public class TradeNobleResourceBuildingDetailEventListener extends BaseListener {

    public TradeNobleResourceBuildingDetailEventListener(ListViewController controller) {
        super(controller);
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        // The view is cast before the type check, so every row this listener receives must be an
        // InteractiveCell.
        InteractiveCell cell = (InteractiveCell) event.getView();
        switch (event.getItem().getType()) {
            case TradeNobleResourceBuildingDetailSection.POSITION:
                if (cell.isSelectEvent(event)) {
                    @SuppressWarnings("unchecked") Pair<Building, Integer> pair = (Pair<Building, Integer>) event.getItem().getPayload();
                    Building habitat = pair.first;
                    int resourceId = pair.second;
                    // A building id not in the current habitat's building list opens nothing, yet
                    // the event still counts as handled.
                    if (context.session.getHabitat().getBuildingIds().contains(habitat.primaryKey)) {
                        TradeNobleResourceForPremiumItemController.open(this.controller, resourceId, habitat.primaryKey);
                    }
                    return true;
                }
                // Non-select events on a POSITION row are left unhandled.
                return false;

            default:
                String error = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning("TradeNobleResourceBuildingDetailEventListener", error, new IllegalStateException(error));
        }
        return false;
    }
}
