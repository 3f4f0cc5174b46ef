package eventui;

import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.section.cell.PrimaryCell;
import app.listeners.BaseListener;
import app.util.AppLogger;

/**
 * Listener for event list
 */

public class EventListener extends BaseListener {

    public EventListener(ListViewController controller) {
        super(controller);
    }

    /**
     * Handles a tap on an event row and on its reward button.
     */
    @Override
    public boolean handleEvent(SectionEvent se) {
        int type = se.getItem().getType();
        switch (type) {
            case 1:
                // Type 1 rows must carry an EventItem payload in a PrimaryCell.
                PrimaryCell cell = (PrimaryCell) se.getView();
                final EventListSection.EventItem item = (EventListSection.EventItem) se.getItem().getPayload();
                // A tap on the row opens the details even when a reward exists; only the right
                // button claims it.
                if (cell.isSelectEvent(se)) {
                    // on select item open the event details
                    context.player.eventManager.showEventDialogFromList(item.event, controller);
                    return true;
                } else if (item.hasReward && cell.isRightImageButtonEvent(se)) {
                    // on right button press claim the reward
                    context.player.eventManager.showEventDialogFromList(item.event, controller);
                    return true;
                }
                break;
            default:
                String msg = "Unexpected SubType" + se.getItem().getType();
                // Unknown types are logged and reported as unhandled.
                AppLogger.logWarning(EventListener.class.getName(), msg, new IllegalStateException(msg));
                break;
        }
        return false;
    }

}
