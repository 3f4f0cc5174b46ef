/*
 * Holds the game data's habitat upgrades with the upgradeable list behaviour of its base class.
 */
package com.dorrefen.bk.model.game;

import app.modifier.Colonization;

/**
 * The Colonization entries of the game data, in server order.
 */
public class HabitatUpgradeList extends UpgradeableModelObjectList<Colonization> {

    public HabitatUpgradeList() {
        super();
    }

    public HabitatUpgradeList(int capacity) {
        super(capacity);
    }
}
