/*
 * Builds the item list for a battle report: a spacer, a headline text, then for each battle party
 * a title row followed by optional survivor and loss rows. The parties, battle type and headline
 * come in through setters, and parties must be set before buildSections runs. Each call replaces
 * the earlier item list.
 */
package jalralia;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.BkServerReportBattlePartyArray;
import com.dorrefen.bk.model.server.BkServerReportBattleParty;

import app.ui.section.SectionCellView;

import java.util.ArrayList;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

public class JalraLiaSection extends BaseSection {

	private BkServerReportBattlePartyArray parties;
	private BattleType battleType;
	private String headline;
	
	public void buildSections(BkContext context) {
		items = new ArrayList<>();
		items.add(SectionItem.SectionItems.spacer());
		items.add(SectionItem.SectionItems.infoText(headline));
		
		for (int j = 0; j < parties.size(); j++) {
			BkServerReportBattleParty party = parties.valueAt(j);
			String title = party.habitat.getDisplayName(context);
			// Attacker reports never get the own prefix; otherwise a habitat found among the
			// current player's habitats gets the own string and " - " put before its name.
			if (battleType != BattleType.ATTACKER && context.session.player.getHabitats().findById(party.habitat.id) != null) {
				title = context.getString(R.string.own) + " - " + title;
			}
			items.add(SectionItem.SectionItems.labelValue(title, party.habitat));
			// sub type 0 lists the survivors, sub type 1 the losses
			if (party.units != null && party.units.size() > 0) {
				items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class, party).setClickable(false).setType(0).build());
			}
			// A null or empty map adds no row, so a party with no losses shows only its title and
			// survivors.
			if (party.losses != null && party.losses.size() > 0) {
				items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class, party).setClickable(false).setType(1).build());
			}
		}
	}

	public void setParties(BkServerReportBattlePartyArray parties) {
		this.parties = parties;
	}

	public void setBattleType(BattleType type) {
		this.battleType = type;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

}
