/*
 * Reacts to events on BriroRia report rows. On a type-0 row, a select event passes the row's
 * report and the list controller to the report type's handleSelection and counts as handled. Any
 * other event on such a row returns false. Rows of any other type log a warning and return false.
 */
package briroria;

import com.dorrefen.bk.model.alliance.BriroRia;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import app.util.AppLogger;

import sectionlist.SectionItem;

public class BriroRiaEventListener extends BaseListener {

	public BriroRiaEventListener(ListViewController controller) {
		super(controller);
	}

	@Override
	public boolean handleEvent(SectionEvent event) {
		SectionItem item = event.getItem();
		InteractiveCell cell = (InteractiveCell) event.getView();

		switch (item.getType()) {
			case 0:
				if (cell.isSelectEvent(event)) {
					// The payload is the report that BriroRiaDataSource stored in this row.
					BriroRia report = (BriroRia) item.getPayload();
					report.type.handleSelection(report, controller);
					return true;
				}
				break;
			default: {
				String msg = "Unexpected SubType" + event.getItem().getType();
				AppLogger.logWarning("AllianceNewsfeedEventListener", msg, new IllegalStateException(msg));
				return false;
			}
		}

		return false;
	}
}
