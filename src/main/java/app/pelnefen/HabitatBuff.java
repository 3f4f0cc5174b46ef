/*
 * Builds a HabitatBuff from a dictionary node, reading its string id, identity name, expiration
 * date and numeric buffId. parse is a single fillFromDictionary pass on a new instance, and the
 * transient model is left untouched.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.Board;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

public class HabitatBuff implements Identifiable {
    public String id;
    public String identityName;
    public Date expirationDate;
    public int buffId;
    public transient Board model;

    /**
     * @param plist NSObject
     * @return HabitatBuff
     */
    public static HabitatBuff parse(NSObject plist) {
        HabitatBuff object = new HabitatBuff();
        fillFromDictionary(object, plist);
        return object;
    }

    /**
     * @param object HabitatBuff
     * @param plist  NSObject
     */
    public static void fillFromDictionary(HabitatBuff object, NSObject plist) {
        // For non-dictionary input, id, identityName and expirationDate stay null and buffId stays
        // 0.
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;

            // Parse id
            object.id = PlistReader.getString(dict, "id", object.id);

            // Parse identityName
            object.identityName = PlistReader.getString(dict, "identityName", object.identityName);

            // Parse expirationDate
            object.expirationDate = PlistReader.getDate(dict, "expirationDate", object.expirationDate);

            // Parse buffId
            object.buffId = PlistReader.getInt(dict, "buffId", object.buffId);
        }
    }
}
