/*
 * Callback interface asking the implementer to show the unit with the given id.
 */
package com.dorrefen.bk.ext;

public interface ShowUnitListener {
	public void onShowUnit(Integer unitId);
}
