/*
 * Game unit entries, with a lookup that picks one unit type from a set of unit counts.
 */
package com.dorrefen.bk.model.game;

import android.util.SparseIntArray;

/**
 * The GameUnit entries of the game data, in server order.
 */
public class UnitList extends UpgradeableModelObjectList<GameUnit> {

    public UnitList(int capacity) {
        super(capacity);
    }

    public GameUnit getByPrimaryKey(int primaryKey) {
        return findByPrimaryKey(primaryKey);
    }

    /** The slowest unit type among those with a count above zero, or null. */
    public GameUnit findByCounts(SparseIntArray counts) {
        GameUnit slowest = null;
        if (counts != null) {
            for (int i = 0; i < counts.size(); i++) {
                GameUnit unit = findByPrimaryKey(counts.keyAt(i));
                // Keeps the counted unit with the largest speed value. Keys with no entry or a
                // count of 0 or less are ignored, and null or empty counts give null. Example: 5
                // of a unit with speed 10 and 2 of one with speed 20 give the speed-20 unit.
                if (unit != null && counts.valueAt(i) > 0 && (slowest == null || unit.speed > slowest.speed)) {
                    slowest = unit;
                }
            }
        }
        return slowest;
    }

    public GameUnit findByKeys(SparseIntArray counts) {
        return findByCounts(counts);
    }

    public GameUnit findUnit(SparseIntArray counts) {
        return findByCounts(counts);
    }
}
