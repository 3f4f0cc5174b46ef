/*
 * Handles taps on the artifact base list by opening the inventory for the matching slot. Each
 * entry in ArtifactCell.artifactCells pairs a slot key at index 0 with a type at index 2.
 * openInventory finds the entry by index 0 and passes its index 2 to ArtifactInventarController.
 * setArtifacts supplies the collection used for taps on placed-artifact rows.
 */
package app.artifact;

import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;
import com.dorrefen.bk.ui.artifact.ArtifactInventarController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.ui.section.ArtifactCell;
import app.util.AppLogger;

public class ArtifactEventListener extends BaseListener {
	private PlayerArtifacts artifacts;

	public ArtifactEventListener(ListViewController context) {
		super(context);
	}

	private void openInventory(PlayerArtifacts artifacts, int artifactSlot) {
		// Only the first matching entry is used; if none matches, nothing opens.
		for (int[] artifactCell : ArtifactCell.artifactCells) {
			if (artifactSlot == artifactCell[0]) {
				int artifactType = artifactCell[2];
				ArtifactInventarController.showInventory(controller, artifacts, artifactType);
				break;
			}
		}
	}

	public void setArtifacts(PlayerArtifacts artifacts) {
		this.artifacts = artifacts;
	}

	@Override
	public boolean handleEvent(SectionEvent event) {
		switch (event.getItem().getType()) {
			case 0:
				ArtifactCell cell = (ArtifactCell) event.getView();
				if (cell.handlesEvent(event)) {
					// The overview item carries the whole collection as its payload, and the event
					// position is matched as the slot key.
					PlayerArtifacts artifacts = (PlayerArtifacts)event.getItem().getPayload();
					openInventory(artifacts, event.getPosition());
					return true;
				}
				break;
			case 1:
				PlayerArtifact a = (PlayerArtifact)event.getItem().getPayload();
				// A placed-artifact row maps its slot back through index 2 to the entry's index 0,
				// so openInventory finds the same entry again; the event counts as handled even
				// when no entry matches.
				for (int[] artifactCell : ArtifactCell.artifactCells) {
					if (artifactCell[2] == a.getSlot()) {
						openInventory(this.artifacts, artifactCell[0]);
						break;
					}
				}
				return true;
			default:
				String message = "Unexpected SubType" + event.getItem().getType();
				AppLogger.logWarning("ArtifactEventListener", message, new IllegalStateException(message));
		}
		return false;
	}
}
