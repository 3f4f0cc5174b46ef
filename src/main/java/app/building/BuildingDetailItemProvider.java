/*
 * Builds the ordered rows for a building's detail screen from the session's current habitat.
 * setBuilding must be called first. buildItems then replaces items with a header and a
 * description, followed by optional sections for storage, production, market distance, modifiers,
 * battle values, queued upgrades, the next level and required knowledge, each tagged with a type
 * number. getViewType maps those numbers to cell factories, and the event listener reacts to types
 * 2, 8 and 9.
 */
package app.building;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.BuffList;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.ModifierList;
import com.dorrefen.bk.model.habitat.BuffOrder;
import com.dorrefen.bk.model.habitat.BuildingOrderList;
import com.dorrefen.bk.model.habitat.BuildingQueueEntry;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.OrderList;
import com.dorrefen.bk.model.habitat.Resource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.building.BuildingBasicInformationSection.BuildingItem;
import app.building.BuildingBasicInformationSection.QueuedBuildingItem;
import app.building.BuildingBasicInformationSection.ResourceInfo;
import app.building.BuildingBasicInformationSection.UnitBattleItem;
import app.modifier.Building;
import app.modifier.HabitatModifier;
import app.modifier.Trade;
import app.section.cell.SectionCellFactory;
import app.util.ArrayUtils;
import app.util.TextFormats;

public class BuildingDetailItemProvider extends SelectableDataSource {

	/**
	 * Set through setBuilding; buildItems dereferences it at once, so it must be non-null before
	 * that call.
	 */
	private Building building;

	@Override
	public SectionCellFactory getViewType(int type) {
		switch (type) {
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				return SectionCellFactory.spacerFactory;
			case 1:
				return SectionCellFactory.descriptionFactory;
			case 9:
				return SectionCellFactory.captionFactory;
			default:
				return null;
		}
	}

	public void buildItems(final BkContext context) {
		// A fresh list on every call, so rebuilding does not append to an earlier result.
		items = new ArrayList();
		final BkSession session = context.session;
		final Habitat habitat = session.getHabitat();

		items.add(newObjectItem(0, building).setSelectable(false).build());
		items.add(newObjectItem(1, building.getDescriptionId(context)).setSelectable(false).build());

		/*
		 * storage items
		 */
		if (building.hasStoreResources()) {
			// Sorted on a copy so the building's own storeResources array keeps its order.
			final int[] storeResources = new int[building.storeResources.length];
			System.arraycopy(building.storeResources, 0, storeResources, 0, storeResources.length);
			Arrays.sort(storeResources);
			for (int primaryKey : storeResources) {
				final Trade gameResource = (Trade) session.gameModel.gameResourceList.findById(primaryKey);
				if (gameResource != null) {
					final Resource resource = (Resource) habitat.getResources().get(gameResource.primaryKey);
					// resource 4 shows the remaining capacity instead of the stored amount
					final String info = TextFormats.formatFraction(
							gameResource.primaryKey == 4 ? resource.getCapacity()
									- resource.getAmount() : resource.getAmount(),
							building.storeAmount);
					// Unknown resource ids are skipped. For other resources the stored amount is
					// formatted against storeAmount, so 300 stored with storeAmount 1000 is passed
					// as (300, 1000).
					items.add(newObjectItem(3,
							Pair.create(gameResource, info)).setSelectable(false).build());
				}
			}
		}

		/*
		 * production items
		 */
		if (building.hasResourceGeneration()) {
			// One production row per key of generateResources.
			final int[] ids = ArrayUtils.keysToArray(building.generateResources);
			final ModifierList modifierList = habitat.getModifierList(session.gameModel);

			for (int resourceId : ids) {
				final Trade gameResource = (Trade) session.gameModel.gameResourceList
						.findById(resourceId);

				// Hourly production comes from the habitat's modifier list; if buff 3 exists and
				// has not expired, it is multiplied by that buff's percentage, so 100 with 1.5
				// becomes 150.
				BigDecimal baseProduction = BigDecimal.valueOf(modifierList.computeProduction(context, building,
						gameResource));

				final BuffList buffList = session.gameModel.buffList;
				BuffOrder buff = habitat.findBuff(buffList, 3);
				if (buff != null && !buff.isExpired(session)) {
					baseProduction = baseProduction.multiply(buff.getBuff(buffList).percentage);
				}

				// Rounded half-even to a whole number: 122.5 shows as "+ 122 / h " and 123.5 as "+
				// 124 / h ".
				final String text = "+ " + Integer.toString(baseProduction.setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue()) +
						" / h ";
				final ResourceInfo info = new BuildingBasicInformationSection.ResourceInfo(
						gameResource, building, text);
				items.add(newObjectItem(4, info).setSelectable(false).build());
			}
		}

		/*
		 * market stuff
		 */
		final int marketDistance = building.marketDistance;
		// Only a positive market distance gets a row.
		if (marketDistance > 0) {
			items.add(newObjectItem(5, Integer.valueOf(marketDistance))
					.setSelectable(false).build());
		}

		/*
		 * modifiers
		 */
		if (building.modifiers != null && building.modifiers.length > 0) {
			// Sorted on a copy, as with storage; each key is looked up in the game's modifier
			// list.
			final int[] sorted = new int[building.modifiers.length];
			System.arraycopy(building.modifiers, 0, sorted, 0, sorted.length);
			Arrays.sort(sorted);
			for (int primaryKey : sorted) {
				final HabitatModifier modifier = (HabitatModifier) session.gameModel.modifierList
						.findById(primaryKey);
				items.add(newObjectItem(6, modifier)
						.setSelectable(false).build());
			}
		}

		/*
		 * battle stats
		 */
		if (building.battleValues != null && building.battleValues.size() > 0) {
			// Three rows share the same battleValues map, one per unit type name.
			String[] unitTypes = { "Artillery", "Infantry", "Cavalry" };
			for (String unitType : unitTypes) {
				final UnitBattleItem bonus = new BuildingBasicInformationSection.UnitBattleItem(unitType,
						building.battleValues);
				items.add(newObjectItem(7, bonus)
						.setSelectable(false).build());
			}
		}

		/*
		 * Build queue
		 */
		List<QueuedBuildingItem> collectQueueEntries = collectQueueEntries(context, building);
		// Queued rows carry their completion time in milliseconds as the timestamp.
		for (QueuedBuildingItem entry : collectQueueEntries) {
			items.add(newObjectItem(8, entry)
					.setTimestamp(entry.entry.getCompleteDate().getTime()).build());
		}

		/*
		 * Next Level
		 */
		final boolean isUpgradeBlocked = building.isUpgradeBlocked(session.getHabitat().getBuildingOrders(),
				session.gameModel.buildingList);
		// The next-level row appears only when current orders do not block the upgrade and the
		// built item has a resource list.
		if (!isUpgradeBlocked) {
			BuildingItem item = BuildingListDataSource.createBuildingItem(context, building);
			if (item.resourceList != null) {
				items.add(newObjectItem(9, item).build());
			}
		}

		/*
		 * preconditions
		 */
		final Building resolvedUpgrade = building.resolveUpgrade(session.gameModel.buildingList,
				session.getHabitat().getBuildingOrders());
		// Required knowledge comes from the upgrade resolved against queued orders, not from the
		// shown building; each row pairs it with the habitat.
		if (resolvedUpgrade != null && resolvedUpgrade.requiredKnowledge != null
				&& resolvedUpgrade.requiredKnowledge.length > 0) {
			for (int key : resolvedUpgrade.requiredKnowledge) {
				final Knowledge knowledge = (Knowledge) session.gameModel.knowledgeList.findById(key);
				items.add(newObjectItem(2,
						Pair.create(knowledge, habitat)).build());
			}
		}
	}

	/**
	 * Keeps this building's queued orders whose type id is greater than building2's primary key,
	 * and each item also holds the whole filtered list. Returns an empty list when the habitat has
	 * no orders or none match.
	 */
	public List collectQueueEntries(final BkContext context, final Building building2) {
		final Habitat planet = context.session.getHabitat();
		final List collectedEntries = new ArrayList();

		final BuildingOrderList fullList = planet.getBuildingOrders();
		if (fullList.size() > 0) {
			OrderList filterByBuilding = fullList.filterByBuilding(building2);
			if (!filterByBuilding.isEmpty()) {
				for (BuildingQueueEntry entry : (Iterable<BuildingQueueEntry>) filterByBuilding) {
					if (entry.getTypeId() > building2.primaryKey) {
						QueuedBuildingItem item = new BuildingBasicInformationSection.QueuedBuildingItem(
								filterByBuilding, entry, building2);
						collectedEntries.add(item);
					}
				}
			}
		}
		return collectedEntries;
	}

	public void setBuilding(final Building building) {
		this.building = building;
	}

}
