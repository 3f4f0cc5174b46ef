/*
 * Builds one party of a battle report, meaning its habitat, battle type, unit counts and losses by
 * key, from a plist dictionary, and carries it across an Android Parcel. writeToParcel writes the
 * habitat as a Serializable, then the battle type code, then key and value arrays for units and
 * then for losses. The Parcel constructor reads them back in exactly that order, so the two must
 * be changed together.
 */
package com.dorrefen.bk.model.server;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.BattleType;

import app.util.ArrayUtils;

import plist.PlistReader;

public class BkServerReportBattleParty implements Parcelable {
    public BkServerReportHabitat habitat;
    public SparseIntArray units;
    public SparseIntArray losses;

    /**
     * Also serves as the fallback type when the dictionary has no "battleType" key.
     */
    public BattleType battleType = BattleType.UNDEFINED;

    public static BkServerReportBattleParty fromDictionary(NSObject d) {
        BkServerReportBattleParty result = new BkServerReportBattleParty();
        fillFromDictionary(result, d);

        return result;
    }

    public static void fillFromDictionary(BkServerReportBattleParty result,
                                          NSObject d) {
        if (d instanceof NSDictionary) {
            NSDictionary plist = (NSDictionary) d;

            // The habitat is replaced only when the key is present; otherwise the current value
            // stays.
            NSObject dic = plist.get("habitatDictionary");
            if (dic != null)
                result.habitat = BkServerReportHabitat.fromDictionary(dic);

            // The current type's code is passed as the default, so a missing key maps back to the
            // same type through fromType.
            result.battleType = BattleType.fromType(PlistReader.readInt(plist, "battleType", result.battleType.type));

            dic = plist.get("unitDictionary");
            if (dic != null) {
                // The cast throws ClassCastException if the value is not a dictionary. The array
                // is sized by the entry count before filling.
                NSDictionary dict = (NSDictionary) dic;
                result.units = new SparseIntArray(dict.count());
                PlistReader.fillSparseIntArray(dict, result.units);
            }

            dic = plist.get("lossDictionary");
            if (dic != null) {
                NSDictionary dict = (NSDictionary) dic;
                result.losses = new SparseIntArray(dict.count());
                PlistReader.fillSparseIntArray(dict, result.losses);
            }
        }
    }

    public BkServerReportBattleParty() {
    }

    /**
     * The Parcel holds no file descriptors, hence 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the reads in the Parcel constructor.
        dest.writeSerializable(habitat);
        dest.writeInt(battleType.type);
        dest.writeIntArray(ArrayUtils.keysToArray(units));
        dest.writeIntArray(ArrayUtils.valuesToArray(units));
        dest.writeIntArray(ArrayUtils.keysToArray(losses));
        dest.writeIntArray(ArrayUtils.valuesToArray(losses));
    }

    public static final Creator<BkServerReportBattleParty> CREATOR = new Creator<BkServerReportBattleParty>() {
        @Override
        public BkServerReportBattleParty createFromParcel(Parcel in) {
            return new BkServerReportBattleParty(in);
        }

        @Override
        public BkServerReportBattleParty[] newArray(int size) {
            return new BkServerReportBattleParty[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel wrote them. Each map is rebuilt pairwise from its
     * two arrays, so the values array must be at least as long as the keys array.
     */
    public BkServerReportBattleParty(Parcel in) {
        this.habitat = (BkServerReportHabitat) in.readSerializable();
        this.battleType = BattleType.fromType(in.readInt());
        {
            int[] keys = in.createIntArray();
            int[] values = in.createIntArray();
            SparseIntArray readUnits = new SparseIntArray(keys.length);
            for (int i = 0; i < keys.length; i++) {
                // Pairs are added in written order, and SparseIntArray.append is fastest when keys
                // arrive ascending.
                readUnits.append(keys[i], values[i]);
            }
            this.units = readUnits;
        }

        {
            int[] keys = in.createIntArray();
            int[] values = in.createIntArray();
            SparseIntArray readLosses = new SparseIntArray(keys.length);
            for (int i = 0; i < keys.length; i++) {
                readLosses.append(keys[i], values[i]);
            }
            this.losses = readLosses;
        }
    }
}
