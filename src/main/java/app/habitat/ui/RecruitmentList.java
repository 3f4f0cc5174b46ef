/*
 * Builds the section list for a building. When the building has unit factories, the list holds an
 * info header, one selectable row per unit in ascending primary key order, a spacer, then an
 * actions header and a row carrying the player's auto-drink setting; otherwise the list is empty.
 * setSource must be called before buildItems.
 */
package app.habitat.ui;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.GameUnit;
import app.building.SelectableDataSource;
import app.modifier.Building;
import app.section.cell.SectionCellFactory;
import sectionlist.SectionItem;

import java.util.ArrayList;
import java.util.Arrays;

public class RecruitmentList extends SelectableDataSource {

	private Building source;

	@Override
	public SectionCellFactory getViewType(int pItemType) {
		// Item types 0 (unit rows) and 1 (the auto-drink row) both use the spacer cell factory,
		// and any other type yields null.
		switch (pItemType) {
			case 0:
			case 1:
				return SectionCellFactory.spacerFactory;
		}
		return null;
	}

	public void buildItems(BkContext context) {
		if (source.hasUnitFactories()) {
			// Sorting a copy leaves the building's own factory array in its original order.
			int[] recruitableUnits = Arrays.copyOf(source.unitFactories, source.unitFactories.length);
			// The extra four slots cover the recruiting header, spacer, actions header and action
			// row.
			items = new ArrayList<>(recruitableUnits.length + 4);
			if (recruitableUnits.length > 0) {
				items.add(SectionItem.Factory.newInfoText(context.getString(R.string.unit_recruiting)));

				Arrays.sort(recruitableUnits);
				for (int unitId : recruitableUnits) {
					GameUnit unit = context.session.gameModel.unitList.findByPrimaryKey(unitId);
					items.add(newObjectItem(0, unit).build());
				}
				items.add(SectionItem.Factory.newSpacerItem());
			}
			items.add(SectionItem.Factory.newInfoText(context.getString(R.string.actions)));
			boolean autodrinkEnabled = context.session.player.getSettings().isAutoDrinkEnabled();
			items.add(super.newObjectItem(1, autodrinkEnabled).build());
		} else {
			items = new ArrayList<>(0);
		}
	}

	public void setSource(Building building) {
		this.source = building;
	}
}
