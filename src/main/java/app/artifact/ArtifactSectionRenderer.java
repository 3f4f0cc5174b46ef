/*
 * Binds the artifact base list by item type. Type 0 needs no binding here; 1 is a placed artifact
 * with its placement caption and date; 2 is one caption per bonus state; 3 is an active pattern
 * with its bonus percentage. Each branch casts the view to the cell class its type was built for,
 * so types and cell classes must stay matched.
 */
package app.artifact;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;

import app.artifacts.ArtifactEffect;
import app.artifacts.ArtifactPlacement;
import app.artifacts.ArtifactState;
import app.listeners.SectionCommandHandler;
import app.section.cell.CaptionCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ArtifactSectionRenderer extends BaseSection {
	public ArtifactSectionRenderer(Itemized section, BkActivity context, EventListener eventListener, SectionCommandHandler sectionCommandHandler) {
		super(section, context, eventListener, sectionCommandHandler);
	}

	@Override
	public void bindView(View view, SectionItem item) {
		switch (item.getType()) {
			case 0:
				break;
			case 1:
				PrimaryCell cell = (PrimaryCell)view;
				PlayerArtifact a = (PlayerArtifact) item.getPayload();
				cell.setLeftIcon(a.getEffect().getIconResId(context));
				cell.setPrimaryText(a.getEffect().getName(context));
				// The placement is found by the effect's (type, target) pair; without one, no
				// caption is added, but the name and date still show.
				ArtifactPlacement p = (ArtifactPlacement) context.artifactPlacements.get(ArtifactEffect.pairKey(new int[] { a.getEffect().type, a.getEffect().target }));
				if (p != null) {
					cell.addCaption(p.getId(), a.getEffect().getPercentageText());
				}
				if (!item.isStale(0)) {
					cell.setSecondaryText(a.getDate().getDisplayText(context));
				}
				break;
			case 2:
				CaptionCell capCell = (CaptionCell)view;
				@SuppressWarnings("unchecked")
				ArrayList<ArtifactState> states = (ArrayList<ArtifactState>) item.getPayload();
				for (ArtifactState s : states) {
					capCell.addDownCaption(s.getPlacement().getId(), s.getFormattedBonus());
				}
				break;
			case 3:
				cell = (PrimaryCell) view;
				ArtifactState state = (ArtifactState) item.getPayload();
				cell.setLeftIcon(state.getPlacement().getId());
				cell.setPrimaryText(state.getPattern().getName(context));
				// Turns a multiplier into a percent gain: a multiplier of 1.15 gives 115 minus
				// 100, so 15 is formatted, 1 gives 0, and a multiplier below 1 gives a negative
				// value.
				BigDecimal mult = state.getMultiplier().multiply(BigDecimal.valueOf(100)).subtract(BigDecimal.valueOf(100));
				cell.setRightText(ArtifactEffect.formatPercent(mult));
				break;
			default:
				String message = "Unexpected SubType" + item.getType();
				AppLogger.logWarning("ArtifactSection", message, new IllegalStateException(message));
		}
	}
}
