/*
 * Keeps the name as given and a private HashMap copy of the values, so the caller's later changes
 * do not reach it; null values give an empty map.
 */
package com.dorrefen.tracking;

import java.util.HashMap;
import java.util.Map;

/**
 * Something the player did in the game that trackers may report: a name and its values.
 */
public class GameEvent {

    private final String name;
    private final Map<String, Object> values;

    public GameEvent(String name, Map<String, Object> values) {
        this.name = name;
        this.values = values != null ? new HashMap<String, Object>(values) : new HashMap<String, Object>();
    }
}
