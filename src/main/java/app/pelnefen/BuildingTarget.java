/*
 * Extends the base target parse with one extra id: populate runs BuildingTargetBase.populate
 * first, then reads buildingTargetID from the same dictionary.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import plist.PlistReader;

public class BuildingTarget extends BuildingTargetBase {
	public int buildingTargetId;

	public static BuildingTarget fromPlist(NSObject plist) {
		BuildingTarget ret = new BuildingTarget();
		populate(ret, plist);
		return ret;
	}

	public static void populate(BuildingTarget object, NSObject parameter) {
		BuildingTargetBase.populate(object, parameter);
		if (parameter instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) parameter;
			// The key uses a capital ID, unlike the lowercase id keys in the sibling parsers.
			object.buildingTargetId = PlistReader.readInt(dict, "buildingTargetID", object.buildingTargetId);
		}
	}
}
