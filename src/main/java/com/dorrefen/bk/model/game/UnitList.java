package com.dorrefen.bk.model.game;

/**
 * The GameUnit entries of the game data, in server order.
 */
public class UnitList extends UpgradeableModelObjectList<GameUnit> {

    public UnitList() {
        super();
    }

    public UnitList(int capacity) {
        super(capacity);
    }
}
