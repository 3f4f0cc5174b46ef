package com.dorrefen.bk.util;

import java.util.Collection;

/**
 * Helpers for id arrays and id collections.
 */
public final class IdCollections {

    private IdCollections() {
    }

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
                result[i++] = id;
            }
        }
        return result;
    }
}
