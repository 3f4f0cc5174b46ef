/*
 * Binds SectionCellView rows of the artifact detail list by item type: 0 is the header with icon,
 * name and, for a player artifact, its date; 1 is the effect description; 2 is the placement icon
 * and percentage looked up for the effect. Items of other classes are ignored, and an unknown type
 * only logs a warning.
 */
package app.artifact;

import android.content.Context;
import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;

import app.artifacts.ArtifactEffect;
import app.artifacts.ArtifactPlacement;
import app.listeners.SectionCommandHandler;
import app.ui.section.SectionCellView;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

public class ArtifactDetailSectionRenderer extends BaseSection {
	public ArtifactDetailSectionRenderer(Itemized section, BkActivity context, EventListener eventListener, SectionCommandHandler sectionCommandHandler) {
		super(section, context, eventListener, sectionCommandHandler);
	}

	@Override
	public void bindView(View view, SectionItem item) {
		if (item.hasItemClass(SectionCellView.class)) {
			SectionCellView cell = (SectionCellView) view;
			Context c = this.context;
			switch (item.getType()) {
				case 0:
					// The type 0 payload is either a PlayerArtifact or a bare ArtifactEffect,
					// depending on whether the builder had an artifact; any other payload leaves
					// the cell untouched.
					if (item.getPayload() instanceof PlayerArtifact) {
						PlayerArtifact a = (PlayerArtifact)item.getPayload();
						cell.setLeftIcon(a.getEffect().getIconResId(c));
						cell.setPrimaryText(a.getEffect().getName(c));
						// The date text is set only while the item does not report isStale(0).
						if (!item.isStale(0)) {
							cell.setSecondaryText(a.getDate().getDisplayText(c));
						}
					}
					else if (item.getPayload() instanceof ArtifactEffect) {
						ArtifactEffect e = (ArtifactEffect) item.getPayload();
						cell.setLeftIcon(e.getIconResId(c));
						cell.setPrimaryText(e.getName(c));
					}
					break;
				case 1:
					ArtifactEffect type = (ArtifactEffect) item.getPayload();
					cell.setDescriptionText(c.getString(type.getDescriptionId(c)));
					break;
				case 2:
					ArtifactEffect effect = (ArtifactEffect) item.getPayload();
					// Placements are keyed by the effect's (type, target) pair through pairKey; a
					// missing entry leaves the cell without an icon or text.
					ArtifactPlacement p = (ArtifactPlacement) context.artifactPlacements.get(ArtifactEffect.pairKey(new int[] { effect.type, effect.target }));
					if (p != null) {
						cell.setLeftIcon(p.getId());
						// The primary text is the percentage, then a space, then the placement's
						// level string.
						cell.setPrimaryText(effect.getPercentageText()
								+ " " + c.getString(p.getLevel()));
					}
					break;
				default:
					String message = "Unexpected SubType" + item.getType();
					AppLogger.logWarning("ArtifactDetailSection", message, new IllegalStateException(message));
			}
		}
	}
}
