/*
 * Holds the game data's buffs as a model list.
 */
package com.dorrefen.bk.model.game;

import app.modifier.Buff;

/**
 * The Buff entries of the game data, in server order.
 */
public class BuffList extends ModelObjectList<Buff> {

    public BuffList() {
        super();
    }

    public BuffList(int capacity) {
        super(capacity);
    }
}
