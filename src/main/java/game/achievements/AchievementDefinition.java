/*
 * Holds one achievement read from a property list and builds maps of them keyed by achievementId.
 * parseAll and parseInto act only on an array, turning each element into a definition through
 * fromPlist. fillFromPlist copies fields only from a dictionary. The manager hands these objects
 * to its client as AchievementListing values.
 */
package game.achievements;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.HashMap;
import java.util.Map;

import plist.PlistReader;
import gamecircle.AchievementListing;

public class AchievementDefinition implements AchievementListing {
    public String achievementId;
    public String googleCode;
    public String name;
    public String keyPath;
    public String predicate;
    public boolean completed;
    public float percentage;

    public static AchievementDefinition fromPlist(NSObject plist) {
        AchievementDefinition def = new AchievementDefinition();
        fillFromPlist(def, plist);
        return def;
    }

    public static Map parseAll(NSObject plist) {
        Map map = new HashMap();
        parseInto(map, plist);
        return map;
    }

    public static void parseInto(Map map, NSObject plist) {
        if ((plist instanceof NSArray)) {
            for (NSObject obj : ((NSArray) plist).getArray()) {
                AchievementDefinition def = fromPlist(obj);
                // A later entry with the same achievementId replaces the earlier one; a non-array
                // input leaves the map unchanged.
                map.put(def.achievementId, def);
            }
        }
    }

    public static void fillFromPlist(AchievementDefinition target, NSObject plist) {
        if ((plist instanceof NSDictionary)) {
            NSDictionary dict = (NSDictionary) plist;
            // Each read passes the field's current value as the default argument, so a fresh
            // object keeps Java's defaults for absent keys.
            target.achievementId = PlistReader.getString(dict, "achievementId", target.achievementId);
            target.name = PlistReader.getString(dict, "name", target.name);
            target.keyPath = PlistReader.getString(dict, "keyPath", target.keyPath);
            target.predicate = PlistReader.getString(dict, "predicate", target.predicate);
            target.completed = PlistReader.getBoolean(dict, "completed", target.completed);
            // The stored double is narrowed to float.
            target.percentage = (float) PlistReader.getDouble(dict, "percentage", target.percentage);
            target.googleCode = PlistReader.getString(dict, "googleCode", target.googleCode);
        }
    }

    @Override
    public String toString() {
        return "keyPath:" + this.keyPath + " predicate:" + this.predicate + " id:" + this.achievementId + " percent:" + this.percentage;
    }
}
