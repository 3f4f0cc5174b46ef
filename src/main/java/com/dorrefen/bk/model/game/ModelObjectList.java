/*
 * Holds game data entries in an ArrayList and finds them by a linear scan over the entries that
 * are HabitatEntity; the first match wins. The many find methods are aliases of findByPrimaryKey
 * or findByIdentifier. get(int) is overridden to try a primary key before a position.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.model.habitat.HabitatEntity;

import java.util.ArrayList;

/**
 * A list of static game data entries that are looked up by primary key.
 */
public class ModelObjectList<T> extends ArrayList<T> {

    public ModelObjectList() {
        super();
    }

    public ModelObjectList(int capacity) {
        super(capacity);
    }

    /** The entry with this primary key, or null. */
    public T findByPrimaryKey(int primaryKey) {
        // Entries that are not HabitatEntity never match, so a list of such entries finds nothing
        // by key.
        for (T item : this) {
            if (item instanceof HabitatEntity && ((HabitatEntity) item).primaryKey == primaryKey) {
                return item;
            }
        }
        return null;
    }

    public T findById(int primaryKey) {
        return findByPrimaryKey(primaryKey);
    }

    public T findById(String identifier) {
        return findByIdentifier(identifier);
    }

    public T findByKey(int primaryKey) {
        return findByPrimaryKey(primaryKey);
    }

    public T getById(int primaryKey) {
        return findByPrimaryKey(primaryKey);
    }

    public T findByIdentifier(String identifier) {
        for (T item : this) {
            // A null identifier matches nothing.
            if (item instanceof HabitatEntity && identifier != null && identifier.equals(((HabitatEntity) item).identifier)) {
                return item;
            }
        }
        return null;
    }

    /** The entry with this identifier, or null. */
    public T get(String identifier) {
        return findByIdentifier(identifier);
    }

    /**
     * Callers look entries up by primary key; a key no entry has is taken as a position.
     */
    @Override
    public T get(int key) {
        // Example with entries keyed 10, 20 and 30: get(20) returns the key-20 entry. get(1) finds
        // no key 1 and returns position 1, also the key-20 entry. get(5) returns null instead of
        // throwing.
        T item = findByPrimaryKey(key);
        if (item == null && key >= 0 && key < size()) {
            return super.get(key);
        }
        return item;
    }

    public boolean containsKey(int primaryKey) {
        return findByPrimaryKey(primaryKey) != null;
    }
}
