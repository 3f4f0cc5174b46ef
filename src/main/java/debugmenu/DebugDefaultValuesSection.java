/*
 * Binds each type-0 row, whose payload is a GameConfig Field from DebugDefaultValuesDataSource, to
 * a LinkifiedTextCell. The cell shows that field's current value, read reflectively from
 * context.session.settings. Other row types log a warning.
 */
package debugmenu;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;

import app.section.cell.LinkifiedTextCell;
import app.util.AppLogger;

import binding.BaseSection;

import sectionlist.SectionItem;

import java.lang.reflect.Field;

public class DebugDefaultValuesSection extends BaseSection {
	private final DebugDefaultValuesDataSource parent;

	public DebugDefaultValuesSection(DebugDefaultValuesDataSource viewController,
	                                 BkActivity context, EventListener listener) {
		super(viewController, context, listener);
		parent = viewController;
	}

	@Override
	public void bindView(View view, SectionItem item) {
		switch (item.getType()) {
			case 0:
				LinkifiedTextCell cell = (LinkifiedTextCell) view;
				Field field = (Field) item.getPayload();
				try {
					field.setAccessible(true);
					// String.valueOf renders a field of any type, and a null value shows as
					// "null".
					cell.formatText(String.valueOf(field.get(context.session.settings)));
				} catch (IllegalAccessException e) {
					// On an access failure the cell shows the exception's message in place of the
					// value.
					cell.formatText(e.getLocalizedMessage());
				}
				break;

			default: {
				String msg = "Unexpected SubType" + item.getType();
				AppLogger.logWarning("DebugDefaultValuesSection", msg, new IllegalStateException(msg));
				break;
			}
		}
	}
}
