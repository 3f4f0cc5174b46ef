/*
 * Reads four string arrays from a dictionary node into MissionActions. They come from the keys
 * abandon, acknowledge, start and skip, and they fill abandonActions, acknowledgeActions,
 * startActions and skipActions respectively. The field names carry an Actions suffix that the keys
 * lack.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import plist.PlistReader;

import java.util.List;

public class MissionActions {
    public String[] abandonActions;
    public String[] acknowledgeActions;
    public String[] startActions;
    public String[] skipActions;
    public List entries;

    /**
     * Unlike Condition.parse, there is no finishing step after the fill.
     */
    public static MissionActions parse(NSObject plist) {
        MissionActions object = new MissionActions();
        fillFromDictionary(object, plist);
        return object;
    }

    /**
     * @param object MissionActions
     * @param plist  NSObject
     */
    public static void fillFromDictionary(MissionActions object, NSObject plist) {
        // Non-dictionary input, null included, returns all four arrays as null.
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;

            // Parse abandon
            object.abandonActions = PlistReader.getStringArray(dict, "abandon", object.abandonActions);

            // Parse acknowledge
            object.acknowledgeActions = PlistReader.getStringArray(dict, "acknowledge", object.acknowledgeActions);

            // Parse start
            object.startActions = PlistReader.getStringArray(dict, "start", object.startActions);

            // Parse skip
            object.skipActions = PlistReader.getStringArray(dict, "skip", object.skipActions);
        }
    }
}
