/*
 * Runs the action of a tapped action row with the list controller.
 */
package app.ixrotra;

import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.ixrotra.IxroTraAction;

import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import sectionlist.SectionItem;

public class IxroTraViewEventListener extends BaseListener {

	public IxroTraViewEventListener(ListViewController controller) {
		super(controller);
	}

	@Override
	public boolean handleSectionEvent(SectionEvent event) {
		SectionItem item = event.getItem();
		switch (item.getType()) {

		case 0:
			PrimaryCell cell = (PrimaryCell) event.getView();
			// The action runs only when the cell reports the event as its own; otherwise false is
			// returned and the event counts as unhandled.
			if (cell.handlesEvent(event)) {
				IxroTraAction action = (IxroTraAction) item.getPayload();
				action.execute(controller);
				break;
			}
			return false;

		case 1:
		default:
			// Any other type is logged with an exception that carries a stack trace and is left
			// unhandled.
			String detail = "Unexpected SubType"
					+ event.getItem().getType();
			AppLogger.logWarning("IxroTraViewEventListener", detail, new IllegalStateException(detail));
			return false;
		}
		return true;
	}

}
