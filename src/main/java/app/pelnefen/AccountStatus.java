/*
 * Holds one account's timers, counters and flags read from a property-list dictionary. A nested
 * decoder class, reached through its shared INSTANCE, builds an empty AccountStatus with create()
 * and fills it with decode(), which casts the target and hands it to decodeFields.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

public class AccountStatus implements Identifiable {
	public Date endDate;
	public Date goldTimerEnd;
	public Date freeTimerEnd;
	public Date premiumTimerEnd;
	public String nick;
	public int helpState;
	public int alliancePermission;
	public int helpPoints;
	public int playerId;
	public int points;
	public boolean participant;
	/**
	 * Starts at 500 because decodeFields passes each field's current value as the fallback, so a
	 * dictionary without helpPointsLimit keeps 500 rather than 0.
	 */
	public int helpPointsLimit = 500;

	public static final class AccountStatusDecoder implements PlistReader.ObjectDecoder {
		public static final AccountStatusDecoder INSTANCE = new AccountStatusDecoder();

		@Override
		public Class getType() {
			return AccountStatus.class;
		}

		@Override
		public void decode(Object object, NSObject parameter) {
			// The cast means decode accepts only AccountStatus targets; any other object throws
			// ClassCastException.
			decodeFields((AccountStatus) object, parameter);
		}

		@Override
		public AccountStatus create() {
			return new AccountStatus();
		}

		public void decodeFields(AccountStatus object, NSObject parameter) {
			// Input that is not a dictionary, including null, leaves every field unchanged.
			if (parameter instanceof NSDictionary) {
				NSDictionary dict = (NSDictionary) parameter;
				object.endDate = PlistReader.readDate(dict, "endDate", object.endDate);
				object.goldTimerEnd = PlistReader.readDate(dict, "goldTimerEnd", object.goldTimerEnd);
				object.freeTimerEnd = PlistReader.readDate(dict, "freeTimerEnd", object.freeTimerEnd);
				object.premiumTimerEnd = PlistReader.readDate(dict, "premiumTimerEnd", object.premiumTimerEnd);
				object.nick = PlistReader.readString(dict, "nick", object.nick);
				object.helpState = PlistReader.readInt(dict, "helpState", object.helpState);
				object.alliancePermission = PlistReader.readInt(dict, "alliancePermission", object.alliancePermission);
				object.helpPoints = PlistReader.readInt(dict, "helpPoints", object.helpPoints);
				// The plist key is id, stored here as playerId.
				object.playerId = PlistReader.readInt(dict, "id", object.playerId);
				object.points = PlistReader.readInt(dict, "points", object.points);
				object.participant = PlistReader.readBoolean(dict, "participant", object.participant);
				object.helpPointsLimit = PlistReader.readInt(dict, "helpPointsLimit", object.helpPointsLimit);
			}
		}
	}
}
