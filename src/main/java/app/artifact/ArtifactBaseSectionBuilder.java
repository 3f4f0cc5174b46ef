/*
 * Assembles the item list for the artifact base screen. It starts with a slot overview item that
 * carries the whole PlayerArtifacts collection, then one row per placed artifact. Bonus or info
 * text is inserted after the overview, and active pattern rows are appended last. setArtifacts
 * must be called before buildSections, which dereferences the field directly.
 */
package app.artifact;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;

import app.artifacts.ArtifactState;
import app.section.cell.SectionCellFactory;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Defines the sections for the artifact base.
 */
public class ArtifactBaseSectionBuilder extends BaseSection {
	private PlayerArtifacts artifacts;

	@Override
	public SectionCellFactory getViewType(int sectionIndex) {
		// Maps an index to a cell factory: 0 is the slot grid, 1 and 3 are spacers and 2 is a
		// caption; any other index falls through to null.
		switch (sectionIndex) {
			case 0:
				return SectionCellFactory.artifactSlotFactory;
			case 1:
			case 3:
				return SectionCellFactory.spacerFactory;
			case 2:
				return SectionCellFactory.captionFactory;
		}
		return null;
	}

	public void buildSections(BkContext context) {
		items = new ArrayList<>();
		items.add(newObjectItem(0, artifacts).build());
		// An artifact with slot 0 is not placed in the base, so only placed artifacts get a type 1
		// row, timed by their date when they have one.
		for (PlayerArtifact artifact : artifacts) {
			if (artifact.getSlot() != 0) {
				SectionItem.SectionItemBuilder sectionItemBuilder = newObjectItem(1, artifact);
				if (artifact.getDate() != null) {
					sectionItemBuilder.withTime(artifact.getDate().getTime());
				}
				items.add(sectionItemBuilder.build());
			}
		}
		// updateStates runs before getStates so that the states read here reflect this context.
		artifacts.updateStates(context);
		Collection<ArtifactState> states = artifacts.getStates();

		List<ArtifactState> pattern = new ArrayList<>();
		List<ArtifactState> bonus = new ArrayList<>();
		// One state can land in both lists: in pattern when it has a pattern, and in bonus when it
		// holds at least one artifact.
		for (ArtifactState state : states) {
			if (state.getPattern() != null) {
				pattern.add(state);
			}
			if (!state.getArtifacts().isEmpty()) {
				bonus.add(state);
			}
		}
		// The inserts at fixed indexes 1 to 3 go right after the overview item and push the
		// placed-artifact rows down; with no bonus, only one text item is inserted at index 1.
		if (bonus.isEmpty()) {
			items.add(1, SectionItem.SectionItems.text(context.getString(R.string.artifact_base_info_text)));
		} else {
			items.add(1, SectionItem.SectionItems.infoText(context.getString(R.string.bonus_section_title)));
			items.add(2, newObjectItem(2, bonus).withSelectable(false).build());
			items.add(3, SectionItem.SectionItems.infoText(context.getString(R.string.active_artifacts_section_title)));
		}
		if (!pattern.isEmpty()) {
			items.add(SectionItem.SectionItems.infoText(context.getString(R.string.active_pattern_section_title)));
			for (ArtifactState artifactState : pattern) {
				items.add(newObjectItem(3, artifactState).withSelectable(false).build());
			}
		}
	}

	public void setArtifacts(PlayerArtifacts artifacts) {
		this.artifacts = artifacts;
	}
}
