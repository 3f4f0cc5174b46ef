/*
 * Reads one posted alliance battle from a property-list dictionary into a plain object. parse
 * makes a fresh instance and fills it, while fillFromDictionary can also update an existing one,
 * passing each field's current value as the fallback for its key.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.ModelContext;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

/**
 * A battle at an alliance habitat that a member posted (Data.AllianceClashBattle): the habitat
 * and the time of the next battle. Absent keys keep the current values.
 */
public class AllianceBattleClashData implements Identifiable {
    public String id;
    public int habitatId = -1;
    public Date date;
    /**
     * Excluded from Java serialization and never set here; the parsers leave it null.
     */
    public transient ModelContext context;

    public static AllianceBattleClashData parse(NSObject plist) {
        AllianceBattleClashData object = new AllianceBattleClashData();
        fillFromDictionary(object, plist);
        return object;
    }

    public static void fillFromDictionary(AllianceBattleClashData object, NSObject plist) {
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            object.id = PlistReader.getString(dict, "id", object.id);
            object.habitatId = PlistReader.getInt(dict, "habitat", object.habitatId);
            object.date = PlistReader.getDate(dict, "date", object.date);
        }
    }
}
