/*
 * Parses an alliance event and its optional nested detail record from property-list dictionaries.
 * Each of the three classes offers fromPlist, which makes a fresh instance and calls populate.
 * Each populate reads scalar keys directly and, for a nested dictionary, calls the inner class's
 * fromPlist. Data flows downward: the event reads its variables, and the variables read an
 * alliance ranking entry and a captured habitat with map coordinates. Non-dictionary input leaves
 * an object at its defaults.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

public class AllianceEvent implements Identifiable {
	public int receivingPlayer;
	public Date date;
	public int alliance;
	public int eventId;
	public int type;
	public int sendingPlayer;
	public AllianceEventVariables variables;

	public static AllianceEvent fromPlist(NSObject plist) {
		AllianceEvent ret = new AllianceEvent();
		populate(ret, plist);
		return ret;
	}

	/**
	 * Can also refresh an existing event in place, since each read passes the field's current
	 * value as the fallback for a missing key.
	 */
	public static void populate(AllianceEvent object, NSObject parameter) {
		if (parameter instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) parameter;
			object.receivingPlayer = PlistReader.readInt(dict, "receivingPlayer", object.receivingPlayer);
			object.date = PlistReader.readDate(dict, "date", object.date);
			object.alliance = PlistReader.readInt(dict, "alliance", object.alliance);
			object.eventId = PlistReader.readInt(dict, "id", object.eventId);
			object.type = PlistReader.readInt(dict, "type", object.type);
			object.sendingPlayer = PlistReader.readInt(dict, "sendingPlayer", object.sendingPlayer);
			NSObject temp = dict.get("variables");
			// variables is replaced only when the key is present; otherwise the previous object,
			// or null, remains.
			if (temp != null) {
				object.variables = AllianceEventVariables.fromPlist(temp);
			}
		}
	}

	public static class AllianceEventVariables {
		public RankingEntry alliance;
		public int newDiplomaticRelation;
		public int oldDiplomaticRelation;
		public int newAlliancePermission;
		public int oldAlliancePermission;
		public int oldRankingPosition;
		public int newRankingPosition;
		public CapturedHabitat capturedHabitat;

		public static AllianceEventVariables fromPlist(NSObject plist) {
			AllianceEventVariables ret = new AllianceEventVariables();
			populate(ret, plist);
			return ret;
		}

		/**
		 * Both nested objects are created only when their keys exist, so alliance or
		 * capturedHabitat may be null after parsing.
		 */
		public static void populate(AllianceEventVariables object, NSObject parameter) {
			if (parameter instanceof NSDictionary) {
				NSDictionary dict = (NSDictionary) parameter;
				NSObject temp = dict.get("alliance");
				if (temp != null) {
					// The alliance entry reuses RankingEntry's parser, so its id and rank fields
					// come from the same keys as in ranking lists.
					object.alliance = RankingEntry.fromPlist(temp);
				}
				object.newDiplomaticRelation = PlistReader.readInt(dict, "newDiplomaticRelation", object.newDiplomaticRelation);
				object.oldDiplomaticRelation = PlistReader.readInt(dict, "oldDiplomaticRelation", object.oldDiplomaticRelation);
				object.newAlliancePermission = PlistReader.readInt(dict, "newAlliancePermission", object.newAlliancePermission);
				object.oldAlliancePermission = PlistReader.readInt(dict, "oldAlliancePermission", object.oldAlliancePermission);
				object.oldRankingPosition = PlistReader.readInt(dict, "oldRankingPosition", object.oldRankingPosition);
				object.newRankingPosition = PlistReader.readInt(dict, "newRankingPosition", object.newRankingPosition);
				temp = dict.get("capturedHabitat");
				if (temp != null) {
					object.capturedHabitat = CapturedHabitat.fromPlist(temp);
				}
			}
		}

		public static class CapturedHabitat {
			public int mapX;
			public int mapY;
			public int publicHabitatType;

			public static CapturedHabitat fromPlist(NSObject plist) {
				CapturedHabitat ret = new CapturedHabitat();
				populate(ret, plist);
				return ret;
			}

			/**
			 * A non-dictionary input leaves mapX, mapY and publicHabitatType at 0.
			 */
			public static void populate(CapturedHabitat object, NSObject parameter) {
				if (parameter instanceof NSDictionary) {
					NSDictionary dict = (NSDictionary) parameter;
					object.mapX = PlistReader.readInt(dict, "mapX", object.mapX);
					object.mapY = PlistReader.readInt(dict, "mapY", object.mapY);
					object.publicHabitatType = PlistReader.readInt(dict, "publicHabitatType", object.publicHabitatType);
				}
			}
		}
	}
}
