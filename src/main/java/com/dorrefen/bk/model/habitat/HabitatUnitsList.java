/*
 * Holds unit groups and selects or totals them by habitat and battle type. The filter and collect
 * methods each return a new list of the matching groups. They test the groups' habitatId (where
 * the units stand) and sourceHabitatId (their home), so they work before resolve has run. sum adds
 * the counts of several groups per unit id into a fresh SparseIntArray, and the count getters
 * build on it. The result lists share the same group objects as this list.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.BattleType;

import java.util.ArrayList;

/**
 * Unit groups, e.g. those standing in a habitat or those sent out from it.
 */
public class HabitatUnitsList extends ArrayList<HabitatUnits> {

    public HabitatUnitsList() {
        super();
    }

    public HabitatUnitsList(int capacity) {
        super(capacity);
    }

    public HabitatUnits first() {
        // Returns null on an empty list instead of throwing.
        return isEmpty() ? null : get(0);
    }

    /** The first group, the habitat's own garrison in a habitat's list. */
    public HabitatUnits getUnits() {
        return first();
    }

    /** The habitat's own garrison (battle type HABITAT), or null. */
    public HabitatUnits getOwnUnits() {
        // Returns the first HABITAT group. When there is none it falls back to the first group of
        // any type, and it returns null only when the list is empty.
        for (HabitatUnits units : this) {
            if (units.getBattleType() == BattleType.HABITAT) {
                return units;
            }
        }
        return first();
    }

    private boolean concerns(HabitatUnits units, int habitatId, boolean atHabitat) {
        // With atHabitat set, a group matches when it stands in the habitat or comes from it;
        // otherwise only its location counts. Example: a group from habitat 5 standing in habitat
        // 9 matches id 5 only when atHabitat is true.
        return atHabitat ? units.sourceHabitatId == habitatId || units.habitatId == habitatId : units.habitatId == habitatId;
    }

    /** Attacking groups from or at (or, when false, at) the habitat. */
    public HabitatUnitsList filterAttacking(int habitatId, boolean atHabitat) {
        HabitatUnitsList result = new HabitatUnitsList();
        for (HabitatUnits units : this) {
            if (units.getBattleType() == BattleType.ATTACKER && concerns(units, habitatId, atHabitat)) {
                result.add(units);
            }
        }
        return result;
    }

    /** Defending groups (garrison and support) from or at (or, when false, at) the habitat. */
    public HabitatUnitsList filterDefending(int habitatId, boolean atHabitat) {
        HabitatUnitsList result = new HabitatUnitsList();
        for (HabitatUnits units : this) {
            // Every group that is not ATTACKER counts as defending here, including UNDEFINED
            // groups.
            if (units.getBattleType() != BattleType.ATTACKER && concerns(units, habitatId, atHabitat)) {
                result.add(units);
            }
        }
        return result;
    }

    /** Groups whose home is the habitat (sent out or at home). */
    public HabitatUnitsList collectUnits(int habitatId, boolean includeGarrison) {
        HabitatUnitsList result = new HabitatUnitsList();
        for (HabitatUnits units : this) {
            // Matches on home only. includeGarrison false drops HABITAT groups, wherever they
            // stand.
            if (units.sourceHabitatId == habitatId && (includeGarrison || units.getBattleType() != BattleType.HABITAT)) {
                result.add(units);
            }
        }
        return result;
    }

    /** Groups standing in the habitat that came from elsewhere. */
    public HabitatUnitsList collectStationed(int habitatId, boolean includeGarrison) {
        HabitatUnitsList result = new HabitatUnitsList();
        for (HabitatUnits units : this) {
            // includeGarrison false drops groups whose home is this same habitat, so only groups
            // from elsewhere remain.
            if (units.habitatId == habitatId && (includeGarrison || units.sourceHabitatId != habitatId)) {
                result.add(units);
            }
        }
        return result;
    }

    /** Groups from the habitat that stand elsewhere. */
    public HabitatUnitsList collectIncoming(int habitatId, boolean includeGarrison) {
        HabitatUnitsList result = new HabitatUnitsList();
        for (HabitatUnits units : this) {
            // Uses the same home test as collectUnits, but includeGarrison false drops groups by
            // location: groups still standing at home are left out, whatever their battle type.
            if (units.sourceHabitatId == habitatId && (includeGarrison || units.habitatId != habitatId)) {
                result.add(units);
            }
        }
        return result;
    }

    /**
     * A null type adds up all groups. Example: {1:10} and {1:5, 2:3} give {1:15, 2:3}. total.get
     * returns 0 for a new key, so the first addition needs no special case.
     */
    private static SparseIntArray sum(Iterable<HabitatUnits> groups, BattleType type) {
        SparseIntArray total = new SparseIntArray();
        for (HabitatUnits units : groups) {
            if (type == null || units.getBattleType() == type) {
                SparseIntArray counts = units.getCounts();
                for (int i = 0; i < counts.size(); i++) {
                    total.put(counts.keyAt(i), total.get(counts.keyAt(i)) + counts.valueAt(i));
                }
            }
        }
        return total;
    }

    /** All units of all groups, by unit id. */
    public SparseIntArray getUnitCounts() {
        return sum(this, null);
    }

    public SparseIntArray getAttackingCounts() {
        return sum(this, BattleType.ATTACKER);
    }

    public SparseIntArray getDefendingCounts() {
        // Sums support and garrison separately and then merges them; ATTACKER and UNDEFINED groups
        // are left out, unlike in filterDefending.
        SparseIntArray total = sum(this, BattleType.EXTERNAL_DEFENSE);
        SparseIntArray own = sum(this, BattleType.HABITAT);
        for (int i = 0; i < own.size(); i++) {
            total.put(own.keyAt(i), total.get(own.keyAt(i)) + own.valueAt(i));
        }
        return total;
    }

    /** Unit counts of the groups whose home is the habitat. */
    public SparseIntArray getUnitCountsFor(int habitatId) {
        // Counts the garrison and the groups of every battle type whose home is the habitat.
        return sum(collectUnits(habitatId, true), null);
    }

    public HabitatUnits getHabitatUnits() {
        return first();
    }

    /** Units of the groups standing away from home, by unit id. */
    public SparseIntArray getStationedUnitCounts() {
        HabitatUnitsList away = new HabitatUnitsList();
        for (HabitatUnits units : this) {
            // Compares ids only, so a group with both ids at -1 counts as at home and is left out.
            if (units.habitatId != units.sourceHabitatId) {
                away.add(units);
            }
        }
        return sum(away, null);
    }
}
