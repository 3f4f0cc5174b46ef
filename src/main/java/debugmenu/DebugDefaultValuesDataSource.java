/*
 * Uses reflection to list every field declared on GameConfig whose name contains the filter text,
 * ignoring case. Each match gets a header row with the field name and a pinned, selectable type-0
 * row carrying the Field itself as payload. For boolean fields whose value in
 * context.session.settings is true, the field's hash code is added to matchingFieldHashes, which
 * is emptied at the start of each load.
 */
package debugmenu;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.GameConfig;

import app.section.cell.SectionCellFactory;
import app.util.AppLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import sectionlist.BaseDataSource;
import sectionlist.SectionItem;

public class DebugDefaultValuesDataSource extends BaseDataSource {
	private final Set matchingFieldHashes = new HashSet();
	private String filter;

	@Override
	public SectionCellFactory getViewType(int viewType) {
		switch (viewType) {
			case 0:
				return SectionCellFactory.sliderFactory;
			default:
				return null;
		}
	}

	public void loadItems(BkContext context) {
		items = new ArrayList<>();
		matchingFieldHashes.clear();
		Field[] fields = GameConfig.class.getDeclaredFields();

		for (Field field : fields) {
			String name = field.getName();
			// setFilter must run before loadItems: a null filter throws here, and an empty filter
			// matches every field.
			if (name.toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH))) {
				items.add(SectionItem.SectionItems.infoText(name));
				items.add(newObjectItem(0, field).setSelectable(true).setPinned(true).build());
				if (field.getType().isAssignableFrom(boolean.class)) {
					try {
						field.setAccessible(true);
						if (field.getBoolean(context.session.settings)) {
							matchingFieldHashes.add(field.hashCode());
						}
					} catch (IllegalAccessException e) {
						AppLogger.logError("DebugDefaultValuesDataSource", e.getMessage(), e);
					}
				}
			}
		}
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}
