/*
 * A list of transits with the operations a group needs: sorting by arrival, filtering by type or
 * by the owner of target or origin, and summing units, resources and speed-up cost. The filters
 * and copy return new lists that hold the same Transit objects, so a change to one transit shows
 * in every list.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.GameSettings;
import com.dorrefen.bk.model.PublicPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Transits, e.g. those of one habitat.
 */
public class Transits extends ArrayList<Transit> {

    private static final Comparator<Transit> BY_ARRIVAL = new Comparator<Transit>() {
        @Override
        public int compare(Transit lhs, Transit rhs) {
            Date a = lhs.getArrivalDate();
            Date b = rhs.getArrivalDate();
            if (a == null || b == null) {
                // Transits without an arrival date sort before dated ones, and two undated ones
                // compare equal.
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            return a.compareTo(b);
        }
    };

    public Transits() {
        super();
    }

    public Transits(int capacity) {
        super(capacity);
    }

    public Transits copy() {
        Transits copy = new Transits(size());
        copy.addAll(this);
        return copy;
    }

    /** Earliest arrival first. */
    public void sort() {
        // Sorts this list in place.
        Collections.sort(this, BY_ARRIVAL);
    }

    /** Transits heading for a habitat of the player. */
    public Transits filterIncoming(int playerId) {
        Transits result = new Transits();
        for (Transit transit : this) {
            // Unlike Transit.isIncoming, only the target's owner counts here, so moves between two
            // own habitats are included. A target missing from the database drops the transit.
            PublicHabitat target = transit.getTarget();
            PublicPlayer owner = target != null ? target.getPlayer() : null;
            if (owner != null && owner.getId() == playerId) {
                result.add(transit);
            }
        }
        return result;
    }

    public String[] getIds() {
        String[] ids = new String[size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = get(i).getId();
        }
        return ids;
    }

    private static void addTo(SparseIntArray total, SparseIntArray counts) {
        for (int i = 0; i < counts.size(); i++) {
            // get returns 0 for a missing key, so the first count of a type starts its sum: counts
            // of 5 and 7 for unit 3 give 12.
            total.put(counts.keyAt(i), total.get(counts.keyAt(i)) + counts.valueAt(i));
        }
    }

    public SparseIntArray getUnitCounts() {
        SparseIntArray total = new SparseIntArray();
        for (Transit transit : this) {
            addTo(total, transit.getUnits());
        }
        return total;
    }

    public SparseIntArray getResourceCounts() {
        SparseIntArray total = new SparseIntArray();
        for (Transit transit : this) {
            addTo(total, transit.getResources());
        }
        return total;
    }

    public int getSpeedUpCost(GameSettings settings) {
        int cost = 0;
        for (Transit transit : this) {
            // Each transit rounds up its own hours, so two transits with ten minutes left each
            // cost two hours' price, not one.
            cost += transit.getSpeedUpCost(settings);
        }
        return cost;
    }

    public Transits filterByType(Transit.Type type) {
        Transits result = new Transits();
        for (Transit transit : this) {
            // Exact match only: ATTACKER does not pick up ATTACKING.
            if (transit.getType() == type) {
                result.add(transit);
            }
        }
        return result;
    }

    /** Transits leaving a habitat of the player. */
    public Transits filterOutgoing(int playerId) {
        Transits result = new Transits();
        for (Transit transit : this) {
            PublicHabitat origin = transit.getOrigin();
            PublicPlayer owner = origin != null ? origin.getPlayer() : null;
            if (owner != null && owner.getId() == playerId) {
                result.add(transit);
            }
        }
        return result;
    }

    /** The first attack among the transits, or null. */
    public Transit getAttackingTransit() {
        for (Transit transit : this) {
            // Returns the first ATTACKER in list order, which after sort is the earliest arrival.
            if (transit.getType() == Transit.Type.ATTACKER) {
                return transit;
            }
        }
        return null;
    }
}
