/*
 * Holds a habitat's building queue entries and turns them into a BuildingOrderList.
 */
package com.dorrefen.bk.model.habitat;

import java.util.ArrayList;

/**
 * Building upgrades of a habitat, in queue order.
 */
public class BuildingQueueEntryList extends ArrayList<BuildingQueueEntry> {

    public BuildingQueueEntryList(int capacity) {
        super(capacity);
    }

    public void addEntry(BuildingQueueEntry entry) {
        // Null entries are dropped.
        if (entry != null) {
            add(entry);
        }
    }

    /** The entries as an order list, sorted by completion. */
    public BuildingOrderList toOrderList() {
        BuildingOrderList orders = new BuildingOrderList(size());
        for (BuildingQueueEntry entry : this) {
            orders.add(entry);
        }
        // Only the copy is sorted by end time; this list keeps its own order.
        orders.sortByEndTime();
        return orders;
    }
}
