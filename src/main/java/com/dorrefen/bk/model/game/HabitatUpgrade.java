/*
 * Lets a colonization entry load its display resources for a BkContext.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;

import app.modifier.Colonization;

/**
 * A habitat upgrade of the game data (a new habitat or fortress), as the older upgrade list holds
 * it.
 */
public class HabitatUpgrade extends Colonization {

	/** Looks up the name, icon and description for the context. */
	public void update(BkContext bkContext) {
		loadResources(bkContext);
	}
}
