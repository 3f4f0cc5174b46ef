/*
 * Callbacks for a changed unit or resource selection, with its progress and whether it is
 * affordable.
 */
package com.dorrefen.bk.ext;

public interface UpdateSeekbarsListener {
	public void onUnitSelectionChange(Integer unitId, Integer progress, boolean canAfford);
	public void onResourceSelectionChange(Integer resourceId, Integer progress, boolean canAfford);
}
