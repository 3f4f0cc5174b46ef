/*
 * Abstract plist description of a buildable kind. loadFromPlist reads the numeric build fields and
 * the resource map on top of what HabitatEntity loads, and toPlist writes the same keys back. Icon
 * and name resource ids are resolved from the normalized identifier whenever getName or getIconId
 * finds the object not loaded.
 */
package com.dorrefen.bk.model.habitat;

import android.content.Context;
import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import plist.PlistReader;
import app.text.IdentifierNormalizer;
import app.util.PlistConverter;
import app.util.ResourceLookup;

/**
 * Shared plist fields of a buildable game type — the static description of
 * a kind, not a particular instance in a habitat.
 */
public abstract class BuildingType extends HabitatEntity {

	public int order;

	public int buildDuration;

	public SparseIntArray buildResourceDictionary;

	public int buildSpeedupCost;

	public int volumeAmount;

	public int volumeResource;

	/**
	 * -1 means the id has not been looked up yet, and isLoaded stays false while either id is -1.
	 */
	private int mIconId = -1;

	private int mNameId = -1;

	@Override
	public boolean isLoaded() {
		return super.isLoaded() && mIconId != -1 && mNameId != -1;
	}

	@Override
	public NSObject toPlist() {
		NSDictionary dict = (NSDictionary) super.toPlist();

		dict.put("order", NSObject.wrap(order));
		dict.put("buildDuration", NSObject.wrap(buildDuration));
		dict.put("buildSpeedupCost", NSObject.wrap(buildSpeedupCost));
		dict.put("volumeAmount", NSObject.wrap(volumeAmount));
		dict.put("volumeResource", NSObject.wrap(volumeResource));
		dict.put("buildResourceDictionary", PlistConverter.sparseIntArrayToNSDictionary(buildResourceDictionary));

		return dict;
	}

	public static void loadFromPlist(BuildingType obj, NSObject nso) {
		HabitatEntity.loadFromPlist(obj, nso);

		if (nso instanceof NSDictionary) {
			NSDictionary dic = (NSDictionary) nso;

			// Each getInt call passes the current field as its default, so a key missing from the
			// dictionary leaves the earlier value in place.
			obj.order = PlistReader.getInt(dic, "order", obj.order);
			obj.buildDuration = PlistReader.getInt(dic, "buildDuration", obj.buildDuration);
			obj.buildSpeedupCost = PlistReader.getInt(dic, "buildSpeedupCost", obj.buildSpeedupCost);
			obj.volumeAmount = PlistReader.getInt(dic, "volumeAmount", obj.volumeAmount);
			obj.volumeResource = PlistReader.getInt(dic, "volumeResource", obj.volumeResource);
			NSObject rsc1 = dic.get("buildResourceDictionary");
			// Without the key, the existing resource array is kept; with it, a new SparseIntArray
			// sized to the entry count replaces it.
			if (rsc1 != null) {
				// The cast expects a dictionary, so any other plist type here throws
				// ClassCastException.
				NSDictionary d = (NSDictionary) rsc1;
				obj.buildResourceDictionary = new SparseIntArray(d.count());
				PlistReader.fillSparseIntArray(d, obj.buildResourceDictionary);
			}
		}
	}

	@Override
	public String getName(final Context context) {
		if (!isLoaded()) {
			// The lookup repeats on every call while isLoaded is false, including when only the
			// superclass part is missing.
			loadResources(context);
		}
		return ResourceLookup.resolveString(context, mNameId, identifier);
	}

	public int getIconId(final Context context) {
		if (!isLoaded()) {
			loadResources(context);
		}
		return mIconId;
	}

	/** Looks up the icon and name under the identifier, then the rest. */
	@Override
	protected void loadResources(Context context) {
		loadResourceIds(context, identifier);
		super.loadResources(context);
	}

	protected void loadResourceIds(Context context, String identifier) {
		final String identifierName = IdentifierNormalizer.normalize(identifier);
		// The icon is looked up under the normalized identifier plus "_icon", and the name under
		// the bare normalized identifier.
		mIconId = ResourceLookup.getDrawableId(context, identifierName + "_icon");
		mNameId = ResourceLookup.getStringId(context, identifierName);
	}

	@Override
	public String toString() {
		return identifier + " (" + primaryKey + ")";
	}
}
