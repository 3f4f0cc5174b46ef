/*
 * Builds the inventory list for one base slot. It begins with a heading and the slot's current
 * artifact, or a null, unselectable item when the slot is empty, followed by a clear item. After
 * that, each effect type gets a heading followed by the artifacts that are not placed anywhere.
 * slot and artifacts must be set before buildSections.
 */
package app.artifact;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;

import app.artifacts.ArtifactEffect;
import app.ui.section.SectionCellView;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;
import java.util.List;

public class ArtifactSelectedSectionBuilder extends BaseSection {

	private int slot;
	private PlayerArtifacts artifacts;

	public void buildSections(BkContext context) {
		items = new ArrayList<>();
		items.add(SectionItem.SectionItems.infoText(context.getString(R.string.selected_artifact_section_title)));
		{
			PlayerArtifact a = artifacts.getBySlot(slot);
			// Type 1 is used whether or not the slot holds an artifact; the renderer shows the
			// empty-slot text for a null payload.
			SectionItem.SectionItemBuilder b =
					SectionItem.ObjectItems
							.ofObject(SectionCellView.class, a)
							.withSelectable(a != null)
							.withType(1);
			if (a != null && a.getDate() != null)
				b.withTime(a.getDate().getTime());
			items.add(b.build());
			if (a != null) {
				// The clear item exists only when the slot holds something to clear.
				items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class, a).withType(3).build());
			}
		}
		// artifactTypes and descriptionResIds are parallel arrays: index i pairs an effect pair
		// with its heading, and the loop bound of 5 matches both lengths.
		int[][] artifactTypes =
				{ ArtifactEffect.PAIR_0_NEG1, ArtifactEffect.PAIR_3_2, ArtifactEffect.PAIR_4_1,
						ArtifactEffect.PAIR_5_1, ArtifactEffect.PAIR_6_NEG1 };
		int[] descriptionResIds =
				new int[] { R.string.bk_server_artifact_type_pay_less, R.string.bk_server_artifact_type_generate_more,
						R.string.bk_server_artifact_type_attack_stronger, R.string.bk_server_artifact_type_defend_stronger,
						R.string.bk_server_artifact_type_move_faster };

		for (int i = 0; i < 5; i++) {
			int[] pair = artifactTypes[i];
			List<PlayerArtifact> playerArtifacts = artifacts.getByEffectType(pair);
			// The heading appears whenever the effect has any artifacts, even if all of them are
			// placed and no rows follow it.
			if (!playerArtifacts.isEmpty()) {
				items.add(SectionItem.SectionItems.infoText(context.getString(descriptionResIds[i])));
				for (PlayerArtifact a : playerArtifacts) {
					// Slot 0 means the artifact is not placed.
					if (a.getSlot() == 0) {
						SectionItem.SectionItemBuilder b = SectionItem.ObjectItems.ofObject(SectionCellView.class, a).withType(2);
						if (a.getDate() != null) {
							b.withTime(a.getDate().getTime());
						}
						items.add(b.build());
					}
				}
			}
		}
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public void setArtifacts(PlayerArtifacts artifacts) {
		this.artifacts = artifacts;
	}
}
