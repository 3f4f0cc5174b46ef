/*
 * Static converters between int arrays, Integer collections and the keys of Android sparse arrays;
 * a null input acts as empty.
 */
package com.dorrefen.bk.util;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for id arrays and id collections.
 */
public final class IdCollections {

    private IdCollections() {
    }

    /**
     * Linear scan, so the cost grows with the array length.
     */
    public static boolean contains(int[] ids, int id) {
        if (ids != null) {
            for (int value : ids) {
                if (value == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int[] toIntArray(Collection<Integer> ids) {
        int[] result = new int[ids == null ? 0 : ids.size()];
        int i = 0;
        if (ids != null) {
            for (Integer id : ids) {
                // Each Integer is unboxed, so a null element throws NullPointerException.
                result[i++] = id;
            }
        }
        return result;
    }

    public static List<Integer> toList(int[] ids) {
        List<Integer> result = new ArrayList<>();
        if (ids != null) {
            for (int id : ids) {
                result.add(id);
            }
        }
        return result;
    }

    /** The keys of the map, in its order. */
    public static List<Integer> keys(SparseIntArray map) {
        List<Integer> result = new ArrayList<>();
        // Sparse arrays keep their keys sorted ascending, so the list comes out ascending. The
        // null check sits in the loop condition, so a null map gives an empty list.
        for (int i = 0; map != null && i < map.size(); i++) {
            result.add(map.keyAt(i));
        }
        return result;
    }

    public static List<Integer> keys(SparseArray<?> map) {
        List<Integer> result = new ArrayList<>();
        // Same as the SparseIntArray form, for sparse arrays with object values.
        for (int i = 0; map != null && i < map.size(); i++) {
            result.add(map.keyAt(i));
        }
        return result;
    }
}
