/*
 * Shows each type-0 debug database row as a PrimaryCell whose primary text is the row payload in
 * string form, the same text DebugDatabaseEventListener copies on an alternate select; any other
 * row type only logs a warning.
 */
package debugmenu;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;

import app.section.cell.PrimaryCell;

import app.util.AppLogger;

import binding.BaseSection;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class DebugDatabaseSection extends BaseSection {

	public DebugDatabaseSection(Itemized viewController, BkActivity context,
	                            EventListener listener) {
		super(viewController, context, listener);
	}

	@Override
	public void bindView(View view, SectionItem item) {
		switch (item.getType()) {
			case 0:
				PrimaryCell cell = (PrimaryCell) view;
				cell.setPrimaryText(String.valueOf(item.getPayload()));
				break;

			default: {
				String msg = "Unexpected SubType" + item.getType();
				AppLogger.logWarning("DebugDatabaseSection", msg, new IllegalStateException(msg));
				break;
			}
		}
	}
}
