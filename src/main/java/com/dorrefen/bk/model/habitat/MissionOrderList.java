package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.game.MissionList;

import java.util.Iterator;

/**
 * List of mission orders.
 */
public class MissionOrderList extends OrderList<MissionOrder> {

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
	 * Orders that can still be sped up (not stalled).
	 */
	public int countRunning() {
		int result = 0;
		for (MissionOrder order : this) {
			if (order != null && !order.isStalled()) {
				result++;
			}
		}
		return result;
	}

	/** Number of orders past half of their duration. */
	public int countCreatable() {
		return filterHalfway().size();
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
			final MissionOrder order = (MissionOrder) it.next();
			if (order != null && order.isHalfway()) {
				result.add(order);
			}
		}
		return result;
	}
}
