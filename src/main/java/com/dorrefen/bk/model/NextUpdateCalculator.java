/*
 * Keeps a sorted, duplicate-free set of epoch-millisecond times that callers fill and then query
 * for the earliest time or for the best time near a bound.
 */
package com.dorrefen.bk.model;

import java.util.Date;
import java.util.TreeSet;

/**
 * Collects the times at which something in the game changes, to find when to ask the server next.
 */
public class NextUpdateCalculator {

    private final TreeSet<Long> times = new TreeSet<>();

    /** A null date is ignored. */
    public void add(Date date) {
        if (date != null) {
            times.add(date.getTime());
        }
    }

    public void addTime(long time) {
        times.add(time);
    }

    public void clear() {
        times.clear();
    }

    public boolean isEmpty() {
        return times.isEmpty();
    }

    /** The earliest time; Long.MAX_VALUE when there is none. */
    public long getEarliest() {
        return times.isEmpty() ? Long.MAX_VALUE : times.first();
    }

    /** The latest time up to the bound, so close times are served by one request; else the earliest after it. */
    public long getEarliestNotBefore(long bound) {
        // floor picks the largest time at or below the bound: with {100, 200, 300}, bound 250
        // gives 200 and bound 50 gives 100, and an empty set gives Long.MAX_VALUE.
        Long atOrBefore = times.floor(bound);
        if (atOrBefore != null) {
            return atOrBefore;
        }
        return getEarliest();
    }
}
