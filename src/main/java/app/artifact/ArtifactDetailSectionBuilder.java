/*
 * Builds the detail list for one artifact effect: a type 0 header showing the player's artifact if
 * one was set, else the bare effect, then a type 1 description item, a "modifies" heading and a
 * type 2 placement item. Items of type 1 and 2 always carry the type field, whether or not an
 * artifact was set.
 */
package app.artifact;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;

import app.artifacts.ArtifactEffect;
import app.ui.section.SectionCellView;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;

public class ArtifactDetailSectionBuilder extends BaseSection {
	private ArtifactEffect type;
	private PlayerArtifact artifact;

	public void buildSections(BkContext context) {
		items = new ArrayList<>();
		if (artifact != null) {
			// An artifact with no date gets no time, like in the other builders.
			items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class, artifact).withType(0).withDate(artifact.getDate()).build());
		} else {
			items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class, type).withType(0).build());
		}
		items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class, type).withType(1).build());
		items.add(SectionItem.SectionItems.infoText(context.getString(R.string.modifies)));
		items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class, type).withType(2).build());
	}

	public void setType(ArtifactEffect type) {
		this.type = type;
	}

	public void setArtifact(PlayerArtifact artifact) {
		this.artifact = artifact;
	}
}
