/*
 * Reacts to taps in the artifact inventory list. A body tap on a type 1 row (the slot's current
 * artifact) or a type 2 row (a stored artifact) opens the detail screen. The right button closes
 * the inventory for type 1 and places the artifact for type 2, while a type 3 tap clears the slot.
 */
package app.artifact;

import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.ui.artifact.ArtifactDetailController;
import com.dorrefen.bk.ui.artifact.ArtifactInventarController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.ui.section.SectionCellView;
import app.util.AppLogger;

public class ArtifactInventoryEventListener extends BaseListener {

	private final ArtifactInventarController inventoryController;

	public ArtifactInventoryEventListener(ArtifactInventarController controller) {
		super(controller);
		this.inventoryController = controller;
	}

	private void showDetail(PlayerArtifact artifact) {
		ArtifactDetailController.showDetail(inventoryController, artifact);
	}

	@Override
	public boolean handleEvent(SectionEvent event) {
		if (event.getItem().hasItemClass(SectionCellView.class)) {
			SectionCellView cell = (SectionCellView)event.getView();
			// The payload is read before the switch; for type 1 it can be null when the slot is
			// empty, hence the null checks.
			PlayerArtifact a = (PlayerArtifact) event.getItem().getPayload();
			switch (event.getItem().getType()) {
				case 1:
					if (cell.isSelfEvent(event)) {
						if (a != null) {
							showDetail(a);
						}
					}
					else if (cell.isRightImageButtonEvent(event)) {
						inventoryController.close();
					}
					break;
				case 2:
					if (cell.isSelfEvent(event)) {
						if (a != null) {
							showDetail(a);
						}
					}
					else if (cell.isRightImageButtonEvent(event)) {
						inventoryController.placeArtifact(a);
					}
					break;
				case 3:
					if (cell.isSelfEvent(event)) {
						if (a != null) {
							// Setting slot 0 marks the artifact as not placed before the inventory
							// closes.
							a.setSlot(0);
						}
						inventoryController.close();
						// Only the clear action reports the event as handled; the other branches
						// end with false even after acting on it.
						return true;
					}
					break;
				default:
					String message = "Unexpected SubType" + event.getItem().getType();
					AppLogger.logWarning("ArtifactInventarEventListener", message, new IllegalStateException(message));
					return false;
			}
		}
		return false;
	}
}
