/*
 * Builds a resource stock record from a property-list dictionary through fromPlist and populate.
 * The record holds an id, the current, stored and generated amounts, and the last update time.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.Board;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

public class ResourceStock implements Identifiable {
	public int resourceId;
	/**
	 * The three amounts start at -1, which populate passes as the fallback, so a missing key
	 * leaves -1 and stays distinguishable from a real 0.
	 */
	public int amount = -1;
	public int storeAmount = -1;
	public int generateAmount = -1;
	public Date lastUpdate;
	/**
	 * transient excludes this Board from Java serialization, and populate leaves it unset.
	 */
	public transient Board resourceModel;

	public static ResourceStock fromPlist(NSObject plist) {
		ResourceStock ret = new ResourceStock();
		populate(ret, plist);
		return ret;
	}

	public static void populate(ResourceStock object, NSObject parameter) {
		if (parameter instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) parameter;
			object.amount = PlistReader.readInt(dict, "amount", object.amount);
			object.resourceId = PlistReader.readInt(dict, "resourceId", object.resourceId);
			object.storeAmount = PlistReader.readInt(dict, "storeAmount", object.storeAmount);
			object.generateAmount = PlistReader.readInt(dict, "generateAmount", object.generateAmount);
			object.lastUpdate = PlistReader.readDate(dict, "lastUpdate", object.lastUpdate);
		}
	}
}
