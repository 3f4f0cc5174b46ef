/*
 * Lays out the fixed rows of the memory debug page under four headers: memory usage, device
 * profile, permanent overrides and one-time overrides. Each row's type number picks the cell
 * DebugMemorySection draws and the action DebugMemoryEventListener runs. Type 4 appears four
 * times, once per MemorySpec payload, and every other row carries a null payload.
 */
package debugmenu;

import com.dorrefen.bk.BkContext;
import com.dorrefen.common.IDeviceProfile.MemorySpec;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import sectionlist.BaseDataSource;
import sectionlist.SectionItem;

public class DebugMemoryDataSource extends BaseDataSource {
	@Override
	public SectionCellFactory getViewType(int viewType) {
		switch (viewType) {
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				return SectionCellFactory.spacerFactory;
			default:
				return null;
		}
	}

	public void loadItems(BkContext context) {
		items = new ArrayList<>(16);

		items.add(SectionItem.SectionItems.infoText("App memory usage"));
		items.add(newObjectItem(0, null).setSelectable(false).build());
		items.add(newObjectItem(2, null).build());

		items.add(SectionItem.SectionItems.infoText("Device profile"));
		items.add(newObjectItem(3, null).setSelectable(false).build());
		items.add(newObjectItem(4, MemorySpec.NORMAL).build());
		items.add(newObjectItem(4, MemorySpec.LOW).build());
		items.add(newObjectItem(4, MemorySpec.CRITICAL_LOW).build());
		items.add(newObjectItem(4, MemorySpec.NO_MEMORY).build());

		items.add(SectionItem.SectionItems.infoText("Override stuff (permanent)"));
		// Checkbox rows (10, 5, 6, 8) are non-selectable so only their checkbox reacts, while the
		// one-time rows below stay selectable because they act on a select.
		items.add(newObjectItem(10, null).setSelectable(false).build());
		items.add(newObjectItem(5, null).setSelectable(false).build());
		items.add(newObjectItem(6, null).setSelectable(false).build());
		items.add(newObjectItem(8, null).setSelectable(false).build());

		items.add(SectionItem.SectionItems.infoText("Override stuff (one time)"));
		items.add(newObjectItem(7, null).build());
		items.add(newObjectItem(9, null).build());
	}
}
