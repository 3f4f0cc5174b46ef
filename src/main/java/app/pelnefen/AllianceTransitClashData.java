/*
 * Reads one incoming-transit entry from a property-list dictionary. parse fills a new object, and
 * fillFromDictionary updates an existing one key by key, keeping the current value for every key
 * the dictionary lacks. Input that is not a dictionary changes nothing.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.ModelContext;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

/**
 * An incoming transit that a member posted for the alliance (Data.AllianceClashTransit): the
 * target habitat, the arrival date, the transit and where it comes from. Absent keys keep the
 * current values.
 */
public class AllianceTransitClashData implements Identifiable {
    public String id;
    /**
     * habitatId, sourceHabitatId and transitType start at -1, so a value that is still -1 after a
     * fill means its key never arrived.
     */
    public int habitatId = -1;
    public Date date;
    public String transitId;
    public int sourceHabitatId = -1;
    public int transitType = -1;
    /**
     * Skipped by Java serialization and never assigned by the parser.
     */
    public transient ModelContext context;

    public static AllianceTransitClashData parse(NSObject plist) {
        AllianceTransitClashData object = new AllianceTransitClashData();
        fillFromDictionary(object, plist);
        return object;
    }

    public static void fillFromDictionary(AllianceTransitClashData object, NSObject plist) {
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            object.id = PlistReader.getString(dict, "id", object.id);
            object.habitatId = PlistReader.getInt(dict, "habitat", object.habitatId);
            object.date = PlistReader.getDate(dict, "date", object.date);
            object.transitId = PlistReader.getString(dict, "transit", object.transitId);
            object.sourceHabitatId = PlistReader.getInt(dict, "sourceHabitat", object.sourceHabitatId);
            object.transitType = PlistReader.getInt(dict, "transitType", object.transitType);
        }
    }
}
