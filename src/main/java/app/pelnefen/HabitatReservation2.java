/*
 * Builds a habitat reservation from a property-list dictionary, holding its ids, reservation and
 * expiration dates, a status code, the habitat number and a clash flag. fromPlist creates an
 * instance and populate fills it.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.Board;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

public class HabitatReservation2 implements Identifiable {
	/**
	 * reservationId and playerId start at -1, and because populate passes the current value as the
	 * fallback, -1 remains when id or player is missing.
	 */
	public int reservationId = -1;
	public int playerId = -1;
	public Date reservationDate;
	public Date expirationDate;
	public int status;
	public int habitat;
	public boolean hasClash;
	/**
	 * transient excludes this Board from Java serialization, and populate does not set it.
	 */
	public transient Board habitatModel;

	public static HabitatReservation2 fromPlist(NSObject plist) {
		HabitatReservation2 ret = new HabitatReservation2();
		populate(ret, plist);
		return ret;
	}

	public static void populate(HabitatReservation2 object, NSObject parameter) {
		if (parameter instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) parameter;
			object.reservationId = PlistReader.readInt(dict, "id", object.reservationId);
			// The plist key is player, stored as playerId.
			object.playerId = PlistReader.readInt(dict, "player", object.playerId);
			object.reservationDate = PlistReader.readDate(dict, "reservationDate", object.reservationDate);
			object.expirationDate = PlistReader.readDate(dict, "expirationDate", object.expirationDate);
			object.status = PlistReader.readInt(dict, "status", object.status);
			object.habitat = PlistReader.readInt(dict, "habitat", object.habitat);
			object.hasClash = PlistReader.readBoolean(dict, "hasClash", object.hasClash);
		}
	}
}
