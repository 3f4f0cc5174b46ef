/*
 * Holds one diplomacy entry read from a plist dictionary: a relationship value, a target alliance
 * and a partner id. parse creates a fresh instance, and parseInto copies the three keys onto it.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import model.Identifiable;
import plist.PlistReader;

public class DiplomacyStatus implements Identifiable {
    public int relationship;
    public int targetAlliance;
    public String partnerId;

    public DiplomacyStatus() {
        // Values before parsing are targetAlliance -1, relationship 0 and partnerId null. Each
        // read passes the field's current value to the reader as its fallback.
        this.targetAlliance = -1;
    }

    public static DiplomacyStatus parse(NSObject nSObject) {
        DiplomacyStatus diplomacyStatus = new DiplomacyStatus();
        parseInto(diplomacyStatus, nSObject);
        return diplomacyStatus;
    }

    public static void parseInto(DiplomacyStatus diplomacyStatus, NSObject nSObject) {
        if (nSObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) nSObject;
            diplomacyStatus.relationship = PlistReader.getInt(dictionary, "relationship", diplomacyStatus.relationship);
            diplomacyStatus.targetAlliance = PlistReader.getInt(dictionary, "targetAlliance", diplomacyStatus.targetAlliance);
            // The partner id comes from the plain "id" key, not a key named after the field.
            diplomacyStatus.partnerId = PlistReader.getString(dictionary, "id", diplomacyStatus.partnerId);
        }
    }
}
