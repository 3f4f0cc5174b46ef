/*
 * Reads one support-bridge entry (id, habitat, date, key) from a property-list dictionary. parse
 * fills a new object, fillFromDictionary updates an existing one, and input that is not a
 * dictionary leaves the object as it was.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.ModelContext;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

/**
 * A support bridge that a member published for the alliance (Data.AllianceClashWelveRa): the
 * habitat, the date it was published and its key. Absent keys keep the current values.
 */
public class AllianceWelveRaClashData implements Identifiable {
    public String id;
    /**
     * Stays -1 until a habitat key has been read.
     */
    public int habitatId = -1;
    public Date date;
    public String key;
    /**
     * Not serialized and not set by the parser.
     */
    public transient ModelContext context;

    public static AllianceWelveRaClashData parse(NSObject plist) {
        AllianceWelveRaClashData object = new AllianceWelveRaClashData();
        fillFromDictionary(object, plist);
        return object;
    }

    public static void fillFromDictionary(AllianceWelveRaClashData object, NSObject plist) {
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            object.id = PlistReader.getString(dict, "id", object.id);
            object.habitatId = PlistReader.getInt(dict, "habitat", object.habitatId);
            object.date = PlistReader.getDate(dict, "date", object.date);
            object.key = PlistReader.getString(dict, "key", object.key);
        }
    }
}
