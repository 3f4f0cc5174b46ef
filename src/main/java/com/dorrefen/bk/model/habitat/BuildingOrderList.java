/*
 * Queue of BuildingQueueEntry orders with helpers that follow chains of consecutive type ids.
 * countQueueLength starts one chain for each distinct level. countChainFrom then uses
 * findNextLevel to step to the entry whose type id is one higher, counting while entries are
 * stalled and resolve in the BuildingList.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.game.BuildingList;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.modifier.Building;

public class BuildingOrderList extends OrderList<BuildingQueueEntry> {

	public BuildingOrderList() {
	}

	public BuildingOrderList(int capacity) {
		super(capacity);
	}

	/**
	 * Finds the order whose type id follows the one of the given order.
	 *
	 * @param order The order whose successor to find.
	 * @return The order with the next type id if present else null.
	 */
	private BuildingQueueEntry findNextLevel(BuildingQueueEntry order) {
		// Example: an entry with type id 305 looks for 306, and the first match in iteration order
		// wins.
		final int nextLevelKey = order.getTypeId() + 1;
		for (BuildingQueueEntry entry : (Iterable<BuildingQueueEntry>) this) {
			if (entry.getTypeId() == nextLevelKey) {
				return entry;
			}
		}
		return null;
	}

	public BuildingOrderList filterByBuilding(Building building) {
		final BuildingOrderList result = new BuildingOrderList();
		for (BuildingQueueEntry entry : (Iterable<BuildingQueueEntry>) this) {
			if (entry.getLevel() == building.getBaseType()) {
				result.add(entry);
			}
		}
		return result;
	}

	public int countQueueLength(BuildingList buildingList) {
		final Set<Integer> visitedLevels = new HashSet<>();
		int queueLength = 0;
		for (final Iterator<BuildingQueueEntry> it = iterator(); it.hasNext(); ) {
			final BuildingQueueEntry entry = it.next();
			final int startLevel = entry.getLevel();
			// Only the first entry of each level starts a chain; later entries of the same level
			// are skipped.
			if (!visitedLevels.contains(startLevel)) {
				visitedLevels.add(startLevel);
				queueLength += countChainFrom(entry, buildingList);
			}
		}
		return queueLength;
	}

	protected int countChainFrom(BuildingQueueEntry entry, BuildingList buildingList) {
		// The chain ends, adding 0, at a missing successor, a non-stalled entry or an id the
		// BuildingList can't resolve; a chain of 305, 306 and 307, all stalled and known, counts
		// 3.
		if (entry == null || !entry.isStalled()) {
			return 0;
		}
		if (entry.getBuilding(buildingList) == null) {
			return 0;
		}
		final BuildingQueueEntry nextLevelOrder = findNextLevel(entry);
		return 1 + countChainFrom(nextLevelOrder, buildingList);
	}

}
