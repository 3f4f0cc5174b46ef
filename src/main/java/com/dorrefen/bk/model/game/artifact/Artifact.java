/*
 * Describes an artifact read from JSON, whose display resource ids are filled in afterwards from
 * the BkContext by setResourceIds, together with type and target codes, pairs of them, and
 * percentage formatting.
 */
package com.dorrefen.bk.model.game.artifact;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.resources.ArtifactResources;

import java.io.Serializable;

public class Artifact implements Serializable {

	public Integer primaryKey;

	public String identifier;

	public Double percentage;

	public Integer type;

	public Integer target;

	public Integer occurrenceType;

	public Long lifetimeInSeconds;

	// these are not initialized with the JSON objects,
	// they will be set manually
	public int icon;

	public int poster;

	public int name;

	public static final int TYPE_COSTS = 0;

	public static final int TYPE_RESOURCE = 3;

	public static final int TYPE_ATTACK_POWER = 4;

	public static final int TYPE_DEFENSE_POWER = 5;

	public static final int TYPE_SPEED_POWER = 6;

	public static final int TARGET_UNIT = 1;

	public static final int TARGET_BUILDING = 2;

	public static final int TARGET_RUNE = 4;

	public static final int TARGET_ALL = -1;

	/**
	 * Each pair is {type, target}, with a TYPE_ constant first and a TARGET_ constant second, e.g.
	 * TYPE_PRODUCTION pairs TYPE_RESOURCE (3) with TARGET_BUILDING (2); ArtifactSummary reads
	 * index 0 as type and index 1 as target.
	 */
	public static final Integer TYPE_ATTACK[] = new Integer[] { 4, 1 };

	public static final Integer TYPE_DEFENSE[] = new Integer[] { 5, 1 };

	public static final Integer TYPE_SPEED[] = new Integer[] { 6, 1 };

	public static final Integer TYPE_PRODUCTION[] = new Integer[] { 3, 2 };

	public static final Integer TYPE_RECRUIT_COSTS[] = new Integer[] { 0, 1 };

	public static final Integer TYPE_BUILDING_COSTS[] = new Integer[] { 0, 2 };

	public static final Integer TYPE_RUNE_COSTS[] = new Integer[] { 0, 4 };

	public static final Integer TYPE_ALL_COSTS[] = new Integer[] { 0, -1 };

	public static final Integer TYPE_ALL_SPEED[] = new Integer[] { 6, -1 };

	public void setResourceIds(BkContext bkContext) {
		ArtifactResources artifactResources = bkContext.getArtifactResource(identifier);
		this.icon = artifactResources.icon;
		this.poster = artifactResources.poster;
		this.name = artifactResources.name;
	}

	public static String getPercentAsAstring(double percent) {
		// Math.round returns the nearest long, with halves rounded up, so 12.5 gives "13 %".
		return Math.round(percent) + " %";
	}

	public String getPercentAsAstring() {
		// percentage is a factor, so 1.25 becomes 125 - 100 = 25, shown as "25 %", and 0.9 gives
		// "-10 %"; a null percentage fails when unboxed.
		return getPercentAsAstring((this.percentage * 100) - 100);
	}

	/**
	 * Returns the type id for a type name (e.g. id for "Unit")
	 * 
	 * @param name
	 *            the name of the type
	 * @return the ID for the type name
	 */
	public static int getTypeIdForTypeName(final String name) {
		if ("Building".equals(name)) {
			return TARGET_BUILDING;
		} else if ("Unit".equals(name)) {
			return TARGET_UNIT;
		} else if ("Knowledge".equals(name)) {
			return TYPE_RESOURCE;
		} else {
			// Unknown or null names give 0, which equals TYPE_COSTS; "Knowledge" maps to
			// TYPE_RESOURCE (3), not to a TARGET_ code.
			return 0;
		}
	}

}
