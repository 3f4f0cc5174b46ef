package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.game.GameModel;

import java.util.ArrayList;

import app.modifier.Building;

/**
 * Building upgrades of a habitat, in queue order.
 */
public class BuildingQueueEntryList extends ArrayList<BuildingQueueEntry> {

    public BuildingQueueEntryList(int capacity) {
        super(capacity);
    }

    public void addEntry(BuildingQueueEntry entry) {
        if (entry != null) {
            add(entry);
        }
    }

    /** Level of the queued upgrade of the building with this base name, or -1 when none is queued. */
    public int findProgress(String baseIdentifier, GameModel model) {
        int progress = -1;
        for (BuildingQueueEntry entry : this) {
            Building building = entry.getBuilding(model.buildingList);
            if (building != null && building.identifier != null && building.getBaseName().equals(baseIdentifier)) {
                progress = Math.max(progress, building.level);
            }
        }
        return progress;
    }

    /** The entries as an order list, sorted by completion. */
    public BuildingOrderList toOrderList() {
        BuildingOrderList orders = new BuildingOrderList(size());
        for (BuildingQueueEntry entry : this) {
            orders.add(entry);
        }
        orders.sortByEndTime();
        return orders;
    }
}
