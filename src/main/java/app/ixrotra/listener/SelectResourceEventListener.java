/*
 * Handles taps in the resource selection list. A select event on a type 0 cell opens either the
 * exchange screen or the unit selection screen for the chosen resource, depending on a session
 * setting and the resource's key. Other events on that cell are left unhandled, and unknown item
 * types are logged and return false.
 */
package app.ixrotra.listener;

import app.section.cell.PrimaryCell;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.ixrotra.exchange.IxroTraControllerExchange;
import com.dorrefen.bk.ui.ixrotra.select.controller.SelectResourceController;
import com.dorrefen.bk.ui.ixrotra.select.controller.SelectUnitController;
import app.listeners.BaseListener;
import app.util.AppLogger;
import app.modifier.Trade;
import sectionlist.SectionItem;

public class SelectResourceEventListener extends BaseListener {

    private final SelectResourceController controller;

    public SelectResourceEventListener(SelectResourceController c) {
        super(c);
        controller = c;
    }


    @Override
    public boolean handleEvent(SectionEvent event) {
        boolean isHandled;
        SectionItem item = event.getItem();
        switch (item.getType()) {
            case 0:
                PrimaryCell cellView = (PrimaryCell) event.getView();
                if (cellView.isSelectEvent(event)) {
                    // The payload of a type 0 row is a Trade, and its primary key identifies the
                    // resource passed on.
                    Trade selector = (Trade) item.getPayload();

                    // Only key 6 with the setting enabled goes to the exchange screen. Key 6 with
                    // the setting off, or key 3 with the setting on, both open unit selection with
                    // that key.
                    if (context.session.isSettingEnabled() && selector.primaryKey == 6) {
                        IxroTraControllerExchange.showForResource(controller, controller.getAction(), selector.primaryKey);
                    } else {
                        SelectUnitController.show(controller, controller.getAction(), selector.primaryKey);
                    }
                    return true;
                }
                isHandled = false;
                break;
            default:
                final String message = "Unexpected SubType" + event.getItem().getType();
                // The warning carries an exception for the stack trace, and the event is reported
                // as unhandled.
                AppLogger.logWarning("SelectResourceEventListener", message, new IllegalStateException(message));
                isHandled = false;
                break;
        }
        return isHandled;
    }
}
