/*
 * Builds a Condition from a property-list node. parse creates an empty instance,
 * fillFromDictionary copies the value, identifier and comparison entries when the node is a
 * dictionary, and finish runs last as a post-fill hook that is currently empty.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import model.Identifiable;
import plist.PlistReader;

public class Condition implements Identifiable {
    /**
     * Boxed so that it stays null when the dictionary has no value entry.
     */
    public Integer value;
    public String identifier;
    public String comparison;

    /**
     * @param plist NSObject
     * @return Condition
     */
    public static Condition parse(NSObject plist) {
        Condition object = new Condition();
        fillFromDictionary(object, plist);
        object.finish();
        return object;
    }

    /**
     * @param object Condition
     * @param plist  NSObject
     */
    public static void fillFromDictionary(Condition object, NSObject plist) {
        // Any node that is not a dictionary, null included, returns with every field left
        // unchanged.
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;

            // Parse value
            if (dict.get("value") != null) {
                NSObject valueObject = dict.get("value");
                // Converted through PlistReader.toInteger, the same conversion TrackableEvent uses
                // for timeLimitSeconds.
                object.value = PlistReader.toInteger(valueObject);
            }

            // Parse identifier
            object.identifier = PlistReader.getString(dict, "identifier", object.identifier);

            // Parse comparison
            object.comparison = PlistReader.getString(dict, "comparison", object.comparison);
        }
    }

    public void finish() {
        //Empty Block
    }
}
