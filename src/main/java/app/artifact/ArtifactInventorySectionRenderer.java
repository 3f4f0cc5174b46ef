/*
 * Binds SectionCellView rows of the artifact inventory list. Type 1 is the slot's current artifact
 * or an empty-slot text, type 2 is a stored artifact and type 3 is the clear-slot button. Types 1
 * and 2 show the icon, name, date and the place button that ArtifactInventoryEventListener reacts
 * to.
 */
package app.artifact;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;

import app.listeners.SectionCommandHandler;
import app.ui.section.SectionCellView;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

public class ArtifactInventorySectionRenderer extends BaseSection {
	public ArtifactInventorySectionRenderer(Itemized section, BkActivity context, EventListener eventListener, SectionCommandHandler sectionCommandHandler) {
		super(section, context, eventListener, sectionCommandHandler);
	}

	@Override
	public void bindView(View view, SectionItem item) {
		if (item.hasItemClass(SectionCellView.class)) {
			SectionCellView cell = (SectionCellView) view;
			PlayerArtifact a = (PlayerArtifact) item.getPayload();
			switch (item.getType()) {
				case 1:
					// A null payload means the slot is empty; it gets only a text and no right
					// button, so there is nothing to place.
					if (a == null) {
						cell.setPrimaryText(context.getString(R.string.empty_slot));
					} else {
						cell.setLeftIcon(a.getEffect().getIconResId(context));
						cell.setPrimaryText(a.getEffect().getName(context));
						if (!item.isStale(0)) {
							cell.setSecondaryText(a.getDate().getDisplayText(context));
						}
						cell.setRightButton(R.drawable.place_artifact, 0);
					}
					break;
				// This branch dereferences the payload with no null check, so a type 2 item needs
				// an artifact.
				case 2:
					cell.setLeftIcon(a.getEffect().getIconResId(context));
					cell.setPrimaryText(a.getEffect().getName(context));
					if (!item.isStale(0)) {
						cell.setSecondaryText(a.getDate().getDisplayText(context));
					}
					cell.setRightButton(R.drawable.place_artifact, 0);
					break;
				case 3:
					cell.setPrimaryText(context.getString(R.string.clear_artifact_base_slot));
					// The row is shown in button mode, and taps on it are handled as type 3 by
					// ArtifactInventoryEventListener.
					cell.setButtonMode(true);
					break;
				default:
					String message = "Unexpected SubType" + item.getType();
					AppLogger.logWarning("ArtifactInventarSection", message, new IllegalStateException(message));
			}
		}
	}
}
