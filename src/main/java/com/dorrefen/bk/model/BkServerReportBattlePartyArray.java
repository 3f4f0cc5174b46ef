/*
 * Keeps the parties of a battle report keyed by id. From them it builds either a subset filtered
 * by battle type or one merged party whose unit and loss counts are summed per unit type. Both
 * operations build new arrays and leave this one unchanged.
 */
package com.dorrefen.bk.model;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.model.server.BkServerReportBattleParty;

/**
 * The parties of a battle report, by habitat (or player) id.
 */
public class BkServerReportBattlePartyArray extends SparseArray<BkServerReportBattleParty> {

    /** Shared empty array for reports without parties; never change it. */
    public static final BkServerReportBattlePartyArray EMPTY = new BkServerReportBattlePartyArray();

    public BkServerReportBattlePartyArray() {
        super();
    }

    public BkServerReportBattlePartyArray(int capacity) {
        super(capacity);
    }

    /** The parties of the given battle types. */
    public BkServerReportBattlePartyArray ofTypes(BattleType... types) {
        BkServerReportBattlePartyArray result = new BkServerReportBattlePartyArray();
        for (int i = 0; i < size(); i++) {
            BkServerReportBattleParty party = valueAt(i);
            for (BattleType type : types) {
                // The break stops after the first matching type, so a party is copied only once
                // even when a type is passed twice.
                if (party.battleType == type) {
                    result.put(keyAt(i), party);
                    break;
                }
            }
        }
        return result;
    }

    /** One party holding the units and losses of all parties. */
    public BkServerReportBattleParty getCombined() {
        BkServerReportBattleParty combined = new BkServerReportBattleParty();
        combined.units = new SparseIntArray();
        combined.losses = new SparseIntArray();
        for (int i = 0; i < size(); i++) {
            BkServerReportBattleParty party = valueAt(i);
            add(combined.units, party.units);
            add(combined.losses, party.losses);
            // The first party with a habitat supplies the habitat and battle type of the merged
            // result; later parties only add their counts.
            if (combined.habitat == null) {
                combined.habitat = party.habitat;
                combined.battleType = party.battleType;
            }
        }
        return combined;
    }

    private static void add(SparseIntArray total, SparseIntArray counts) {
        if (counts == null) {
            return;
        }
        for (int i = 0; i < counts.size(); i++) {
            // get returns 0 for a missing key, so a new unit type starts from its first count; for
            // example, totals {7:3} plus counts {7:2, 9:4} give {7:5, 9:4}.
            total.put(counts.keyAt(i), total.get(counts.keyAt(i)) + counts.valueAt(i));
        }
    }
}
