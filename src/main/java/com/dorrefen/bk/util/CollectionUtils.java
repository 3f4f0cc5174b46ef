/*
 * Sorts a list by a named public Integer field, read through reflection, and sums lists of
 * integers.
 */
package com.dorrefen.bk.util;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionUtils {
    public static <T> void sort(List<T> list, final String field) {
        Comparator<T> cmp = new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                // Any reflection failure, missing field or non-Integer value is printed and the
                // pair is treated as equal, returning 0.
                int ret = 0;
                try {
                    Field f1 = o1.getClass().getField(field);
                    Field f2 = o2.getClass().getField(field);
                    Integer i1 = (Integer)f1.get(o1);
                    Integer i2 = (Integer)f2.get(o2);

                    ret = i1.compareTo(i2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ret;
            }
        };
        Collections.sort(list, cmp);
    }

    public static Integer sum(List<Integer> list) {
        // An empty list gives 0, and a null element fails on unboxing.
        Integer sum = 0;
        for (Integer i : list) {
            sum += i;
        }
        return sum;
    }
}
