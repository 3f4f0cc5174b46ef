/*
 * Holds knowledge entries; updateAll calls getDescriptionId with the context on each entry.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;

public class Knowledges extends UpgradeableModelObjectList<Knowledge> {
	public Knowledges() {
		super();
	}

	public Knowledges(int capacity) {
		super(capacity);
	}

	public void updateAll(BkContext context) {
		for (Knowledge k : this) {
			k.getDescriptionId(context);
		}
	}

}
