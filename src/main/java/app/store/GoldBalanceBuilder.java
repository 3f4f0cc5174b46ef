/*
 * Builds a single non-selectable type 1 item holding the session player's gold, replacing any
 * earlier items on each build; type 1 gets the spacer cell factory, other types none.
 */
package app.store;

import com.dorrefen.bk.BkContext;

import app.section.cell.SectionCellFactory;
import app.sectionlist.SectionBuilder;

import java.util.ArrayList;

public class GoldBalanceBuilder extends SectionBuilder {

	@Override public SectionCellFactory getViewType(int subType) {
		switch (subType) {
			case 1:
				return SectionCellFactory.spacerFactory;
		}
		return null;
	}

	public void buildSections(BkContext context) {
		items = new ArrayList<>();
		items.add(newObjectItem(1, context.session.player.getGold())
				.setSelectable(false).build());
	}

}
