/*
 * Base class that parses the fields every timed habitat order shares. Subclasses call its
 * fillFromDictionary first and then read their own keys from the same dictionary.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.Board;
import com.dorrefen.bk.model.ModelContext;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

/**
 * Fields shared by the timed orders of a habitat (building upgrades, unit and knowledge orders,
 * missions, habitat upgrades): the order id, its habitat, its completion date and its duration.
 * Absent keys keep the current values.
 */
public class BuildingTargetBase implements Identifiable {
    public String id;
    public int habitatId = -1;
    public Date complete;
    public double durationFactor;
    /** Full duration in seconds; for unit orders the duration of one unit. */
    public int durationInSeconds;
    public int duration;
    public transient ModelContext context;
    public transient Board model;

    /**
     * Overload choice is static, so this always runs the base fillFromDictionary: a subclass
     * instance passed here gets only the shared fields.
     */
    public static void populate(BuildingTargetBase object, NSObject plist) {
        fillFromDictionary(object, plist);
    }

    public static void fillFromDictionary(BuildingTargetBase object, NSObject plist) {
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            object.id = PlistReader.getString(dict, "id", object.id);
            object.habitatId = PlistReader.getInt(dict, "habitat", object.habitatId);
            object.complete = PlistReader.getDate(dict, "complete", object.complete);
            object.durationFactor = PlistReader.getDouble(dict, "durationFactor", object.durationFactor);
            // The inner read supplies the fallback for the outer one, so durationInSeconds wins
            // when both keys exist. Example: only durationPerUnitInSeconds 30 gives 30;
            // durationPerUnitInSeconds 30 with durationInSeconds 120 gives 120.
            object.durationInSeconds = PlistReader.getInt(dict, "durationInSeconds",
                    PlistReader.getInt(dict, "durationPerUnitInSeconds", object.durationInSeconds));
            // duration is reset to durationInSeconds on every fill from a dictionary.
            object.duration = object.durationInSeconds;
        }
    }
}
