/*
 * Holds every building level as its own entry and counts the levels of one building.
 */
package com.dorrefen.bk.model.game;

import app.modifier.Building;

/**
 * The Building entries of the game data, in server order.
 */
public class BuildingList extends UpgradeableModelObjectList<Building> {

    public BuildingList() {
        super();
    }

    public BuildingList(int capacity) {
        super(capacity);
    }

    /** How many levels the building with this base identifier has. */
    public int getLevelCount(String baseIdentifier) {
        // Entries without an identifier are skipped. Example: three entries whose base name is the
        // argument give 3.
        int count = 0;
        for (Building building : this) {
            if (building.identifier != null && building.getBaseName().equals(baseIdentifier)) {
                count++;
            }
        }
        return count;
    }
}
