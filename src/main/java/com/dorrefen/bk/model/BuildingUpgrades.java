/*
 * A mutable list of queued building upgrades that can be ordered by completion date and searched
 * by the building each upgrade leads to.
 */
package com.dorrefen.bk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The building upgrade queue of a habitat, as the JSON responses give it
 * ("habitatBuildingUpgradeArray").
 */
public class BuildingUpgrades extends ArrayList<BuildingUpgrade> {

	private static final Comparator<BuildingUpgrade> BY_COMPLETE = new Comparator<BuildingUpgrade>() {
		@Override
		public int compare(BuildingUpgrade lhs, BuildingUpgrade rhs) {
			// Requires complete to be set on both upgrades being compared.
			return lhs.complete.compareTo(rhs.complete);
		}
	};

	public BuildingUpgrades() {
		super();
	}

	/**
	 * Sorts in place by completion date, the upgrade that finishes first at the front.
	 */
	public void sort() {
		Collections.sort(this, BY_COMPLETE);
	}

	/**
	 * The queued upgrade that leads to the building with the given primary key, or null.
	 */
	public BuildingUpgrade findById(int buildingTargetId) {
		for (BuildingUpgrade upgrade : this) {
			// The null check skips upgrades that have no target; otherwise the Integer is unboxed
			// for the comparison.
			if (upgrade.buildingTargetId != null && upgrade.buildingTargetId == buildingTargetId) {
				return upgrade;
			}
		}
		return null;
	}
}
