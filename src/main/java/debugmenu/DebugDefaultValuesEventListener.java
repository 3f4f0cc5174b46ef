/*
 * Writes checkbox changes on type-0 rows back into context.session.settings: the row's Field
 * payload is made accessible, set to the new checked state, and the cell text is reformatted to
 * show it. A non-checkbox event on such a row returns false; other row types log a warning and
 * return false.
 */
package debugmenu;

import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import app.section.cell.LinkifiedTextCell;
import app.util.AppLogger;

import java.lang.reflect.Field;

public class DebugDefaultValuesEventListener extends BaseListener {

	public DebugDefaultValuesEventListener(ListViewController controller) {
		super(controller);
	}

	@Override
	public boolean handleEvent(SectionEvent event) {
		InteractiveCell cell = (InteractiveCell) event.getView();

		switch (event.getItem().getType()) {
			case 0:
				LinkifiedTextCell textCell = (LinkifiedTextCell) cell;
				if (textCell.isCheckBoxEvent(event)) {
					Field field = (Field) event.getItem().getPayload();
					try {
						field.setAccessible(true);
						// An IllegalAccessException is only logged, leaving the cell text
						// unchanged, and the event still counts as handled.
						field.setBoolean(context.session.settings, event.isChecked());
						textCell.formatText(String.valueOf(event.isChecked()));
					} catch (IllegalAccessException e) {
						AppLogger.logWarning("DebugDefaultValuesEventListener", e.getMessage(), e);
					}
					return true;
				}
				return false;
			default: {
				String msg = "Unexpected SubType" + event.getItem().getType();
				AppLogger.logWarning("DebugDefaultValuesEventListener", msg
						, new IllegalStateException(msg));
				return false;
			}
		}
	}
}
