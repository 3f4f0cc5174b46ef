/*
 * Lets the client skip buffs it has no image for.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;

/**
 * A buff of the game data, as the older buff list holds it.
 */
public class Buff extends app.modifier.Buff {

	/** A buff the client can show: the app has an image for it. */
	public boolean isValid(BkContext bkContext) {
		return getBuffResId(bkContext) != 0;
	}
}
