/*
 * Handles taps on clash cells and routes them by clash type. A defense tap opens the WelveRa
 * screen for the habitat when that setting is on, and shows the habitat otherwise. An attack tap
 * always shows the habitat. Any other type is logged as a warning and not consumed. The method
 * returns true only when it acted on the tap.
 */
package alliance;

import android.os.Bundle;

import com.dorrefen.bk.model.alliance.AllianceClash;
import com.dorrefen.bk.ui.alliance.welvera.WelveRaController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.ui.section.SectionCellView;
import app.util.AppLogger;

public class ClashEventListener extends BaseListener {

	/**
	 * Creates the listener for the clash cells.
	 *
	 * @param controller the controller
	 */
	public ClashEventListener(ListViewController controller) {
		super(controller);
	}

	@Override
	public boolean handleEvent(SectionEvent event) {
		if (event.getItem().hasItemClass(SectionCellView.class)) {
			SectionCellView cell = (SectionCellView) event.getView();
			AllianceClash clash = (AllianceClash) event.getItem().getPayload();
			// Only events that the cell reports as its own are handled. Everything else falls
			// through and returns false, so other listeners may still see it.
			if (cell.isSelfEvent(event)) {
				switch (clash.getType()) {
					case DEFENSE:
						if (context.session.settings.welveRaEnabled) {
							Bundle bundle = new Bundle();
							// The habitat id travels to the WelveRa controller in a Bundle under
							// the key "habitatId".
							bundle.putInt("habitatId", clash.getHabitat().getId());
							controller.getNavigationController().showController(WelveRaController.class, bundle);
							return true;
						}
						controller.showHabitat(clash.getHabitat());
						return true;
					case ATTACK:
						controller.showHabitat(clash.getHabitat());
						return true;
					// An unknown type is logged with an exception for its stack trace, then leaves
					// the switch and reaches the final return false.
					default:
						AppLogger.logWarning("WelveRaButtonsEventListener", "Unexpected clash Type",
								new IllegalStateException("Unexpected clash Type"));
				}
			}
		}
		return false;
	}
}
