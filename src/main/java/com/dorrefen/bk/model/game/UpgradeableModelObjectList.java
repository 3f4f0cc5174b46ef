/*
 * Adds nothing to ModelObjectList beyond its constructors; it serves as the common type of the
 * level-based lists.
 */
package com.dorrefen.bk.model.game;

/**
 * A list of game data entries that come in levels (buildings, units, knowledge, missions,
 * habitat upgrades).
 */
public class UpgradeableModelObjectList<T> extends ModelObjectList<T> {

    public UpgradeableModelObjectList() {
        super();
    }

    public UpgradeableModelObjectList(int capacity) {
        super(capacity);
    }
}
