/*
 * Adds the knowledge id to the shared order fields: the base fields are read first, then
 * knowledgeId from the same dictionary.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import plist.PlistReader;

/**
 * A knowledge being researched in a habitat (Data.HabitatKnowledgeOrder).
 */
public class HabitatKnowledgeData extends BuildingTargetBase {
    public int knowledgeId;

    public static HabitatKnowledgeData parse(NSObject plist) {
        HabitatKnowledgeData object = new HabitatKnowledgeData();
        fillFromDictionary(object, plist);
        return object;
    }

    public static void fillFromDictionary(HabitatKnowledgeData object, NSObject plist) {
        BuildingTargetBase.fillFromDictionary(object, plist);
        if (plist instanceof NSDictionary) {
            // Stays 0 when the key is absent on a new object.
            object.knowledgeId = PlistReader.getInt((NSDictionary) plist, "knowledgeId", object.knowledgeId);
        }
    }
}
