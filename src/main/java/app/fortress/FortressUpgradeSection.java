/*
 * Builds the rows of the fortress screen from three values given through setters, which must run
 * before loadSections. With a fortress it lists the center (type 1), linked expansions (type 2),
 * how many castles are still missing, pending expansion orders by end time (type 4) and, while
 * castles are missing, candidate castles wrapped in ExpansionCellHelper (type 3). Without one it
 * lists surrounding castles (type 5). Candidates are filtered to habitats not yet linked and not
 * targeted by a pending order. They are then sorted: the player's own first, enabled actions first
 * among those, then by distance and name.
 */
package app.fortress;

import app.section.cell.SectionCellFactory;
import app.util.SortedIntSet;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.CellHelper;
import com.dorrefen.bk.controller.ExpansionCellHelper;
import com.dorrefen.bk.controller.SurroundingCellHelper;
import com.dorrefen.bk.model.game.HabitatUpgradeList;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.habitat.HabitatUpgradeOrder;
import com.dorrefen.bk.model.habitat.OrderList;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import app.modifier.Colonization;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FortressUpgradeSection extends BaseSection {
	/**
	 * Fortress center read by both branches of loadSections, for its habitat map, order list and
	 * distances.
	 */
	private Habitat m_fortress;
	/**
	 * Chooses between the fortress rows and the surrounding-castles rows in loadSections.
	 */
	private boolean m_hasFortress;
	/**
	 * Candidate castles; loadSections replaces it with a filtered copy that is then sorted in
	 * place, so a non-empty list passed to setHabitats keeps its order.
	 */
	private List m_habitats;

	/**
	 * Shallow copy: the map is new but keys and helper values are the same objects as in source.
	 */
	private HashMap copyHabitatMap(HashMap source) {
		HashMap result = new HashMap(source.size());
		Iterator iterator = source.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			PublicHabitat key = (PublicHabitat) entry.getKey();
			CellHelper value = (CellHelper) entry.getValue();
			result.put(key, value);
		}
		return result;
	}

	/**
	 * Keeps, in order, habitats whose id is neither in the fortress's habitat map nor in
	 * excludedPositions; null or empty input comes back as the same reference. Example: ids 7, 9,
	 * 12 with 9 linked and 12 excluded yields just 7.
	 */
	private List filterUnlinkedHabitats(Habitat fortress, List habitats, SortedIntSet excludedPositions) {
		List filtered = habitats;
		if (habitats != null && !habitats.isEmpty()) {
			filtered = new ArrayList(habitats.size());
			HabitatMap habitatMap = fortress.getHabitatMap();
			for (Object habitat : habitats) {
				PublicHabitat publicHabitat = (PublicHabitat) habitat;
				if (habitatMap.getHabitat(publicHabitat.getId()) == null && !excludedPositions.contains(publicHabitat.getId())) {
					filtered.add(publicHabitat);
				}
			}
		}
		if (filtered == null) {
			filtered = habitats;
		}
		return filtered;
	}

	/**
	 * Takes from the fortress's order list the orders whose type id equals the expansion upgrade's
	 * key, then sorts them by end time; a null expansionUpgrade yields an empty list.
	 */
	private OrderList collectExpansionOrders(Colonization expansionUpgrade) {
		OrderList upgradeOrders = this.m_fortress.getOrderList();
		OrderList expansionOrders = new OrderList();
		Iterator iterator = upgradeOrders.iterator();
		while (iterator.hasNext()) {
			HabitatUpgradeOrder order = (HabitatUpgradeOrder) iterator.next();
			if (expansionUpgrade != null && order.getTypeId() == expansionUpgrade.primaryKey) {
				expansionOrders.add(order);
			}
		}
		expansionOrders.sortByEndTime();
		return expansionOrders;
	}

	/**
	 * Maps each candidate to an ExpansionCellHelper bound to the fortress and the expansion
	 * upgrade; these helpers become the payloads of type 3 rows.
	 */
	private HashMap buildUpgradeControllers(BkContext context, Colonization expansionUpgrade) {
		HashMap controllers = new HashMap();
		Iterator iterator = this.m_habitats.iterator();
		while (iterator.hasNext()) {
			PublicHabitat habitat = (PublicHabitat) iterator.next();
			ExpansionCellHelper controller = new ExpansionCellHelper(context, this.m_fortress, habitat, expansionUpgrade);
			controllers.put(habitat, controller);
		}
		return controllers;
	}

	/**
	 * Maps each candidate to a SurroundingCellHelper, used here only to rank candidates while
	 * sorting.
	 */
	private HashMap buildHabitatControllers(BkContext context) {
		HashMap controllers = new HashMap();
		Iterator iterator = this.m_habitats.iterator();
		while (iterator.hasNext()) {
			PublicHabitat habitat = (PublicHabitat) iterator.next();
			SurroundingCellHelper controller = new SurroundingCellHelper(context, habitat);
			controllers.put(habitat, controller);
		}
		return controllers;
	}

	/**
	 * Castles still needed: the construction upgrade's habitatAmount minus linked expansions minus
	 * pending expansion orders, floored at zero. Example: amount 4, 1 linked, 2 pending gives 1;
	 * amount 4, 3 linked, 2 pending gives 0 rather than -1. Zero when no construction upgrade
	 * exists.
	 */
	private int remainingCastles(HabitatUpgradeList upgradeList, HabitatMap expansions, OrderList expansionOrders) {
		int extraCastles = 0;
		Colonization castleUpgrade = (Colonization) upgradeList.get("FortressConstruction");
		if (castleUpgrade != null) {
			extraCastles = castleUpgrade.habitatAmount - expansions.size() - expansionOrders.size();
			extraCastles = Math.max(extraCastles, 0);
		}
		return extraCastles;
	}

	private void addExpansionSection(final BkContext context, SortedIntSet excludedHabitats, Colonization expansionUpgrade) {
		this.m_habitats = filterUnlinkedHabitats(this.m_fortress, this.m_habitats, excludedHabitats);
		HashMap upgradeControllers = null;
		if (this.m_habitats != null && !this.m_habitats.isEmpty()) {
			upgradeControllers = buildUpgradeControllers(context, expansionUpgrade);
			// Sorting gets a copy of the helper map, while the original is still used below to
			// look up each row's payload.
			HashMap surroundingControllers = copyHabitatMap(upgradeControllers);
			this.m_habitats = sortHabitats(context, this.m_habitats, this.m_fortress, surroundingControllers);
		}
		// The spacer and heading are added only if candidates survive filtering, so no empty
		// heading appears.
		if (this.m_habitats != null && !this.m_habitats.isEmpty()) {
			this.items.add(SectionItem.SectionItems.spacer());
			this.items.add(SectionItem.SectionItems.infoText(context.getString(R.string.fortress_expansion)));
			Iterator iterator = this.m_habitats.iterator();
			while (iterator.hasNext()) {
				PublicHabitat habitat = (PublicHabitat) iterator.next();
				// upgradeControllers is non-null here because the block above ran whenever this
				// list is non-empty.
				ExpansionCellHelper upgradeHelper = (ExpansionCellHelper) upgradeControllers.get(habitat);
				SectionItem item = newObjectItem(3, upgradeHelper).build();
				this.items.add(item);
			}
		}
	}

	/**
	 * Unlike the expansion rows, the spacer and heading are added even when no castle qualifies;
	 * each row carries the habitat itself as payload.
	 */
	private void addSurroundingSection(BkContext context) {
		this.items.add(SectionItem.SectionItems.spacer());
		this.items.add(SectionItem.SectionItems.infoText(context.getString(R.string.possible_surrounding_castles)));
		// Empty exclusion set, so only habitats already linked to the fortress are dropped.
		SortedIntSet excludedHabitats = new SortedIntSet(0);
		this.m_habitats = filterUnlinkedHabitats(this.m_fortress, this.m_habitats, excludedHabitats);
		if (this.m_habitats != null && !this.m_habitats.isEmpty()) {
			HashMap surroundingControllers = buildHabitatControllers(context);
			this.m_habitats = sortHabitats(context, this.m_habitats, this.m_fortress, surroundingControllers);
		}
		if (this.m_habitats != null && !this.m_habitats.isEmpty()) {
			Iterator habitatIterator = this.m_habitats.iterator();
			while (habitatIterator.hasNext()) {
				PublicHabitat habitat = (PublicHabitat) habitatIterator.next();
				SectionItem nextItem = newObjectItem(5, habitat).build();
				this.items.add(nextItem);
			}
		}
	}

	/**
	 * Sorts the given list in place and returns that same list.
	 */
	private List sortHabitats(final BkContext context, List habitats, final Habitat fortress, final HashMap controllers) {
		Collections.sort(habitats, new Comparator() {
			private int compareByName(PublicHabitat left, PublicHabitat right) {
				String leftName = left.getName(context);
				String rightName = right.getName(context);
				return leftName.compareTo(rightName);
			}

			// A habitat whose helper reports an enabled action ranks first; one missing from
			// controllers counts as not enabled.
			private int compareBySelection(PublicHabitat left, PublicHabitat right) {
				boolean leftSelected = controllers.containsKey(left)
						&& ((CellHelper) controllers.get(left)).isActionEnabled();
				boolean rightSelected = controllers.containsKey(right)
						&& ((CellHelper) controllers.get(right)).isActionEnabled();
				int selectionDiff = (leftSelected ? 1 : 0) - (rightSelected ? 1 : 0);
				if (selectionDiff == 0) {
					return compareByDistance(left, right);
				}
				// Returns -1 when only left is enabled, which places left ahead.
				return selectionDiff > 0 ? -1 : 1;
			}

			private int compareByDistance(PublicHabitat left, PublicHabitat right) {
				int leftDistance = fortress.distanceTo(left);
				int rightDistance = fortress.distanceTo(right);
				// Nearer habitats come first; equal distances fall back to name order.
				int distanceDiff = leftDistance - rightDistance;
				if (distanceDiff == 0) {
					return compareByName(left, right);
				}
				return distanceDiff;
			}

			// Player-owned habitats rank before all others; only pairs of owned habitats are
			// compared by action state, every other pair goes straight to distance.
			public int compareHabitats(PublicHabitat left, PublicHabitat right) {
				HabitatList controlledHabitats = context.session.player.getHabitats();
				boolean leftControlled = controlledHabitats.containsHabitat(left);
				boolean rightControlled = controlledHabitats.containsHabitat(right);
				if (leftControlled && rightControlled) {
					return compareBySelection(left, right);
				} else if (leftControlled) {
					return -1;
				} else if (rightControlled) {
					return 1;
				} else {
					return compareByDistance(left, right);
				}
			}

			@Override
			public int compare(Object object, Object object2) {
				return compareHabitats((PublicHabitat) object, (PublicHabitat) object2);
			}
		});

		return habitats;
	}

	@Override
	public SectionCellFactory getViewType(int type) {
		// All row types of this section share one cell factory
		switch (type) {
			case 1:
				return SectionCellFactory.spacerFactory;
			case 2:
				return SectionCellFactory.spacerFactory;
			case 3:
				return SectionCellFactory.spacerFactory;
			case 4:
				return SectionCellFactory.spacerFactory;
			case 5:
				return SectionCellFactory.spacerFactory;
		}
		// Any type outside 1 to 5 gets no factory.
		return null;
	}

	/**
	 * Rebuilds items from scratch on each call, in the order the rows appear on screen.
	 */
	public void loadSections(BkContext context) {
		this.items = new ArrayList();
		// Gathers target habitat ids of pending expansion orders so castles already being
		// connected are not offered again.
		SortedIntSet excludedHabitats = new SortedIntSet();

		// Fortress
		if (this.m_hasFortress) {
			this.items.add(SectionItem.SectionItems.infoText(context.getString(R.string.fortress)));
			SectionItem fortressItem = newObjectItem(1, this.m_fortress)
					.build();
			this.items.add(fortressItem);

			HabitatUpgradeList upgradeList = context.session.gameModel.habitatUpgradeList;
			HabitatUpgradeOrder fortressUpgradeOrder = this.m_fortress.getUpgradeOrder(upgradeList);

			// Case of not yet built fortress
			Colonization constructionUpgrade = (Colonization) upgradeList.get("FortressConstruction");
			// True only when the fortress's current upgrade order is the construction itself;
			// linked expansions are then shown as not removable.
			boolean isFortressConstruction = fortressUpgradeOrder != null && constructionUpgrade != null
					&& fortressUpgradeOrder.getTypeId() == constructionUpgrade.primaryKey;

			HabitatMap expansions = this.m_fortress.getHabitatMap();
			// Positions are one-based: the habitat at index 0 becomes expansion 1.
			for (int i = 0; i < expansions.size(); i++) {
				PublicHabitat habitat = expansions.habitatAt(i);
				HabitatUpgradeCellBinder.ExpansionItem expansionItem = new HabitatUpgradeCellBinder.ExpansionItem(i + 1,
						habitat, this.m_fortress, isFortressConstruction == false);
				SectionItem rowItem = newObjectItem(2, expansionItem).build();
				this.items.add(rowItem);
			}

			// Remaining castles
			Colonization expansionUpgrade = (Colonization) upgradeList
					.get("FortressExpansion");
			OrderList expansionOrders = collectExpansionOrders(expansionUpgrade);
			int extraCastles = remainingCastles(upgradeList, expansions, expansionOrders);

			if (extraCastles > 0) {
				this.items.add(SectionItem.SectionItems.text(context.getString(R.string.you_need_xd_extra_castles_to_create_a_fortress, extraCastles)));
			}
			if (!expansionOrders.isEmpty()) {
				this.items.add(SectionItem.SectionItems.infoText(context.getString(R.string.extension_list)));
				Iterator expansionIterator = expansionOrders.iterator();
				while (expansionIterator.hasNext()) {
					HabitatUpgradeOrder order = (HabitatUpgradeOrder) expansionIterator.next();
					SectionItem orderItem = newObjectItem(4, order)
							.withDate(order.getCompleteDate()).build();
					this.items.add(orderItem);

					PublicHabitat habitat = order.getHabitat();
					// An order without a habitat still gets a row but excludes nothing.
					if (habitat != null) {
						int habitatId = habitat.getId();
						excludedHabitats.add(habitatId);
					}
				}
			}

			// Possible new expansions
			if (extraCastles > 0) {
				// Candidates are offered only while castles are still missing; with none missing
				// the rows end after the orders.
				addExpansionSection(context, excludedHabitats, expansionUpgrade);
			}
		} else {
			// Surrounding section
			addSurroundingSection(context);
		}
	}

	public void setFortress(Habitat fortress) {
		this.m_fortress = fortress;
	}

	public void setHasFortress(boolean hasFortress) {
		this.m_hasFortress = hasFortress;
	}

	public void setHabitats(List habitats) {
		this.m_habitats = habitats;
	}
}
