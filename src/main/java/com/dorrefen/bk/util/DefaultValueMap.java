/*
 * HashMap whose get returns a fixed default for missing keys.
 */
package com.dorrefen.bk.util;

import java.util.HashMap;

/**
 * Map that answers a fixed default value for keys it does not hold.
 */
public class DefaultValueMap extends HashMap<Object, Object> {

    private final Object defaultValue;

    public DefaultValueMap(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public Object get(Object key) {
        Object value = super.get(key);
        // containsKey tells a key stored with null apart from a missing one. With default 0, a key
        // put as null gives null, while an absent key gives 0.
        return value != null || containsKey(key) ? value : defaultValue;
    }
}
