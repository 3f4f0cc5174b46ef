/*
 * Turns the database's debug info lines into rows: a line starting with "# " becomes a header
 * showing the rest of the line, and any other line becomes a pinned type-0 object row with the
 * line as payload.
 */
package debugmenu;

import com.dorrefen.bk.BkContext;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;
import java.util.List;

import sectionlist.BaseDataSource;
import sectionlist.SectionItem;

public class DebugLogDataSource extends BaseDataSource {
	@Override
	public SectionCellFactory getViewType(int viewType) {
		switch (viewType) {
			case 0:
				return SectionCellFactory.spacerFactory;
			default:
				return null;
		}
	}

	public void loadItems(BkContext context) {
		items = new ArrayList<>();

		List<String> logLines = context.session.database.getDebugInfo();
		for (String line : logLines) {
			if (line.startsWith("# ")) {
				// For example "# Tables" gives the header "Tables", while a bare "#" stays an
				// ordinary row.
				items.add(SectionItem.SectionItems.infoText(line.substring(2)));
			} else {
				items.add(newObjectItem(0, line).setPinned(true).build());
			}
		}
	}
}
