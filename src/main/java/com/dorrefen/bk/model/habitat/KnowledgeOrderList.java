/*
 * Knowledge orders with totals: sumActiveCost and countActive cover orders reporting isStalled,
 * and sumCompletedSpeedup sums the costs of orders reporting isHalfway.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.game.KnowledgeList;

import java.util.Iterator;

public class KnowledgeOrderList extends OrderList<KnowledgeOrder> {

	public KnowledgeOrderList(int capacity) {
		super(capacity);
	}

	public int sumActiveCost(KnowledgeList knowledgeList) {
		int activeCost = 0;
		for (final Iterator<?> it = iterator(); it.hasNext(); ) {
			final KnowledgeOrder order = (KnowledgeOrder) it.next();
			// Each stalled order adds its knowledge's cost, or 0 if the id is unknown; for
			// example, stalled orders costing 40 and 60 give 100.
			if (order.isStalled()) {
				activeCost += order.getSpeedupCost(knowledgeList);
			}
		}
		return activeCost;
	}

	public int countActive() {
		int activeCount = 0;
		for (final Iterator<?> it = iterator(); it.hasNext(); ) {
			if (((KnowledgeOrder) it.next()).isStalled()) {
				activeCount++;
			}
		}
		return activeCount;
	}

	public int sumCompletedSpeedup(KnowledgeList knowledgeList) {
		int result = 0;
		for (final Iterator<?> it = iterator(); it.hasNext(); ) {
			final KnowledgeOrder nextOrder = (KnowledgeOrder) it.next();
			if (nextOrder.isHalfway()) {
				result += nextOrder.computeSpeedupCost(knowledgeList);
			}
		}
		return result;
	}
}
