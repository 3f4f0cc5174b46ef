/*
 * Holds the tradable resources of the game data and finds one by identifier.
 */
package com.dorrefen.bk.model.game;

import app.modifier.Trade;

/**
 * The Trade entries of the game data, in server order.
 */
public class GameResourceList extends ModelObjectList<Trade> {

    public GameResourceList(int capacity) {
        super(capacity);
    }

    /** The resource with this identifier (e.g. "Silver"), or null. */
    public Trade getByName(String identifier) {
        // Delegates to the list's identifier search, so its matching rules apply.
        return findByIdentifier(identifier);
    }
}
