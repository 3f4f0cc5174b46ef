package com.dorrefen.bk.model.game;

import app.modifier.Trade;

/**
 * The Trade entries of the game data, in server order.
 */
public class GameResourceList extends ModelObjectList<Trade> {

    public GameResourceList() {
        super();
    }

    public GameResourceList(int capacity) {
        super(capacity);
    }
}
