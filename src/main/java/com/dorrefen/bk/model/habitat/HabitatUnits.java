/*
 * Holds one group of units in a habitat: counts per unit id, the habitat they stand in, their home
 * habitat and their battle type. fromDictionary builds a group from a server plist but fills in
 * only the habitat ids, so resolve must run afterwards to look the two habitats up in the
 * database. The second constructor sets the habitat objects at once and serves for a habitat's own
 * garrison. Many getters are aliases: the target getters and getHabitat return the standing
 * habitat, and the count getters all return the same live SparseIntArray.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.IDatabase;


import plist.PlistReader;

/**
 * A group of units standing in a habitat: the habitat's own garrison, support from another
 * habitat, or attackers. The home habitat is the one the units belong to.
 */
public class HabitatUnits {

    public String id;
    /**
     * Id of the habitat the units stand in. It stays -1 when the constructor gets a null habitat
     * or the plist has no habitat key.
     */
    public int habitatId = -1;
    /**
     * Home habitat id; for a garrison it equals habitatId.
     */
    public int sourceHabitatId = -1;
    private BattleType battleType = BattleType.UNDEFINED;
    /**
     * Maps unit id to count; no constructor or fromDictionary path leaves it null.
     */
    private SparseIntArray counts = new SparseIntArray();
    private PublicHabitat habitat;
    private PublicHabitat sourceHabitat;

    public HabitatUnits() {
    }

    /**
     * Builds a garrison whose home and location are the same habitat, with battle type HABITAT. A
     * null habitat gives ids of -1, and null counts give an empty map.
     */
    public HabitatUnits(PublicHabitat habitat, SparseIntArray counts) {
        this.habitat = habitat;
        this.sourceHabitat = habitat;
        this.habitatId = habitat != null ? habitat.getId() : -1;
        this.sourceHabitatId = this.habitatId;
        this.battleType = BattleType.HABITAT;
        this.counts = counts != null ? counts : new SparseIntArray();
    }

    /** A unit group as the server sends it (HabitatUnit entries). */
    public static HabitatUnits fromDictionary(NSObject plist) {
        HabitatUnits units = new HabitatUnits();
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            units.id = PlistReader.getString(dict, "id", units.id);
            units.habitatId = PlistReader.getInt(dict, "habitat", units.habitatId);
            // Without a sourceHabitat key the group counts as at home, because the default is the
            // habitat id read on the line above; the two reads must stay in this order.
            units.sourceHabitatId = PlistReader.getInt(dict, "sourceHabitat", units.habitatId);
            // A missing key passes UNDEFINED's type code to fromType.
            units.battleType = BattleType.fromType(PlistReader.getInt(dict, "battleType", units.battleType.type));
            NSObject counts = dict.get("habitatUnitDictionary");
            // Without a habitatUnitDictionary the group keeps an empty map, and a plist that is
            // not a dictionary yields a group with only the defaults.
            if (counts instanceof NSDictionary) {
                units.counts = new SparseIntArray(((NSDictionary) counts).count());
                PlistReader.fillSparseIntArray((NSDictionary) counts, units.counts);
            }
        }
        return units;
    }

    /** Resolves the habitats once they are stored. */
    public void resolve(IDatabase database) {
        // Run this after the habitats are stored; until then both habitat fields of a parsed group
        // stay null.
        this.habitat = database.getHabitat(habitatId);
        this.sourceHabitat = database.getHabitat(sourceHabitatId);
    }

    public String getId() {
        return id;
    }

    public BattleType getBattleType() {
        return battleType;
    }

    /** Where the units stand. */
    public PublicHabitat getHabitat() {
        return habitat;
    }

    public PublicHabitat getTarget() {
        return habitat;
    }

    public PublicHabitat getTargetHabitat() {
        return habitat;
    }

    /** Where the units come from. */
    public PublicHabitat getHome() {
        // Falls back to the standing habitat when the home habitat is not resolved, so a garrison
        // or an unresolved group reports its own location.
        return sourceHabitat != null ? sourceHabitat : habitat;
    }

    public PublicHabitat getSourceHabitat() {
        return getHome();
    }

    /** Unit counts by unit id. */
    public SparseIntArray getCounts() {
        return counts;
    }

    public SparseIntArray getUnitCounts() {
        return counts;
    }

    public SparseIntArray getAmounts() {
        return counts;
    }

    public SparseIntArray getUnits() {
        return counts;
    }

    public int getCount(int unitId) {
        // SparseIntArray.get returns 0 for a unit id the group does not hold.
        return counts.get(unitId);
    }

    public int getTypeCount() {
        return counts.size();
    }

    public int[] getUnitIds() {
        int[] ids = new int[counts.size()];
        for (int i = 0; i < ids.length; i++) {
            // SparseIntArray keeps its keys sorted, so the ids come out in ascending order.
            ids[i] = counts.keyAt(i);
        }
        return ids;
    }

    public int[] getUnitTypeIds() {
        return getUnitIds();
    }

    public boolean isEmpty() {
        // Returns true when every count is 0 or below, and also when there are no entries, so a
        // group that only has zero entries counts as empty.
        for (int i = 0; i < counts.size(); i++) {
            if (counts.valueAt(i) > 0) {
                return false;
            }
        }
        return true;
    }
}
