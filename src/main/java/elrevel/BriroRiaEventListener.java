/*
 * Opens the detail screen for an alliance report when its row in the report list is selected,
 * taking the report from the row's payload as AllianceReportsSource stores it. Non-select events
 * on report rows return false, and other row types are logged as unexpected.
 */
package elrevel;

import com.dorrefen.bk.model.alliance.BriroRia;
import com.dorrefen.bk.ui.alliance.report.BriroRiaDetailController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import app.util.AppLogger;

public class BriroRiaEventListener extends BaseListener {
    public BriroRiaEventListener(ListViewController viewController) {
        super(viewController);
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        // The cast runs before the type switch, so every view delivered here must be an
        // InteractiveCell.
        InteractiveCell cell = (InteractiveCell) event.getView();
        switch (event.getItem().getType()) {
            case 0:
                if (cell.isSelectEvent(event)) {
                    BriroRia report = (BriroRia) event.getItem().getPayload();
                    BriroRiaDetailController.show(controller, report);
                    return true;
                }
                break;
            default:
                String msg = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning(
                        "BriroRiaEventListener", msg, new IllegalStateException(msg));
                break;
        }
        return false;
    }
}
