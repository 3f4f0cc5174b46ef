/*
 * Extends BuildingTargetBase with a mission id. fillFromDictionary first lets the base class read
 * its own keys, then adds missionId from the same node.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import plist.PlistReader;

public class MissionEvent extends BuildingTargetBase {
    public int missionId;

    public static MissionEvent parse(NSObject plist) {
        MissionEvent object = new MissionEvent();
        fillFromDictionary(object, plist);
        return object;
    }

    public static void fillFromDictionary(MissionEvent object, NSObject plist) {
        // This call runs before the dictionary check, so the base class sees every input, whether
        // or not it is a dictionary.
        BuildingTargetBase.fillFromDictionary(object, plist);
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;

            // Parse missionId
            object.missionId = PlistReader.getInt(dict, "missionId", object.missionId);
        }
    }
}
