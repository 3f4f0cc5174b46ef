/*
 * Three-way comparisons for sorting. Ints and longs are compared through boxed compareTo; dates
 * order null before any non-null date, and two nulls count as equal.
 */
package app.util;

import java.util.Date;

public abstract class Comparisons {
    public static int compareInts(int first, int second) {
        return Integer.valueOf(first).compareTo(Integer.valueOf(second));
    }

    public static int compareLongs(long first, long second) {
        return Long.valueOf(first).compareTo(Long.valueOf(second));
    }

    public static int compareDates(Date first, Date second) {
        int comparison;
        if (first == null && second == null) {
            comparison = 0;
        } else if (first == null) {
            // Example: comparing (null, someDate) gives -1, so nulls come first in ascending
            // order.
            comparison = -1;
        } else if (second == null) {
            comparison = 1;
        } else {
            comparison = first.compareTo(second);
        }
        return comparison;
    }
}
