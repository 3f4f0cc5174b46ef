/*
 * Builds the rows of a habitat's unit list and keeps, per unit group, the unit counts the user has
 * selected. loadSections picks the source habitat and asks the troop type for the unit groups. For
 * each group it first reconciles the saved selection with the counts now available, then adds a
 * title row and the rows from addUnitRows. addUnitRows picks a layout from the group's battle type
 * and a derived transit type, and may call addActionButton and addHelpButtons, which append to the
 * same items list. setTroopType and setHabitatId must be called before loadSections. The selection
 * map persists across reloads and is read by getTotalUnitCount, hasUnits and calculateCost.
 */
package com.dorrefen.bk.ui.castle.unit;

import android.util.Pair;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.GameResourceList;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.HabitatUnitsList;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.modifier.Trade;
import app.ui.section.SectionCellView;
import sectionlist.BaseSection;
import sectionlist.SectionItem;
import app.util.ArrayUtils;

public class HabitatUnitDataSource extends BaseSection {

	/**
	 * Payload of the help row. When the home habitat is already among the player's sharing ids,
	 * alreadySoughtHelp is true and the row is built non-selectable.
	 */
	public static class HelpRequest {
		public final int habitatId;
		public final boolean alreadySoughtHelp;
		public final SeekingForHelp helpType;

		public HelpRequest(int habitatId, boolean alreadySoughtHelp, SeekingForHelp helpType) {
			this.habitatId = habitatId;
			this.alreadySoughtHelp = alreadySoughtHelp;
			this.helpType = helpType;
		}
	}

	/**
	 * When this id is 0 or not one of the player's habitats, findSourceHabitat falls back to the
	 * session's habitat.
	 */
	private int habitatId = 0;

	private UnitStationedDataSource.TroopType troopType;

	/**
	 * Keyed by group id; each value is a SparseIntArray from unit id to selected count. The raw
	 * Map type forces the casts on every read.
	 */
	private final Map unitCounts = new HashMap<>();

	/**
	 * Chooses the label resource for the group's action row and adds a habitat row for the other
	 * end of the group. The label defaults to recall and becomes send-back for defending troops.
	 * The shown habitat is the target, unless the target is the habitat on screen; then it is the
	 * home. For example, with habitatId 7, target 7 and home 3, the row shows habitat 3.
	 */
	private int addActionButton(BkContext bkContext, HabitatUnits units,
	                            UnitStationedDataSource.TroopType troopType) {
		int action = R.string.recall_troops;

		if (troopType == UnitStationedDataSource.TroopType.DEFENDING_TROOPS) {
			action = R.string.title_button_send_back;
		}

		PublicHabitat habitat = units.getTarget();
		PublicHabitat homeHabitat = units.getHome();
		PublicHabitat session = bkContext.session.getHabitat();
		PublicHabitat isAlly = habitatId != habitat.getId() ? habitat : homeHabitat;

		// When the group comes from the shown habitat and the session habitat is an ally of the
		// target, the label reverts to recall and the row shows the home habitat.
		if (homeHabitat.getId() == habitatId && session.isAllyOf(habitat)) {
			action = R.string.recall_troops;
			isAlly = homeHabitat;
		}


		// Inaccessible habitats get no row, but the label is still returned for the
		// stationed-troops row.
		if (isAlly.isAccessible()) {
			items.add(SectionItem.ObjectItems
					.ofObject(SectionCellView.class, isAlly)
					.withSubType(0).build());
		}
		return action;
	}

	private void addHelpButtons(BkContext bkContext, HabitatUnits units,
			SeekingForHelp seekingForHelp) {

		BkSession session = bkContext.session;
		// Help rows need both the help setting and an alliance. A null sharing list counts as not
		// yet asked.
		if (session.settings.helpRequestsEnabled) {
			if (session.player.hasAlliance()) {
				int[] helpReceivers = bkContext.session.player.getSharings().getIds();
				boolean alreadySoughtHelp = false;
				if (helpReceivers != null) {
					if (ArrayUtils.contains(helpReceivers, units.getHome().getId())) {
						alreadySoughtHelp = true;
					}
				}

				items.add(SectionItem.SectionItems.spacer());
				items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class,
						new HelpRequest(units.getHome().getId(), alreadySoughtHelp, seekingForHelp))
						.withSubType(5)
						.selectable(!alreadySoughtHelp).build());


				// The note only appears together with the non-selectable help row.
				if (alreadySoughtHelp) {
					items.add(SectionItem.SectionItems
							.text(bkContext.getString(R.string.you_have_already_sought_help_for_this_attack)));
				}
			}
		}
	}


	/**
	 * Derives a transit type first: an ATTACKER group becomes RETURN_ATTACKER when its target is
	 * accessible and among the player's habitats, otherwise ATTACKING; every other battle type
	 * becomes DEFENDING. The layout then splits three ways: HABITAT groups, ATTACKING groups, and
	 * all remaining groups.
	 */
	@SuppressWarnings({ "unchecked" })
	private void addUnitRows(List units, BkContext bkContext, HabitatUnits transform,
							 Habitat habitat) {
		BkSession bkSession = bkContext.session;
		BattleType battleType = transform.getBattleType();
		PublicHabitat target = transform.getTarget();

		int transitType;

		if (battleType.equals(BattleType.ATTACKER)) {
			HabitatList hl = bkSession.player.getHabitatList();
			if (target.isAccessible() && (hl.containsHabitat(target))) {
				transitType = Transit.Type.RETURN_ATTACKER.id;
			} else {
				transitType = Transit.Type.ATTACKING.id;
			}
		} else {
			transitType = Transit.Type.DEFENDING.id;
		}

		boolean sessionAllyCurrentHabitat = battleType.equals(BattleType.HABITAT);

		// HABITAT groups add rows only when they hold unit counts. The habitat row goes to items,
		// the unit rows to units; these are the same list when called from loadSections.
		if (sessionAllyCurrentHabitat) {
			if (transform.getUnitCounts() != null && transform.getUnitCounts().size() > 0) {

				PublicHabitat habitat22 = transform.getTarget();

				// Shows the group's home instead of its target when the target is the habitat on
				// screen.
				if (habitatId == habitat22.getId()) {
					habitat22 = transform.getHome();
				}

				if (habitat22.isAccessible()) {
					items.add(SectionItem.ObjectItems
							.ofObject(SectionCellView.class, habitat22)
							.withSubType(0).build());
				}

				for (int unitId : transform.getUnitTypeIds()) {
					units.add(SectionItem.ObjectItems
							.ofObject(SectionCellView.class,
									Pair.create(transform, Integer.valueOf(unitId)))
							.withSubType(1).build());
				}
			}
		} else {
			// Attacking groups get read-only unit rows, a next-battle note and call-for-help rows.
			// The return skips the sliders, transport rows and stationed-troops row below.
			if (transitType == Transit.Type.ATTACKING.id) {
				units.add(SectionItem.ObjectItems
						.ofObject(SectionCellView.class, target)
						.withSubType(0).build());

				for (int id : transform.getUnitTypeIds()) {
					units.add(SectionItem.ObjectItems
							.ofObject(SectionCellView.class, Pair.create(transform, id))
							.withSubType(1).build());
				}

				if (transform.getHome().getNextBattle() != null) {
					units.add(SectionItem.SectionItems.text(bkContext.getString(
							R.string.next_battle_xs,
							transform.getHome().getNextBattle().getDescription(bkContext))));
				}

				addHelpButtons(bkContext, transform, SeekingForHelp.CALL_FOR_HELP);
                return;
			}

			// add return button to top
			int action = addActionButton(bkContext, transform, this.troopType);

			// add units rows
			for (int id : transform.getUnitTypeIds()) {
				// Each slider row carries the group together with one unit id.
				units.add(SectionItem.ObjectItems
						.ofObject(BkSlider.class, Pair.create(transform, id))
						.withSubType(2).build());
			}

			// Transport is blocked when the shown habitat is the session habitat but not in the
			// player's habitat list, and for ATTACKER groups whose home is the shown habitat. For
			// example, shown and session habitat both 5, and 5 not owned, gives false.
			boolean allowTransport = !(habitat.getId() == bkSession.getHabitat().getId() && !bkSession.player
					.getHabitatList().containsHabitat(habitat));
			allowTransport = allowTransport
					&& (!battleType.equals(BattleType.ATTACKER) || transform.getHome().getId() != habitat
					.getId());

			if (allowTransport) {
				Class<?> cellClass = SectionCellView.class;
				HabitatUnitSection.TransitInfo transitInfo = null;

				// The two transit rows share one TransitInfo and appear only when the group's
				// target is one of the player's habitats; transitInfo is non-null exactly then.
				Habitat habitat22 = bkSession.player.getHabitatList().findById(
						transform.getTarget().getId());
				if (habitat22 != null) {
					transitInfo = new HabitatUnitSection.TransitInfo(transform.getId(),
							habitat22, transform.getHome());
					units.add(SectionItem.ObjectItems.ofObject(cellClass, transitInfo)
							.withSubType(6).build());
				}

				if (transitInfo != null) {
					units.add(SectionItem.ObjectItems.ofObject(cellClass, transitInfo)
							.withSubType(7).withTimeline(Long.MAX_VALUE).build());
				}
				// Carries the transit type, the troop type, the group and the label returned by
				// addActionButton.
				units.add(SectionItem.ObjectItems
						.ofObject(
								cellClass,
								new HabitatUnitSection.StationedTroops(transitType,
										this.troopType, transform, action))
						.withSubType(3).build());
			}

			if (transform.getHome().getNextBattle() != null) {
				units.add(SectionItem.SectionItems.text(bkContext.getString(
						R.string.next_battle_xs,
						transform.getHome().getNextBattle().getDescription(bkContext))));
			}

			// Counts are looked up by the group's home id; the resource rows appear only for a
			// positive count.
			int stationedCount = bkSession.player.getStationedCounts().get(
					transform.getHome().getId());

			if (stationedCount > 0) {
				// With five resources in the list, the index used below is 3.
				GameResourceList resourceList = bkSession.gameModel.gameResourceList;
				// second to last resource of the game's resource list
				Trade castleLoadResource = resourceList.get(resourceList.size() - 2);

				units.add(SectionItem.SectionItems.infoText(bkContext
						.getString(bkContext.getResourceTitleResId())));

				units.add(SectionItem.ObjectItems
						.ofObject(SectionCellView.class,
								Pair.create(castleLoadResource, stationedCount))
						.selectable(false).withSubType(4).build());
			}

			// ATTACKER groups in this branch get plan-attack help rows after all other rows.
			if (battleType.equals(BattleType.ATTACKER)) {
				addHelpButtons(bkContext, transform, SeekingForHelp.PLAN_ATTACK);
			}
		}
	}

	/**
	 * For example, habitatId 0 or an ally's habitat id gives the session's current habitat.
	 */
	private Habitat findSourceHabitat(BkSession bkSession) {
		Habitat habitat = bkSession.player.getHabitatList().findById(habitatId);
		if (habitat != null) {
			return habitat;
		}
		return bkSession.getHabitat();
	}

    private HabitatUnitsList loadUnits(final BkContext bkContext, final Habitat sourceHabitat) {
		// When the source is the shown habitat, units are taken at it; otherwise they are
		// collected across all of the player's habitats for habitatId.
		return sourceHabitat.getId() == habitatId ? troopType.unitsAt(sourceHabitat, habitatId) : troopType.collectUnits(bkContext.session.player.getHabitatList(), habitatId);
	}

	/**
	 * Sums the group's saved selection, so a group with every count at zero reports no units.
	 */
	public boolean hasUnits(final HabitatUnits units) {
		final SparseIntArray unitCount = (SparseIntArray)unitCounts.get(units.getId());
		return ArrayUtils.sumValues(unitCount) > 0;
	}

	public void loadSections(BkContext bkContext) {
		Habitat habitat = findSourceHabitat(bkContext.session);
		HabitatUnitsList troops = loadUnits(bkContext, habitat);

		String infoText = bkContext.getString(this.troopType.getTitle());
		// Replaces the rows on each call, while the selection map is kept.
		this.items = new ArrayList<>(troops.size());
		for (HabitatUnits transform : troops) {
			// reset the stored unit counts if we didn't query them yet
            if (!unitCounts.containsKey(transform.getId())) {
                // A group seen for the first time starts with its available counts as the
                // selection.
                unitCounts.put(transform.getId(), ArrayUtils.cloneArray(transform.getUnitCounts()));
            } else {
                // restore the current counts
                SparseIntArray unitCounts = transform.getUnitCounts();
                // The local unitCounts shadows the field here, so the saved map is reached through
                // this.unitCounts.
                SparseIntArray selectedCounts = (SparseIntArray) this.unitCounts.get(transform.getId());
                SparseIntArray newSelectionCounts = new SparseIntArray(unitCounts.size());
                for (int i = 0; i < unitCounts.size(); i++) {
                    int unitId = unitCounts.keyAt(i);
                    int unitCount = unitCounts.valueAt(i);
                    // Matches slots by unit id and caps them at the available count. For example,
                    // a saved 5 against an available 3 gives 3. Unit ids not saved become 0.
                    newSelectionCounts.put(unitId, Math.min(selectedCounts.get(unitId, 0), unitCount));
                }
                // Replacing the entry drops saved unit ids that the group no longer holds.
                this.unitCounts.put(transform.getId(), newSelectionCounts);
            }

			// Each group is introduced by the troop type's title row.
			this.items.add(SectionItem.SectionItems.infoText(infoText));

			addUnitRows(this.items, bkContext, transform, habitat);
		}
	}

	/**
	 * Sums every group in the map, including groups absent from the latest load, because
	 * loadSections never removes keys.
	 */
	public int getTotalUnitCount() {
		int count = 0;

        for (Object v : unitCounts.values()) {
            final SparseIntArray array = (SparseIntArray) v;

            for (int i=0; i < array.size(); i++) {
                count += array.valueAt(i);
            }
        }

		return count;
	}

	/**
	 * Returns the live map, so changes made by callers become the selection used for totals and
	 * costs.
	 */
	public Map getUnitCounts() {
		return unitCounts;
	}

	public long calculateCost(BkContext bkContext, HabitatUnitSection.TransitInfo info) {
		// Returns 0 when the unit list finds no unit for the selected counts.
		final SparseIntArray counts = (SparseIntArray) unitCounts.get(info.label);
		GameUnit unit = bkContext.session.gameModel.unitList.findByCounts(counts);

		return unit != null ? unit.calculateCost(bkContext, info.habitat, info.target) : 0;
	}

	public void setHabitatId(int habitatId) {
		this.habitatId = habitatId;
	}

	public void setTroopType(final UnitStationedDataSource.TroopType troopType) {
		this.troopType = troopType;
	}

    /**
     * Each constant supplies its own title resource. CALL_FOR_HELP is used for attacking groups,
     * and PLAN_ATTACK for ATTACKER groups shown with sliders.
     */
    public static enum SeekingForHelp {
		PLAN_ATTACK {
			@Override
			public int getTitleResId() {
				return R.string.plan_attack;
			}
		},
		CALL_FOR_HELP {
			@Override
			public int getTitleResId() {
				return R.string.call_help;
			}
		};

		public abstract int getTitleResId();
	}
}
