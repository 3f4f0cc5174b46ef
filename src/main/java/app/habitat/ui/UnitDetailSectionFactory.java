/*
 * Builds the ordered item list for a unit's detail screen from the unit set with setUnit, and maps
 * item types to cell factories. buildSections must run after setUnit, since each call replaces the
 * list and leaves it empty when there is no unit. Items carry the type numbers and payloads that
 * the detail binder switches on, with knowledge rows paired with their unit.
 */
package app.habitat.ui;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.ModifierList;
import com.dorrefen.common.IDeviceProfile;

import app.section.cell.SectionCellFactory;
import app.ui.section.SectionCellView;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.AbstractMap;
import java.util.ArrayList;

public class UnitDetailSectionFactory extends BaseSection {

	private GameUnit unit;

	@Override
	public SectionCellFactory getViewType(final int viewTypeKey) {
		// Any key not listed here gets null.
		switch (viewTypeKey) {
			case 0:
				return SectionCellFactory.headerFactory;
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
				return SectionCellFactory.captionDoubleFactory;
			case 3:
				return SectionCellFactory.descriptionFactory;
			default:
				return null;
		}
	}

	public void buildSections(final BkContext context) {
		this.items = new ArrayList<>();
		if (this.unit != null) {

			final GameUnit unit = this.unit;
			// info
			this.items.add(SectionItem.SectionItems.infoText(unit.getName(context)));
			
			// The poster row and its spacer are skipped on devices with a LOW memory spec.
			if(context.deviceProfile.getMemorySpec() != IDeviceProfile.MemorySpec.LOW){
				this.items.add(SectionItem.ObjectItems.ofObjectWithType(SectionCellView.class, unit, 0));
				this.items.add(SectionItem.SectionItems.spacer());
			}

			// Cost
			this.items.add(SectionItem.ObjectItems.ofObjectWithType(SectionCellView.class, unit, 1));

			/* knowledge */
			final int[] knowledgeDependencyArray = unit.knowledgeDependencies;
			if (knowledgeDependencyArray != null && knowledgeDependencyArray.length > 0) {
				for (final int knowledgeDependencyIdentifier : knowledgeDependencyArray) {
					// Adds one non-selectable row per knowledge dependency, paired with the unit
					// so the payload carries both.
					final Knowledge knowledge = context.session.gameModel.knowledgeList.findById(knowledgeDependencyIdentifier);
					
					items.add(newObjectItem(2, new Pair<GameUnit, Knowledge>(unit, knowledge)).setSelectable(false).build());

				}
			}
			// Description
			this.items.add(newObjectItem(3, unit).setSelectable(false).build());

			// Speed
			this.items.add(newObjectItem(4, unit).setSelectable(false).build());

			// Transport
			this.items.add(newObjectItem(5, unit).setSelectable(false).build());

			// Corps
			this.items.add(newObjectItem(6, unit).setSelectable(false).build());

			final AbstractMap battleValues = unit.battleValues;
			if (battleValues != null && battleValues.size() > 0) {
				final ModifierList mods = context.session.getHabitat().getModifiers(context.session.gameModel);
				BattleValues values;
				// Modified battle values are used only when the habitat has modifiers and the unit
				// has a corps type other than "Transport"; otherwise the unit's own values are
				// shown.
				if (mods.size() > 0 && unit.corpsType != null && !unit.corpsType.equals("Transport")) {
					values = unit.getModifiedBattleValues(context, mods);
				} else {
					values = unit.battleValues;
				}

				// Three battle rows are added in this order, each pairing the same values with one
				// corps name.
				final String[] corpsArray = new String[]{"Artillery", "Infantry", "Cavalry"};
				for(final String corps: corpsArray){
					items.add(newObjectItem(7, new Pair<BattleValues, String>(values, corps)).setSelectable(false).build());
				}
			}
		}
	}

    /**
     * The new unit takes effect on the next buildSections call.
     */
    public void setUnit(final GameUnit unit) {
        this.unit = unit;
    }
}
