/*
 * Carries out the memory debug page's actions, keyed by the row types DebugMemoryDataSource
 * assigns. Select events open the database page, force a MemorySpec, arm a one-time out-of-memory
 * error or zero the player's gold. Right-checkbox events store the night mode, animations, old FAQ
 * and background toast switches through DebugMemoryController's static setters. A matched event
 * returns true; an event of the wrong kind returns false, and an unknown type also logs a warning.
 */
package debugmenu;

import android.widget.Toast;

import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.general.debug.DebugDatabaseController;
import com.dorrefen.bk.ui.general.debug.DebugMemoryController;
import com.dorrefen.common.IDeviceProfile.MemorySpec;

import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;

import sectionlist.SectionItem;

public class DebugMemoryEventListener extends BaseListener {

	/**
	 * The same object as the base controller, kept with its concrete type so refreshRow can be
	 * called on it.
	 */
	private final DebugMemoryController memoryController;

	public DebugMemoryEventListener(DebugMemoryController controller) {
		super(controller);
		memoryController = controller;
	}

	@Override
	public boolean handleEvent(SectionEvent event) {
		SectionItem item = event.getItem();
		PrimaryCell cell = (PrimaryCell) event.getView();

		switch (item.getType()) {
			case 2:
				if (cell.isSelectEvent(event)) {
					controller.showController(DebugDatabaseController.class, null);
					return true;
				}
				break;
			case 4:
				if (cell.isSelectEvent(event)) {
					context.deviceProfile.setMemorySpec((MemorySpec) item.getPayload());
					// Both the device profile row and the four force rows show the current spec,
					// so rows of both types are redrawn after it changes.
					memoryController.refreshRow(PrimaryCell.class, 3); // device profile
					memoryController.refreshRow(PrimaryCell.class, 4); // Force memory
					return true;
				}
				break;
			case 5:
				// Always night mode
				if (cell.isRightCheckBoxEvent(event)) {
					DebugMemoryController.setNightMode(context, event.isChecked());
					return true;
				}
				break;
			case 6:
				// Always show all animations
				if (cell.isRightCheckBoxEvent(event)) {
					DebugMemoryController.setShowAllAnimations(context, event.isChecked());
					return true;
				}
				break;
			case 7:
				// Force Out Of Memory Exception on next request
				if (cell.isSelectEvent(event)) {
					DebugMemoryController.setForceOutOfMemoryOnNextRequest(context, true);
					Toast.makeText(context, "Is now active for the next request", Toast.LENGTH_SHORT)
							.show();
					return true;
				}
				break;
			case 8:
				// Replace Helpshift with old FAQ
				if (cell.isRightCheckBoxEvent(event)) {
					DebugMemoryController.setForceOldFaq(context, event.isChecked());
					return true;
				}
				break;
			case 9:
				//Override player gold to zero
				if (cell.isSelectEvent(event)) {
					// Only the local player object changes; the toast tells the tester that a
					// session update restores the real amount.
					context.session.player.setGold(0);
					Toast.makeText(context, "Gold has been set to 0. Trigger session update to get " +
							"your real gold back", Toast.LENGTH_SHORT).show();
					return true;
				}
				break;
			case 10:
				// Toast on background updates
				if (cell.isRightCheckBoxEvent(event)) {
					DebugMemoryController.setBackgroundRequestToasts(context, event.isChecked());
					return true;
				}
				break;
			default: {
				String msg = "Unexpected SubType" + event.getItem().getType();
				AppLogger.logWarning("DebugMemoryEventListener", msg
						, new IllegalStateException(msg));
				return false;
			}
		}

		return false;
	}
}
