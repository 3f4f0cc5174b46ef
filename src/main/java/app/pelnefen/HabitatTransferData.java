/*
 * Parses a habitat upgrade order by reading the shared order fields first and then the target
 * habitat and the upgrade type.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import plist.PlistReader;

/**
 * A habitat upgrade order (Data.HabitatUpgradeOrder): the upgrade it makes (kept as habitatId, the
 * order's type) and, for a move or an expansion, the habitat it goes to (-1 when there is none).
 */
public class HabitatTransferData extends BuildingTargetBase {
    public int targetHabitatId = -1;

    public static HabitatTransferData parse(NSObject plist) {
        HabitatTransferData object = new HabitatTransferData();
        fillFromDictionary(object, plist);
        return object;
    }

    public static void fillFromDictionary(HabitatTransferData object, NSObject plist) {
        BuildingTargetBase.fillFromDictionary(object, plist);
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            object.targetHabitatId = PlistReader.getInt(dict, "targetHabitat", object.targetHabitatId);
            // Must run after the base fill: habitatUpgrade overwrites the value read from habitat,
            // which survives only when habitatUpgrade is absent. {habitat 5, habitatUpgrade 2}
            // gives 2.
            object.habitatId = PlistReader.getInt(dict, "habitatUpgrade", object.habitatId);
        }
    }
}
