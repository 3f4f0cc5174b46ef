/*
 * Maps a property-list dictionary describing a relation between two alliances onto plain fields.
 * fromPlist creates the object and populate fills it, and populate can also refresh an existing
 * instance.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import model.Identifiable;
import plist.PlistReader;

public class AllianceRelation implements Identifiable {
	public int sourceAlliance;
	public int destinationAlliance;
	public boolean accepted;
	public int type;
	public String relationId;

	public static AllianceRelation fromPlist(NSObject plist) {
		AllianceRelation ret = new AllianceRelation();
		populate(ret, plist);
		return ret;
	}

	public static void populate(AllianceRelation object, NSObject parameter) {
		if (parameter instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) parameter;
			object.sourceAlliance = PlistReader.readInt(dict, "sourceAlliance", object.sourceAlliance);
			object.destinationAlliance = PlistReader.readInt(dict, "destinationAlliance", object.destinationAlliance);
			object.accepted = PlistReader.readBoolean(dict, "accepted", object.accepted);
			object.type = PlistReader.readInt(dict, "type", object.type);
			// Unlike the numeric ids elsewhere, the id key is read as a string into relationId.
			object.relationId = PlistReader.readString(dict, "id", object.relationId);
		}
	}
}
