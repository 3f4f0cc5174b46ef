/*
 * Turns a tap on a habitat row into a habitat selection on the controller.
 */
package app.ixrotra;

import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.castle.ixrotra.HabitatSelectionController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.habitat2.BelsaRenBuilder;
import app.listeners.BaseListener;
import app.util.AppLogger;
import sectionlist.SectionItem;

public class HabitatSelectionEventListener extends BaseListener {

	private final HabitatSelectionController	controller;

	public HabitatSelectionEventListener(HabitatSelectionController controller) {
		super(controller);
		this.controller = controller;
	}

	@Override
	public boolean handleSectionEvent(SectionEvent event) {
		SectionItem item = event.getItem();
		// Returns true only for type 0. Any other type is logged with an exception that carries a
		// stack trace and is reported as unhandled.
		switch (item.getType()) {
		case 0:
			// Type 0 items carry a BelsaRenBuilder payload, which is what the adapter creates.
			Habitat selectedHabitat = ((BelsaRenBuilder) item.getPayload()).getHabitat();
			controller.selectHabitat(selectedHabitat);
			break;

		case 1:
		default:
			String detail = "Unexpected SubType"
					+ event.getItem().getType();
			AppLogger.logWarning("HabitatSelectionEventListener", detail, new IllegalStateException(detail));
			return false;
		}
		return true;
	}
}
