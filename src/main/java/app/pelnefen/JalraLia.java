/*
 * Turns one report's content dictionary into typed fields. These are plain ints and a flag, two
 * habitats, several id-to-count tables held in SparseIntArray, a transit type, an optional
 * conqueror and battle-party collections. fromPlist creates an instance, and populate reads each
 * key in turn, building a nested structure only when its key is present. The constructor seeds
 * every battle-party field with the shared EMPTY array or a fresh party, so those fields are not
 * null when their keys are absent. Conqueror and its parser read a small player summary through
 * PlistReader.readObject.
 */
package app.pelnefen;

import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.BkServerReportBattlePartyArray;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.server.BkServerReportBattleParty;
import com.dorrefen.bk.model.server.BkServerReportHabitat;
import plist.PlistReader;

import java.util.Map;

public class JalraLia {
	public int copperAmount;
	public int silverAmount;
	public int silverAmountRequired;
	/**
	 * Null until resourceDictionary is present; the other SparseIntArray fields follow the same
	 * rule with their own keys.
	 */
	public SparseIntArray resourceAmounts;
	public boolean successful;
	public BkServerReportHabitat destinationHabitat;
	public SparseIntArray units;
	public SparseIntArray buildings;
	public Transit.Type transitType;
	public Conqueror conqueror;
	public BkServerReportHabitat sourceHabitat;
	public int missionId;
	public SparseIntArray unitProduction;
	public SparseIntArray resourceProduction;
	public int battleType;
	public SparseIntArray losses;
	public int knowledgeId;
	public int artifact;
	public BkServerReportBattlePartyArray battleParties;
	public BkServerReportBattlePartyArray defenderUnits;
	public BkServerReportBattlePartyArray ownOffenderUnits;
	public BkServerReportBattlePartyArray ownDefenderUnits;
	public BkServerReportBattleParty offenderUnits;
	public BkServerReportBattlePartyArray foreignUnits;
	public BkServerReportBattlePartyArray conquerorUnits;

	/**
	 * All six array fields start as the same EMPTY instance, whereas offenderUnits gets its own
	 * new party.
	 */
	public JalraLia() {
		this.battleParties = BkServerReportBattlePartyArray.EMPTY;
		this.defenderUnits = BkServerReportBattlePartyArray.EMPTY;
		this.ownOffenderUnits = BkServerReportBattlePartyArray.EMPTY;
		this.ownDefenderUnits = BkServerReportBattlePartyArray.EMPTY;
		this.offenderUnits = new BkServerReportBattleParty();
		this.foreignUnits = BkServerReportBattlePartyArray.EMPTY;
		this.conquerorUnits = BkServerReportBattlePartyArray.EMPTY;
	}

	public static JalraLia fromPlist(NSObject plist) {
		JalraLia ret = new JalraLia();
		populate(ret, plist);
		return ret;
	}

	/**
	 * Each key is read independently of the others; a non-dictionary parameter leaves the
	 * constructor defaults in place.
	 */
	public static void populate(JalraLia object, NSObject parameter) {
		if (parameter instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) parameter;
			object.copperAmount = PlistReader.readInt(dict, "copperAmount", object.copperAmount);
			object.silverAmount = PlistReader.readInt(dict, "silverAmount", object.silverAmount);
			object.silverAmountRequired = PlistReader.readInt(dict, "silverAmountRequired", object.silverAmountRequired);

			// resourceDictionary is cast to NSDictionary, so any other value type throws
			// ClassCastException. The table is sized to the key count and filled by
			// PlistReader.fillSparseIntArray.
			NSObject temp = dict.get("resourceDictionary");
			if (temp != null) {
				NSDictionary dict2 = (NSDictionary) temp;
				object.resourceAmounts = new SparseIntArray(dict2.count());
				PlistReader.fillSparseIntArray(dict2, object.resourceAmounts);
			}
			object.successful = PlistReader.readBoolean(dict, "successful", object.successful);
			temp = dict.get("destinationHabitat");
			if (temp != null) {
				// Both habitats are built by BkServerReportHabitat.fromDictionary from the nested
				// value and stay null when their key is absent.
				object.destinationHabitat = BkServerReportHabitat.fromDictionary(temp);
			}

			temp = dict.get("unitDictionary");
			if (temp != null) {
				NSDictionary dict2 = (NSDictionary) temp;
				object.units = new SparseIntArray(dict2.count());
				PlistReader.fillSparseIntArray(dict2, object.units);
			}

			temp = dict.get("buildings");
			if (temp != null) {
				NSDictionary dict2 = (NSDictionary) temp;
				object.buildings = new SparseIntArray(dict2.count());
				PlistReader.fillSparseIntArray(dict2, object.buildings);
			}

			temp = dict.get("transitType");
			if (temp != null) {
				// The value is read as an int and mapped to the enum by Transit.Type.fromValue.
				object.transitType = Transit.Type.fromValue(PlistReader.readIntValue(temp));
			}

			// readObject is given ConquerorParser for create and decode; unlike the int reads, the
			// fallback passed here is null rather than the current conqueror.
			object.conqueror = (Conqueror) PlistReader.readObject(dict, "conqueror", Conqueror.ConquerorParser.INSTANCE, null);

			temp = dict.get("sourceHabitat");
			if (temp != null) {
				object.sourceHabitat = BkServerReportHabitat.fromDictionary(temp);
			}

			object.missionId = PlistReader.readInt(dict, "missionId", object.missionId);

			temp = dict.get("unitProduction");
			if (temp != null) {
				NSDictionary dict2 = (NSDictionary) temp;
				object.unitProduction = new SparseIntArray(dict2.count());
				PlistReader.fillSparseIntArray(dict2, object.unitProduction);
			}

			temp = dict.get("resourceProduction");
			if (temp != null) {
				NSDictionary dict2 = (NSDictionary) temp;
				object.resourceProduction = new SparseIntArray(dict2.count());
				PlistReader.fillSparseIntArray(dict2, object.resourceProduction);
			}

			object.battleType = PlistReader.readInt(dict, "battleType", object.battleType);

			// The loss table comes from the key lossDictionary, not from a key named losses.
			temp = dict.get("lossDictionary");
			if (temp != null) {
				NSDictionary dict2 = (NSDictionary) temp;
				object.losses = new SparseIntArray(dict2.count());
				PlistReader.fillSparseIntArray(dict2, object.losses);
			}

			object.knowledgeId = PlistReader.readInt(dict, "knowledgeId", object.knowledgeId);
			object.artifact = PlistReader.readInt(dict, "artifact", object.artifact);

			// Each entry key is a decimal string parsed with Integer.parseInt; for example, key
			// "3" is stored at index 3, and a non-numeric key throws NumberFormatException. The
			// same pattern repeats for the defender, own offender, own defender, foreign and
			// conqueror dictionaries.
			temp = dict.get("battlePartyDictionary");
			if (temp != null) {
				NSDictionary dict2 = (NSDictionary) temp;
				// A new array sized to the entry count replaces the shared EMPTY instance before
				// any put, so the loop never writes into EMPTY.
				object.battleParties = new BkServerReportBattlePartyArray(dict2.count());

				for (Map.Entry entry : dict2.entrySet()) {
					String key = (String) entry.getKey();
					NSObject value = (NSObject) entry.getValue();
					object.battleParties.put(Integer.parseInt(key), BkServerReportBattleParty.fromDictionary(value));
				}
			}

			temp = dict.get("defenderUnitDictionary");
			if (temp != null) {
				NSDictionary dict2 = (NSDictionary) temp;
				object.defenderUnits = new BkServerReportBattlePartyArray(dict2.count());

				for (Map.Entry entry : dict2.entrySet()) {
					String key = (String) entry.getKey();
					NSObject value = (NSObject) entry.getValue();
					object.defenderUnits.put(Integer.parseInt(key), BkServerReportBattleParty.fromDictionary(value));
				}
			}

			temp = dict.get("ownOffenderUnitDictionary");
			if (temp != null) {
				NSDictionary dict2 = (NSDictionary) temp;
				object.ownOffenderUnits = new BkServerReportBattlePartyArray(dict2.count());

				for (Map.Entry entry : dict2.entrySet()) {
					String key = (String) entry.getKey();
					NSObject value = (NSObject) entry.getValue();
					object.ownOffenderUnits.put(Integer.parseInt(key), BkServerReportBattleParty.fromDictionary(value));
				}
			}

			temp = dict.get("ownDefenderUnitDictionary");
			if (temp != null) {
				NSDictionary dict2 = (NSDictionary) temp;
				object.ownDefenderUnits = new BkServerReportBattlePartyArray(dict2.count());

				for (Map.Entry entry : dict2.entrySet()) {
					String key = (String) entry.getKey();
					NSObject value = (NSObject) entry.getValue();
					object.ownDefenderUnits.put(Integer.parseInt(key), BkServerReportBattleParty.fromDictionary(value));
				}
			}

			// offenderUnits is a single party, not a keyed table, so the whole dictionary goes
			// straight to BkServerReportBattleParty.fromDictionary.
			temp = dict.get("offenderUnitDictionary");
			if (temp != null) {
				object.offenderUnits = BkServerReportBattleParty.fromDictionary(temp);
			}

			temp = dict.get("foreignUnitDictionary");
			if (temp != null) {
				NSDictionary dict2 = (NSDictionary) temp;
				object.foreignUnits = new BkServerReportBattlePartyArray(dict2.count());

				for (Map.Entry entry : dict2.entrySet()) {
					String key = (String) entry.getKey();
					NSObject value = (NSObject) entry.getValue();
					object.foreignUnits.put(Integer.parseInt(key), BkServerReportBattleParty.fromDictionary(value));
				}
			}

			temp = dict.get("conquerorUnitDictionary");
			if (temp != null) {
				NSDictionary dict2 = (NSDictionary) temp;
				object.conquerorUnits = new BkServerReportBattlePartyArray(dict2.count());

				for (Map.Entry entry : dict2.entrySet()) {
					String key = (String) entry.getKey();
					NSObject value = (NSObject) entry.getValue();
					object.conquerorUnits.put(Integer.parseInt(key), BkServerReportBattleParty.fromDictionary(value));
				}
			}
		}
	}

	public static class Conqueror {
		public int playerId;
		public String nick;
		public int points;

		public Conqueror() {
		}

		public boolean hasNick() {
			// Needs nick to have been set, as decodeFields does, before equals is called on it.
			return !nick.equals("");
		}

		public boolean isValid() {
			// All three conditions must hold. For example, playerId 42, points 0 and nick "abc" is
			// valid, while points -1 from a missing key is not.
			return this.playerId != -1 && this.points != -1 && this.hasNick();
		}

		/**
		 * Plugs into PlistReader.readObject as a FieldDecoder; its single INSTANCE is shared and
		 * holds no state.
		 */
		public static final class ConquerorParser implements PlistReader.FieldDecoder {
			public static final ConquerorParser INSTANCE = new ConquerorParser();

			@Override
			public void decode(Object object, NSObject plist) {
				decodeFields((Conqueror) object, plist);
			}

			@Override
			public Conqueror create() {
				return new Conqueror();
			}

			// Missing values fall back to -1 and "", which isValid() treats as absent
			public void decodeFields(Conqueror object, NSObject parameter) {
				// Casts without an instanceof check, so a non-dictionary value throws
				// ClassCastException.
				NSDictionary dict = (NSDictionary) parameter;
				object.playerId = PlistReader.readInt(dict, "id", -1);
				object.nick = PlistReader.readString(dict, "nick", "");
				object.points = PlistReader.readInt(dict, "points", -1);
			}
		}
	}
}
