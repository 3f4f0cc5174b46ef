/*
 * Extends BuildingTargetBase with an order amount and a unit id. fillFromDictionary lets the base
 * class read its keys first, then reads its own keys from the same node.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import plist.PlistReader;

public class UnitOrder extends BuildingTargetBase {
    public int orderAmount;
    public int unitId;

    public static UnitOrder parse(NSObject plist) {
        UnitOrder object = new UnitOrder();
        fillFromDictionary(object, plist);
        return object;
    }

    public static void fillFromDictionary(UnitOrder object, NSObject plist) {
        // This must run first, because the later durationPerUnitInSeconds read overwrites the
        // inherited duration field, which the base class may have set.
        BuildingTargetBase.fillFromDictionary(object, plist);
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;

            // Parse orderAmount
            object.orderAmount = PlistReader.getInt(dict, "orderAmount", object.orderAmount);

            // Parse unitId
            object.unitId = PlistReader.getInt(dict, "unitId", object.unitId);

            // Parse durationPerUnitInSeconds
            object.duration = PlistReader
                    .getInt(dict, "durationPerUnitInSeconds", object.duration);
        }
    }
}
