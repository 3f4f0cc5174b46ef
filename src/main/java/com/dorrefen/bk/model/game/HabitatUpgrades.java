/*
 * Holds habitat upgrades; updateAll passes the BkContext to update on each entry in list order.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;

public class HabitatUpgrades extends UpgradeableModelObjectList<HabitatUpgrade> {

	public HabitatUpgrades(int capacity) {
		super(capacity);
	}

	public HabitatUpgrades() {
		super();
	}

	public void updateAll(BkContext bkContext) {
		for (HabitatUpgrade habitatUpgrade : this) {
			habitatUpgrade.update(bkContext);
		}
	}
}
