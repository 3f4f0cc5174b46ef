package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.game.MissionList;

import java.util.Iterator;

/**
 * List of mission orders.
 */
public class MissionOrderList extends OrderList {

	public MissionOrderList(int capacity) {
		super(capacity);
	}

	public MissionOrderList() {
	}

	/**
	 * Sum of speedup cost for every stalled mission order.
	 */
	public int sumActiveMissionCost(final MissionList list) {
		int result = 0;
		for (final Iterator<?> it = iterator(); it.hasNext(); ) {
			final MissionOrder order = (MissionOrder) it.next();
			if (order.isStalled()) {
				result += order.getSpeedupCost(list);
			}
		}
		return result;
	}

	public int countActive() {
		int result = 0;
		for (final Iterator<?> it = iterator(); it.hasNext(); ) {
			final MissionOrder order = (MissionOrder) it.next();
			// Null entries are skipped and not counted.
			if (order != null && order.isStalled()) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Sum of speedup cost for every mission order in the list.
	 */
	public int sumAllMissionCost(final MissionList list) {
		int result = 0;
		for (final Iterator<?> it = iterator(); it.hasNext(); ) {
			final MissionOrder order = (MissionOrder) it.next();
			if (order != null) {
				result += order.computeSpeedupCost(list);
			}
		}
		return result;
	}

	/**
	 * Filters all entries in the current list which are past half of their duration.
	 *
	 * @return The result list containing the filtered entries.
	 */
	public MissionOrderList filterHalfway() {
		final MissionOrderList result = new MissionOrderList();

		for (final Iterator<?> it = iterator(); it.hasNext(); ) {
			final TimedHabitatOrder order = (MissionOrder) it.next();
			if (order != null && order.isHalfway()) {
				result.add(order);
			}
		}
		return result;
	}
}
