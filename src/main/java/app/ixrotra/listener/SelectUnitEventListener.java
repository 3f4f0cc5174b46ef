/*
 * Handles taps in the unit selection list, with behaviour set by the controller's action. With
 * action 0 the list acts as a sort picker: it re-sorts the player's habitats by the chosen key,
 * notifies player observers and closes. With action -1, choosing a unit opens either the unit
 * limit screen or the exchange screen. Item types 0 and 2 act only under action 0, type 1 acts
 * under both, and unknown types or actions are logged and reported as unhandled.
 */
package app.ixrotra.listener;

import app.section.cell.PrimaryCell;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.HabitatsSorter;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.ixrotra.exchange.IxroTraControllerExchange;
import com.dorrefen.bk.ui.ixrotra.recruit.IxroTraControllerUnitLimit;
import com.dorrefen.bk.ui.ixrotra.select.controller.SelectUnitController;
import app.listeners.BaseListener;
import app.util.AppLogger;
import sectionlist.SectionItem;

public class SelectUnitEventListener extends BaseListener {
    private final SelectUnitController controller;

    public SelectUnitEventListener(SelectUnitController controller) {
        super(controller);
        this.controller = controller;
    }

    /**
     * Sorts the player's habitat list in ascending order by the given id, then notifies
     * "ObType_PLAYER" observers so views showing habitats can update. Callers pass -1 for type 0
     * rows, -2 for type 2 rows and a unit's primary key for type 1 rows.
     */
    private void sortHabitats(int unitId) {
        HabitatsSorter.UnitSorter sorter = new HabitatsSorter.UnitSorter(/* ascending */ true, unitId);
        context.session.player.getHabitats().sort(context, sorter);
        Controller.notifyObservers(context, "ObType_PLAYER");
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        boolean isHandled;
        SectionItem item = event.getItem();
        switch (item.getType()) {
            case 0:
                PrimaryCell cellView = (PrimaryCell) event.getView();
                // Under any action other than 0, a type 0 row does nothing and the event is
                // unhandled.
                if (controller.getAction() == 0 && cellView.isSelectEvent(event)) {
                    sortHabitats(-1);
                    controller.close();
                    return true;
                }
                isHandled = false;
                break;
            case 1:
                cellView = (PrimaryCell) event.getView();
                if (cellView.isSelectEvent(event)) {
                    GameUnit selector = (GameUnit) item.getPayload();
                    int action = controller.getAction();
                    switch (action) {
                        case -1:
                            // With resource id 0, the unit limit screen opens with the mode and
                            // the unit key. Any other id opens the exchange screen for that
                            // resource and unit.
                            if (controller.getResourceId() == 0) {
                                IxroTraControllerUnitLimit.show(controller, controller.getMode(), selector.primaryKey);
                            } else {
                                IxroTraControllerExchange.showForUnit(controller, controller.getMode(), controller.getResourceId(), selector.primaryKey);
                            }
                            break;
                        case 0:
                            // Sorting uses the tapped unit's key, and then the selector closes.
                            sortHabitats(selector.primaryKey);
                            controller.close();
                            break;
                        default:
                            // An unknown action logs a warning and returns false directly,
                            // bypassing isHandled.
                            final String message = "Unexpected Action" + controller.getAction();
                            AppLogger.logWarning("SelectUnitEventListener", message, new IllegalStateException(message));
                            return false;
                    }
                    return true;
                }
                isHandled = false;
                break;
            case 2:
                cellView = (PrimaryCell) event.getView();
                // Same guard as type 0: only action 0 sorts and closes.
                if (controller.getAction() == 0 && cellView.isSelectEvent(event)) {
                    sortHabitats(-2);
                    controller.close();
                    return true;
                }
                isHandled = false;
                break;
            default:
                // The warning carries an exception for the stack trace, and the event is reported
                // as unhandled.
                final String message = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning("SelectUnitEventListener", message, new IllegalStateException(message));
                isHandled = false;
                break;
        }
        return isHandled;
    }
}
