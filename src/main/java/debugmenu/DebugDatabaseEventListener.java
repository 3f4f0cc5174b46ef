/*
 * Lets a debug database row be copied: an alternate-select event on a type-0 row passes the text
 * form of its payload to ActivityUtils.copyText and counts as handled. Plain selects return false,
 * and rows of other types log a warning and return false.
 */
package debugmenu;

import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import app.util.ActivityUtils;
import app.util.AppLogger;

public class DebugDatabaseEventListener extends BaseListener {

	public DebugDatabaseEventListener(ListViewController controller) {
		super(controller);
	}

	@Override
	public boolean handleEvent(SectionEvent event) {
		InteractiveCell cell = (InteractiveCell) event.getView();

		switch (event.getItem().getType()) {
			case 0:
				if (cell.isAltSelectEvent(event)) {
					// String.valueOf turns a null payload into the text "null" rather than
					// failing.
					String text = String.valueOf(event.getItem().getPayload());
					ActivityUtils.copyText(context, text);
					return true;
				}
				break;

			default: {
				String msg = "Unexpected SubType" + event.getItem().getType();
				AppLogger.logWarning("DebugDatabaseEventListener", msg
						, new IllegalStateException(msg));
				return false;
			}
		}

		return false;
	}
}
