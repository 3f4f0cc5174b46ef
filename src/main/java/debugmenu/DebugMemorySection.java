/*
 * Draws each row of the memory debug page by type. Live memory use and the database level get
 * coloured status icons, and the current device MemorySpec is shown. There is one force row per
 * spec, with a tick on the active one, plus checkbox rows for the permanent switches and plain
 * labels for the one-time actions. Status icons are the alliance drawables, and iconFor maps each
 * MemorySpec to one of them. Checkbox state is read from enabledFeatures by row type, using the
 * same numbers DebugMemoryEventListener switches on.
 */
package debugmenu;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.common.IDeviceProfile.MemorySpec;

import app.section.cell.PrimaryCell;
import app.support.DeviceProfile;
import app.util.AppLogger;

import binding.BaseSection;

import sectionlist.Itemized;
import sectionlist.SectionItem;

import java.util.Set;

public class DebugMemorySection extends BaseSection {

	private final Set enabledFeatures;

	public DebugMemorySection(Itemized viewController, BkActivity context, EventListener listener,
	                          Set enabledFeatures) {
		super(viewController, context, listener);
		this.enabledFeatures = enabledFeatures;
	}

	/**
	 * NORMAL, LOW, CRITICAL_LOW and NO_MEMORY map to the ally, member, vassal and enemy icons; any
	 * other spec falls back to neutral.
	 */
	private int iconFor(MemorySpec spec) {
		int icon;
		switch (spec) {
			case NORMAL:
				icon = R.drawable.alliance_ally;
				break;
			case LOW:
				icon = R.drawable.alliance_member;
				break;
			case CRITICAL_LOW:
				icon = R.drawable.alliance_vassal;
				break;
			case NO_MEMORY:
				icon = R.drawable.alliance_enemy;
				break;
			default:
				icon = R.drawable.alliance_neutral;
		}
		return icon;
	}

	@Override
	public void bindView(View view, SectionItem item) {
		switch (item.getType()) {
			case 0:
				PrimaryCell cell = (PrimaryCell) view;
				// Only index 4 of the returned stats array is read, and it is shown as a
				// percentage.
				long[] memoryInfo = DeviceProfile.getMemoryStats(context);
				cell.setPrimaryText("Memory used");
				cell.setSecondaryText(memoryInfo[4] + " %");
				long percent = memoryInfo[4];

				// Thresholds are strict: 95 gets the enemy icon, 90 and 51 the member icon, and 50
				// or below the ally icon.
				if (percent > 90) {
					cell.setRightIcon(R.drawable.alliance_enemy);
				} else if (percent > 50) {
					cell.setRightIcon(R.drawable.alliance_member);
				} else {
					cell.setRightIcon(R.drawable.alliance_ally);
				}
				break;
			case 2:
				PrimaryCell dbCell = (PrimaryCell) view;
				dbCell.setPrimaryText("Database-State");
				dbCell.setSecondaryText("click to show the database content");
				// Levels 0, 1, 2 and 3 map to the neutral, ally, member and enemy icons; any other
				// value sets no right icon.
				int status = context.session.database.getPerformanceLevel(context);
				if (status == 0) {
					dbCell.setRightIcon(R.drawable.alliance_neutral);
				} else if (status == 2) {
					dbCell.setRightIcon(R.drawable.alliance_member);
				} else if (status == 3) {
					dbCell.setRightIcon(R.drawable.alliance_enemy);
				} else if (status == 1) {
					dbCell.setRightIcon(R.drawable.alliance_ally);
				}
				break;
			case 3:
				PrimaryCell deviceProfileCell = (PrimaryCell) view;
				MemorySpec spec = context.deviceProfile.getMemorySpec();
				deviceProfileCell.setPrimaryText("Device profile: " + spec);
				deviceProfileCell.setSecondaryText("Displays how we find memory status of this device");
				deviceProfileCell.setRightIcon(iconFor(spec));
				break;
			case 4:
				PrimaryCell forceMemoryCell = (PrimaryCell) view;
				MemorySpec forceSpec = (MemorySpec) item.getPayload();
				forceMemoryCell.setPrimaryText("Force memory profile to " + forceSpec);
				// Only the row whose payload equals the current spec gets the tick;
				// DebugMemoryEventListener refreshes the type 3 and type 4 rows after a change so
				// the tick moves.
				if (forceSpec.equals(context.deviceProfile.getMemorySpec())) {
					forceMemoryCell.setRightIcon(R.drawable.confirmation_action_icon);
				}
				break;
			case 5:
				PrimaryCell cell1 = (PrimaryCell) view;
				cell1.setPrimaryText("Always night mode");
				// The checkbox state is looked up in enabledFeatures under this row's type number,
				// here 5.
				cell1.setRightCheckBox(enabledFeatures, item.getType(), true);
				break;
			case 6:
				PrimaryCell allAnimationsCell = (PrimaryCell) view;
				allAnimationsCell.setPrimaryText("Always show all animations");
				allAnimationsCell.setRightCheckBox(enabledFeatures, item.getType(), true);
				break;
			case 7:
				PrimaryCell outOfMemoryExceptionCell = (PrimaryCell) view;
				outOfMemoryExceptionCell.setPrimaryText("Force Out Of Memory Exception on next request");
				break;
			case 8:
				PrimaryCell oldFaqCell = (PrimaryCell) view;
				oldFaqCell.setPrimaryText("Replace Helpshift with old FAQ");
				oldFaqCell.setSecondaryText("Button may disappear if world does not support old FAQ");
				oldFaqCell.setRightCheckBox(enabledFeatures, item.getType(), true);
				break;
			case 9:
				PrimaryCell setGoldCell = (PrimaryCell) view;
				setGoldCell.setPrimaryText("Override player gold to zero");
				break;
			case 10:
				PrimaryCell toastCell = (PrimaryCell) view;
				toastCell.setPrimaryText("Toast on background updates");
				toastCell.setRightCheckBox(enabledFeatures, item.getType(), true);
				break;
			default: {
				String msg = "Unexpected SubType" + item.getType();
				AppLogger.logWarning("DebugMemorySection", msg, new IllegalStateException(msg));
				break;
			}
		}
	}
}
