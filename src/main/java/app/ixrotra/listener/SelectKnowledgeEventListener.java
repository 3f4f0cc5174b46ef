/*
 * Handles taps in the knowledge selection list. A select event on a type 0 cell opens the
 * knowledge research screen for the chosen knowledge, passing on the controller's action and mode.
 * Other events on that cell are left unhandled, and unknown item types are logged and return
 * false.
 */
package app.ixrotra.listener;

import app.section.cell.PrimaryCell;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.ixrotra.knowledge.IxroTraControllerKnowledgeResearch;
import com.dorrefen.bk.ui.ixrotra.select.controller.SelectKnowledgeController;
import app.listeners.BaseListener;
import app.util.AppLogger;
import sectionlist.SectionItem;
import select.KnowledgeSelection;

public class SelectKnowledgeEventListener extends BaseListener {
    private final SelectKnowledgeController controller;

    public SelectKnowledgeEventListener(SelectKnowledgeController controller) {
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
                // KnowledgeSelection.Entry payload.
                PrimaryCell cellView = (PrimaryCell) event.getView();
                if (cellView.isSelectEvent(event)) {
                    KnowledgeSelection.Entry selector = (KnowledgeSelection.Entry) item.getPayload();
                    // Unlike the building listener, this also forwards the controller's mode along
                    // with the knowledge primary key.
                    IxroTraControllerKnowledgeResearch.show(controller,
                            controller.getAction(), controller.getMode(), selector.knowledge.primaryKey);
                    return true;
                }
                isHandled = false;
                break;
            default:
                final String message = "Unexpected SubType" + event.getItem().getType();
                // The warning carries an exception for the stack trace, and the event is reported
                // as unhandled.
                AppLogger.logWarning("SelectKnowledgeEventListener", message, new IllegalStateException(message));
                isHandled = false;
                break;
        }
        return isHandled;
    }
}
