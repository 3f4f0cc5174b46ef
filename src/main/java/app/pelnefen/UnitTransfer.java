package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import model.Identifiable;

import plist.PlistReader;

public class UnitTransfer implements Identifiable {
	private static final String DICT_ID = "id";
	private static final String DICT_UNIT_ID = "unitId";
	private static final String DICT_AMOUNT = "amount";
	private static final String DICT_SRC_HABITAT = "sourceHabitat";
	private static final String DICT_HABITAT = "habitat";
	private static final String DICT_BATTLE_TYPE = "battleType";

	public String identifier;
	/**
	 * Fields left at -1 keep that value when the dictionary lacks the key, since populate passes
	 * the current value as the default.
	 */
	public int unitId = -1;
	public int amount;
	public int sourceHabitat = -1;
	public int habitat = -1;
	public int battleType = -1;

	/**
	 * Copies the values of a plist dictionary into the passed object; any other node leaves it unchanged.
	 */
	public static void populate(UnitTransfer object, NSObject node) {
		if (node instanceof NSDictionary) {
			NSDictionary d = (NSDictionary) node;
			// Each read falls back to the field's current value, so a partial dictionary only
			// overwrites the keys it contains.
			object.identifier = PlistReader.getString(d, DICT_ID, object.identifier);
			object.unitId = PlistReader.getInt(d, DICT_UNIT_ID, object.unitId);
			object.amount = PlistReader.getInt(d, DICT_AMOUNT, object.amount);
			object.sourceHabitat = PlistReader.getInt(d, DICT_SRC_HABITAT, object.sourceHabitat);
			object.habitat = PlistReader.getInt(d, DICT_HABITAT, object.habitat);
			object.battleType = PlistReader.getInt(d, DICT_BATTLE_TYPE, object.battleType);
		}
	}

	/**
	 * Creates a new instance from a plist node.
	 * @return a new parsed instance
	 */
	public static UnitTransfer parse(NSObject d) {
		// A non-dictionary node yields an instance with only the field defaults (ids -1, amount 0,
		// identifier null).
		UnitTransfer o = new UnitTransfer();
		populate(o, d);
		return o;
	}
}
