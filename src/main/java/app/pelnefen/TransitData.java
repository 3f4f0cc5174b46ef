/*
 * Reads a transit dictionary into TransitData. The unit and resource dictionaries become
 * SparseIntArrays through PlistReader.fillSparseIntArray, the two habitats stay plain int ids, and
 * the numeric transitType is mapped to a Transit.Type. parse creates the instance and runs
 * fillFromDictionary once.
 */
package app.pelnefen;

import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.Board;
import com.dorrefen.bk.model.habitat.Transit;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

/**
 * Transit summary that holds only habitat ids, not habitat objects.
 */
public class TransitData implements Identifiable {
    public String id;
    public SparseIntArray units;
    public SparseIntArray resources;
    /**
     * destinationHabitat, sourceHabitat and slowestUnitId start at -1.
     */
    public int destinationHabitat = -1;
    public int sourceHabitat = -1;
    public Date destinationETA;
    public Transit.Type transitType = Transit.Type.fromId(-1);
    /**
     * Starts as the type returned for id -1. Parsing reads transitType.id from this field, so it
     * must not be null when fillFromDictionary runs.
     */
    public int slowestUnitId = -1;
    public transient Board model;

    public static TransitData parse(NSObject plist) {
        TransitData object = new TransitData();
        fillFromDictionary(object, plist);
        return object;
    }

    public static void fillFromDictionary(TransitData object, NSObject plist) {
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;

            // Parse id
            object.id = PlistReader.getString(dict, "id", object.id);

            // Parse unitdictionary
            NSObject unitDictionary = dict.get("unitDictionary");
            if (unitDictionary != null) {
                // The cast assumes a nested dictionary and throws ClassCastException otherwise; a
                // fresh SparseIntArray replaces any earlier one.
                NSDictionary unitEntry = (NSDictionary) unitDictionary;
                object.units = new SparseIntArray(unitEntry.size());
                PlistReader.fillSparseIntArray(unitEntry, object.units);
            }

            // Parse resourcedictionary
            NSObject resourceDictionary = dict.get("resourceDictionary");
            if (resourceDictionary != null) {
                // Same pattern as the units: the cast must succeed, and each fill replaces the
                // earlier array instead of merging into it.
                NSDictionary resourceEntry = (NSDictionary) resourceDictionary;
                object.resources = new SparseIntArray(resourceEntry.size());
                PlistReader.fillSparseIntArray(resourceEntry, object.resources);
            }

            // Parse destinationHabitat
            object.destinationHabitat = PlistReader.getInt(dict, "destinationHabitat", object.destinationHabitat);

            // Parse sourceHabitat
            object.sourceHabitat = PlistReader.getInt(dict, "sourceHabitat", object.sourceHabitat);

            // Parse destination ETA date object
            object.destinationETA = PlistReader.getDate(dict, "destinationETA", object.destinationETA);

            // The integer read here is mapped back through Transit.Type.fromId. The current type's
            // id is passed in along with the key.
            object.transitType = Transit.Type.fromId(PlistReader.getInt(dict, "transitType", object.transitType.id));

            object.slowestUnitId = PlistReader.getInt(dict, "slowestUnitId", object.slowestUnitId);
        }
    }
}
