/*
 * Maps a building definition between a plist dictionary and public fields, and also carries the
 * building's current resource stock and production. populateFromPlist reads the HabitatObject part
 * first and then each Building key. toPlist writes the same keys back onto the dictionary built by
 * the superclass, so a key added on one side needs a matching change on the other. A key missing
 * on read leaves the field initializer in place: an empty array or map, zero, or a fresh
 * BattleValues. updateResources refreshes stock and production from a BkContext, keyed by the type
 * taken from the identifier.
 */
package com.dorrefen.bk.model.game;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.game.resources.ResourceAmount;
import com.dorrefen.bk.model.habitat.HabitatObject;
import com.dorrefen.bk.util.PlistArrays;
import com.dorrefen.engine.plist.PlistConverter;

import java.util.Map;

public class Building extends HabitatObject {

	/**
	 * Array fields start empty rather than null, so a plist without the key still yields a usable
	 * value that toPlist can wrap.
	 */
	public String[] functionNames = new String[] {};

	public int[] upgradeToIds = new int[] {};

	public int level;

	public int upgradeOf;

	public int[] requiredKnowledgeIds = new int[] {};

	public int[] buffFactoryIds = new int[] {};

	public int[] storeResourceIds = new int[] {};

	public int storeAmount;

	public int marketDistance;

	/**
	 * Outer keys are the integer form of the plist dictionary's keys. Each value holds one nested
	 * dictionary as filled by PlistConverter.fillSparseIntArray.
	 */
	public SparseArray<SparseIntArray> marketRates = new SparseArray<SparseIntArray>(0);

	public int[] unitFactoryIds = new int[] {};

	/**
	 * populateFromPlist and toPlist in this class leave resourceStock and resourceProduction out;
	 * only updateResources sets them.
	 */
	public int resourceStock;

	public int resourceProduction;

	public SparseIntArray generateResources = new SparseIntArray();

	public int[] knowledgeFactoryIds = new int[] {};

	public int[] missionFactoryIds = new int[] {};

	public int[] modifierIds = new int[] {};

	public BattleValues battleValues = new BattleValues();

	public SparseIntArray conquestPointsRates = new SparseIntArray(0);

	public String[] specialExchanges = new String[] {};

	public int[] upgradeFactoryIds = new int[] {};
	/**
	 * It stays null when populateFromPlist is given an object that is not an NSDictionary.
	 */
	public MassType massType;// UNKNOWN if missing from the plist

	/**
	 * Creates an empty Building and fills it through populateFromPlist, so missing keys keep the
	 * field defaults.
	 */
	public static Building fromPlist(NSObject obj) {
		Building building = new Building();
		populateFromPlist(building, obj);
		return building;
	}

	/**
	 * Works on an instance the caller already holds. Building keys are read only for an
	 * NSDictionary; any other object leaves this class's fields untouched. A present value of the
	 * wrong plist type makes its cast throw ClassCastException, and the keys after it are not
	 * read.
	 */
	public static void populateFromPlist(Building building, NSObject obj) {
		HabitatObject.populateFromPlist(building, obj);
		if (obj instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) obj;

			{
				// functionArray
				NSObject functionArray = dictionary.get("functionArray");
				// Each array is sized from the plist count and then filled in place by
				// PlistConverter, replacing the default empty array.
				if (functionArray != null) {
					NSArray array = (NSArray) functionArray;
					building.functionNames = new String[(int) array.count()];
					PlistConverter.fillStrings(array, building.functionNames);
				}
			}

			{
				// upgradeToArray
				NSObject upgradeToArray = dictionary.get("upgradeToArray");
				if (upgradeToArray != null) {
					NSArray array = (NSArray) upgradeToArray;
					building.upgradeToIds = new int[(int) array.count()];
					PlistConverter.fillInts(array, building.upgradeToIds);
				}
			}

			{
				// level
				NSObject level = dictionary.get("level");
				if (level != null) {
					// Only a present key overwrites the field, so a missing level stays 0 and
					// isBaseLevel then returns false.
					building.level = PlistConverter.asInt(level);
				}
			}

			{
				// upgradeOf
				NSObject upgradeOf = dictionary.get("upgradeOf");
				if (upgradeOf != null) {
					building.upgradeOf = PlistConverter.asInt(upgradeOf);
				}
			}

			{
				// requiredKnowledgeArray
				NSObject requiredKnowledgeArray = dictionary.get("requiredKnowledgeArray");
				if (requiredKnowledgeArray != null) {
					NSArray array = (NSArray) requiredKnowledgeArray;
					building.requiredKnowledgeIds = new int[(int) array.count()];
					PlistConverter.fillInts(array, building.requiredKnowledgeIds);
				}
			}

			{
				// buffFactoryArray
				NSObject buffFactoryArray = dictionary.get("buffFactoryArray");
				if (buffFactoryArray != null) {
					NSArray array = (NSArray) buffFactoryArray;
					building.buffFactoryIds = new int[(int) array.count()];
					PlistConverter.fillInts(array, building.buffFactoryIds);
				}
			}

			{
				// storeResourceArray
				NSObject storeResourceArray = dictionary.get("storeResourceArray");
				if (storeResourceArray != null) {
					NSArray array = (NSArray) storeResourceArray;
					building.storeResourceIds = new int[(int) array.count()];
					PlistConverter.fillInts(array, building.storeResourceIds);
				}
			}

			{
				// storeAmount
				NSObject storeAmount = dictionary.get("storeAmount");
				if (storeAmount != null) {
					building.storeAmount = PlistConverter.asInt(storeAmount);
				}
			}

			{
				// marketDistance
				NSObject marketDistance = dictionary.get("marketDistance");
				if (marketDistance != null) {
					building.marketDistance = PlistConverter.asInt(marketDistance);
				}
			}

			{
				// marketRateDictionary
				NSObject marketRateDictionary = dictionary.get("marketRateDictionary");
				if (marketRateDictionary != null) {
					NSDictionary marketRateDictionaryDictionary = (NSDictionary) marketRateDictionary;
					// The SparseArray is replaced rather than merged, so filling an existing
					// instance drops its earlier market rates.
					building.marketRates = new SparseArray<SparseIntArray>(marketRateDictionaryDictionary.count());
					for (Map.Entry<String, NSObject> marketRateDictionaries : marketRateDictionaryDictionary.entrySet()) {
						NSDictionary marketRateDictionaryElement = (NSDictionary) marketRateDictionaries.getValue();
						SparseIntArray sparseIntArray = new SparseIntArray(marketRateDictionaryElement.count());
						PlistConverter.fillSparseIntArray(marketRateDictionaryElement, sparseIntArray);
						// Keys must be decimal integers. A key "3" is stored at 3, while a
						// non-numeric key makes Integer.parseInt throw NumberFormatException.
						building.marketRates.put(Integer.parseInt(marketRateDictionaries.getKey()), sparseIntArray);
					}
				}
			}

			{
				// unitFactoryArray
				NSObject unitFactoryArray = dictionary.get("unitFactoryArray");
				if (unitFactoryArray != null) {
					NSArray array = (NSArray) unitFactoryArray;
					building.unitFactoryIds = new int[(int) array.count()];
					PlistConverter.fillInts(array, building.unitFactoryIds);
				}
			}

			{
				// generateResourceDictionary
				NSObject generateResourceDictionary = dictionary.get("generateResourceDictionary");
				if (generateResourceDictionary != null) {
					NSDictionary generateResourceDictionaryDictionary = (NSDictionary) generateResourceDictionary;
					// This replaces the previous map as well; the nested values come from
					// PlistConverter.fillSparseIntArray.
					building.generateResources = new SparseIntArray(generateResourceDictionaryDictionary.count());
					PlistConverter.fillSparseIntArray(generateResourceDictionaryDictionary, building.generateResources);
				}
			}

			{
				// knowledgeFactoryArray
				NSObject knowledgeFactoryArray = dictionary.get("knowledgeFactoryArray");
				if (knowledgeFactoryArray != null) {
					NSArray array = (NSArray) knowledgeFactoryArray;
					building.knowledgeFactoryIds = new int[(int) array.count()];
					PlistConverter.fillInts(array, building.knowledgeFactoryIds);
				}
			}

			{
				// missionFactoryArray
				NSObject missionFactoryArray = dictionary.get("missionFactoryArray");
				if (missionFactoryArray != null) {
					NSArray array = (NSArray) missionFactoryArray;
					building.missionFactoryIds = new int[(int) array.count()];
					PlistConverter.fillInts(array, building.missionFactoryIds);
				}
			}

			{
				// modifierArray
				NSObject modifierArray = dictionary.get("modifierArray");
				if (modifierArray != null) {
					NSArray array = (NSArray) modifierArray;
					building.modifierIds = new int[(int) array.count()];
					PlistConverter.fillInts(array, building.modifierIds);
				}
			}

			{
				// battleValueDictionary
				NSObject battleValueDictionary = dictionary.get("battleValueDictionary");
				if (battleValueDictionary != null) {
					// BattleValues.fromPlist builds a new object that replaces the default one.
					building.battleValues = BattleValues.fromPlist(battleValueDictionary);
				}
			}

			{
				// conquestPointsRateDictionary
				NSObject conquestPointsRateDictionary = dictionary.get("conquestPointsRateDictionary");
				if (conquestPointsRateDictionary != null) {
					NSDictionary conquestPointsRateDictionaryDictionary = (NSDictionary) conquestPointsRateDictionary;
					building.conquestPointsRates = new SparseIntArray(conquestPointsRateDictionaryDictionary.count());
					PlistConverter.fillSparseIntArray(conquestPointsRateDictionaryDictionary, building.conquestPointsRates);
				}
			}

			{
				// specialExchangeArray
				NSObject specialExchangeArray = dictionary.get("specialExchangeArray");
				if (specialExchangeArray != null) {
					NSArray array = (NSArray) specialExchangeArray;
					building.specialExchanges = new String[(int) array.count()];
					PlistConverter.fillStrings(array, building.specialExchanges);
				}
			}

			{
				// upgradeFactoryArray
				NSObject upgradeFactoryArray = dictionary.get("upgradeFactoryArray");
				if (upgradeFactoryArray != null) {
					NSArray array = (NSArray) upgradeFactoryArray;
					building.upgradeFactoryIds = new int[(int) array.count()];
					PlistConverter.fillInts(array, building.upgradeFactoryIds);
				}
			}

			{
				// massFeatureClientButtonType
				NSObject massFeatureClientButtonType = dictionary.get("massFeatureClientButtonType");
				// Unlike the other keys, this field is always assigned for a dictionary. A missing
				// key gives UNKNOWN, and an unrecognized string also maps to UNKNOWN through
				// fromClientButtonType.
				building.massType = massFeatureClientButtonType != null ? MassType.fromClientButtonType(PlistConverter.asString(massFeatureClientButtonType)) : MassType.UNKNOWN;
			}
		}
	}

	/**
	 * @param context
	 *            the BkContext to deliver and update the resourceStock
	 */
	public void updateResources(BkContext context) {
		// The lookup key is getType(), the part of the identifier before the first slash.
		ResourceAmount resourceAmount = context.getResourceAmount(this.getType());
		// The same ResourceAmount, which may be null, goes to HabitatObject before the numbers are
		// copied here.
		super.setResourceAmount(resourceAmount);
		if (resourceAmount != null) {
			this.resourceStock = resourceAmount.stock;
			this.resourceProduction = resourceAmount.production;
		} else {
			// Without a ResourceAmount for this type, both values reset to zero instead of keeping
			// earlier numbers.
			this.resourceStock = 0;
			this.resourceProduction = 0;
		}
	}

	public String getType() {
		// For an identifier "a/b" this gives "a"; an identifier without a slash is returned whole.
		// identifier must not be null.
		return this.identifier.split("/")[0];
	}

	@Override
	public NSObject toPlist() {
		// Starts from the superclass dictionary, so HabitatObject keys and Building keys share one
		// NSDictionary. The cast requires super.toPlist to return an NSDictionary.
		NSDictionary dictionary = (NSDictionary) super.toPlist();

		{
			// functionArray
			NSArray array = PlistArrays.wrapStrings(functionNames);
			// Every array and map is written even when empty, so reading the result back gives
			// empty values rather than missing keys.
			dictionary.put("functionArray", array);
		}

		{
			// upgradeToArray
			NSArray array = PlistArrays.wrapInts(upgradeToIds);
			dictionary.put("upgradeToArray", array);
		}

		{
			// level
			dictionary.put("level", NSObject.wrap(level));
		}

		{
			// upgradeOf
			dictionary.put("upgradeOf", NSObject.wrap(upgradeOf));
		}

		{
			// requiredKnowledgeArray
			NSArray array = PlistArrays.wrapInts(requiredKnowledgeIds);
			dictionary.put("requiredKnowledgeArray", array);
		}

		{
			// buffFactoryArray
			NSArray array = PlistArrays.wrapInts(buffFactoryIds);
			dictionary.put("buffFactoryArray", array);
		}

		{
			// storeResourceArray
			NSArray array = PlistArrays.wrapInts(storeResourceIds);
			dictionary.put("storeResourceArray", array);
		}

		{
			// storeAmount
			dictionary.put("storeAmount", NSObject.wrap(storeAmount));
		}

		{
			// marketDistance
			dictionary.put("marketDistance", NSObject.wrap(marketDistance));
		}

		{
			// marketRateDictionary
			NSObject array = PlistArrays.wrapSparseArray(marketRates);
			// wrapSparseArray writes the nested rates; populateFromPlist reads them back by
			// parsing the outer keys as integers.
			dictionary.put("marketRateDictionary", array);
		}

		{
			// unitFactoryArray
			NSArray array = PlistArrays.wrapInts(unitFactoryIds);
			dictionary.put("unitFactoryArray", array);
		}

		{
			// generateResourceDictionary
			NSObject array = PlistArrays.wrapSparseIntArray(generateResources);
			dictionary.put("generateResourceDictionary", array);
		}

		{
			// knowledgeFactoryArray
			NSArray array = PlistArrays.wrapInts(knowledgeFactoryIds);
			dictionary.put("knowledgeFactoryArray", array);
		}

		{
			// missionFactoryArray
			NSArray array = PlistArrays.wrapInts(missionFactoryIds);
			dictionary.put("missionFactoryArray", array);
		}

		{
			// modifierArray
			NSArray array = PlistArrays.wrapInts(modifierIds);
			dictionary.put("modifierArray", array);
		}

		{
			// battleValueDictionary
			NSObject array = battleValues.toPlist();
			dictionary.put("battleValueDictionary", array);
		}

		{
			// conquestPointsRateDictionary
			NSObject array = PlistArrays.wrapSparseIntArray(conquestPointsRates);
			dictionary.put("conquestPointsRateDictionary", array);
		}

		{
			// specialExchangeArray
			NSArray array = PlistArrays.wrapStrings(specialExchanges);
			dictionary.put("specialExchangeArray", array);
		}

		{
			// upgradeFactoryArray
			NSArray array = PlistArrays.wrapInts(upgradeFactoryIds);
			dictionary.put("upgradeFactoryArray", array);
		}

		{
			// massFeatureClientButtonType
			if (this.massType != null) {
				// A null massType, which comes from a non-dictionary source, leaves the key out.
				// UNKNOWN is written as its empty string, and that string reads back as UNKNOWN.
				dictionary.put("massFeatureClientButtonType", NSObject.wrap(this.massType.mType));
			}
		}
		return dictionary;
	}

	@Override
	public String toString() {
		// An identifier x with level 3 and primary key 12 prints as "x 3 (12)".
		return identifier + " " + level + " (" + primaryKey + ")";
	}

	public boolean hasMissionFactories() {
		// Each has* check treats a null and an empty collection alike and returns true only when
		// at least one entry exists.
		return (this.missionFactoryIds != null && this.missionFactoryIds.length > 0);
	}

	public boolean hasUnitFactories() {
		return this.unitFactoryIds != null && this.unitFactoryIds.length > 0;
	}

	public boolean hasKnowledgeFactories() {
		return this.knowledgeFactoryIds != null && this.knowledgeFactoryIds.length > 0;
	}

	public boolean hasBuffFactories() {
		return this.buffFactoryIds != null && this.buffFactoryIds.length > 0;
	}

	public boolean hasUpgradeFactories() {
		return this.upgradeFactoryIds != null && this.upgradeFactoryIds.length > 0;
	}

	public boolean hasGenerateResources() {
		return this.generateResources != null && this.generateResources.size() > 0;
	}

	public boolean hasStoreResources() {
		return this.storeResourceIds != null && this.storeResourceIds.length > 0;
	}

	public boolean hasSpecialExchanges() {
		return this.specialExchanges != null && this.specialExchanges.length > 0;
	}

	public boolean hasMarketRates() {
		return this.marketRates != null && this.marketRates.size() > 0;
	}
    /**
     * A building counts as base level at level 1, the start of its upgrade chain.
     */
    public boolean isBaseLevel() {
        // A level missing from the plist stays 0, so such a building does not count as base level.
        return level==1;
    }

	/**
	 * Maps the massFeatureClientButtonType plist string to a constant and, through mType, back
	 * again.
	 */
	public enum MassType {
		RESTOCK("massRestockClientButtonType"),
		BUFF("massBuffClientButtonType"),
		MARKET("massMarketClientButtonType"),
		MISSION("massMissionClientButtonType"),
		RECRUITMENT("massRecruitingClientButtonType"),
		UNKNOWN("");

		/**
		 * toPlist writes this string as it is; UNKNOWN holds the empty string.
		 */
		final String mType;

		private MassType(final String massType) {
			mType = massType;
		}

		/**
		 * Matches exactly and case-sensitively against the five known strings. Null, the empty
		 * string or any other value gives UNKNOWN.
		 */
		static MassType fromClientButtonType(final String type) {
			return "massRestockClientButtonType".equals(type) ? RESTOCK
				: "massBuffClientButtonType".equals(type) ? BUFF
					: "massMarketClientButtonType".equals(type) ? MARKET
						: "massMissionClientButtonType".equals(type) ? MISSION
							: "massRecruitingClientButtonType".equals(type) ? RECRUITMENT : UNKNOWN;
		}
	}

}
