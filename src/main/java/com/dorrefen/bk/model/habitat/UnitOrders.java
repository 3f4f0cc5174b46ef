/*
 * Order list of UnitOrder entries that finds the order for a unit, splits orders by availability
 * in a context and sums their quantities.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.util.ModifierCalculator;

public class UnitOrders extends OrderList<UnitOrder> {

	public UnitOrders() {
		super();
	}

	public UnitOrders(int capacity) {
		super(capacity);
	}
	
	public UnitOrder findByUnit(Unit unit) {
		for (UnitOrder order : this) {
			// Returns the first order whose type id equals the unit's key, or null if none
			// matches.
			if (order.getTypeId() == unit.primaryKey) {
				return order;
			}
		}
		return null;
	}
	
	public UnitOrders filterAvailable(BkContext context) {
		UnitOrders available = new UnitOrders();
		for (UnitOrder order : this) {
			// Availability and unavailability are decided by two separate ModifierCalculator
			// checks, so the two filtered lists are computed independently of each other.
			if (ModifierCalculator.isAvailable(context, order)) {
				available.add(order);
			}
		}
		return available;
	}
	
	public UnitOrders filterUnavailable(BkContext context) {
		UnitOrders unavailable = new UnitOrders();
		for (UnitOrder order : this) {
			if (ModifierCalculator.isUnavailable(context, order)) {
				unavailable.add(order);
			}
		}
		return unavailable;
	}
	
	/**
	 * Adds up each order's quantity; an empty list gives 0.
	 */
	public int totalCount () {
	    int total = 0;
		for (UnitOrder unitorder : this) {
			total += unitorder.getQuantity();
		}
		return total;
	}
}
