package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;

public class Buildings extends UpgradeableModelObjectList<Building> {
	public Buildings() {
		super();
	}

	public Buildings(int capacity) {
		super(capacity);
	}

	public void updateAll(BkContext context) {
		for (Building building : this) {
			building.updateResources(context);
		}
	}

	/**
	 * Determines the maximal level for the given type.
	 * 
	 * @return the maximal level for this given type
	 */
	public int getMaxLevel(String type) {
		int max = 0;
		for (Building building : this) {
			if (building.getType().equals(type) && (building.level != 0) && (building.level > max)) {
				max = building.level;
			}
		}
		return max;
	}

}
