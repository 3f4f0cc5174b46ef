/*
 * Extends BuildingType with a resource amount that callers set from outside, and with static
 * helpers that read the shared plist keys through BuildingType.loadFromPlist.
 */
package com.dorrefen.bk.model.habitat;

import com.dd.plist.NSObject;
import com.dorrefen.bk.model.game.resources.ResourceAmount;

/**
 * A buildable game type (building, mission) read from a plist: the shared fields of
 * {@link BuildingType}, plus the resource amount the context hands it.
 */
public abstract class HabitatObject extends BuildingType {

	/**
	 * Transient, so it is not serialized and stays null after deserialization until it is set
	 * again.
	 */
	private transient ResourceAmount mResourceAmount;

	/** Reads the shared keys; a missing key keeps the current value. */
	public static void populateFromPlist(HabitatObject object, NSObject plist) {
		BuildingType.loadFromPlist(object, plist);
	}

	/** Same as {@link #populateFromPlist(HabitatObject, NSObject)}. */
	public static void populate(HabitatObject object, NSObject plist) {
		populateFromPlist(object, plist);
	}

	public void setResourceAmount(ResourceAmount resourceAmount) {
		this.mResourceAmount = resourceAmount;
	}
}
