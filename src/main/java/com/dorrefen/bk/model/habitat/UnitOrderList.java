/*
 * Specializes OrderList for unit orders and adds a lookup by unit plus aggregate figures over the
 * queue: total quantity, total speedup cost, and sublists filtered by canBeHastened or isHalfway.
 * Each aggregate makes a single pass over this list, and the sublists hold the same order objects.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.UnitList;

public class UnitOrderList extends OrderList<UnitOrder> {

    public UnitOrderList() {
    }

    public UnitOrderList(int capacity) {
        super(capacity);
    }

    /**
     * Compares each order's type id with the unit's primaryKey; the first match is returned, or
     * null when none matches.
     */
    public UnitOrder findByUnit(GameUnit unit) {
        for (UnitOrder order : (Iterable<UnitOrder>) (Iterable) this) {
            if (order.getTypeId() == unit.primaryKey) {
                return order;
            }
        }
        return null;
    }

    /**
     * Each order costs its quantity times its unit's buildSpeedupCost, doubled when the order
     * cannot be hastened, and orders whose unit is not found add nothing. For example, 4 units at
     * 25 add 100, or 200 when not hastenable.
     */
    public int getTotalSpeedupCost(UnitList units) {
        int cost = 0;
        for (UnitOrder order : (Iterable<UnitOrder>) (Iterable) this) {
            BuildingType u = order.getUnit(units);
            if (u != null) {
                int orderCost = order.getQuantity() * u.buildSpeedupCost;
                if (!order.canBeHastened()) {
                    orderCost = 2 * orderCost;
                }
                cost += orderCost;
            }
        }
        return cost;
    }

    public UnitOrderList getSpeedupable() {
        UnitOrderList list = new UnitOrderList();
        for (UnitOrder uo : (Iterable<UnitOrder>) (Iterable) this) {
            if (uo.canBeHastened()) {
                list.add(uo);
            }
        }
        return list;
    }

    public int getTotalCount() {
        int count = 0;
        for (UnitOrder order : (Iterable<UnitOrder>) (Iterable) this) {
            count += order.getQuantity();
        }
        return count;
    }

    /**
     * Collects the orders whose isHalfway holds, using UnitOrder's narrowed test, which also
     * requires remaining time above the speedup cost.
     */
    public UnitOrderList getFinished() {
        UnitOrderList finished = new UnitOrderList();
        for (UnitOrder order : (Iterable<UnitOrder>) (Iterable) this) {
            if (order.isHalfway()) {
                finished.add(order);
            }
        }
        return finished;
    }
}
