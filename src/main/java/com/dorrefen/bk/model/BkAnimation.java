/*
 * An immutable value that holds one animation's drawable, its drawing position and its sound
 * resource, all fixed in the constructor.
 */
package com.dorrefen.bk.model;

/**
 * An animation of the habitat view: its animation drawable, where it is drawn (in the view's half
 * units) and the sound played once per cycle (0 for none).
 */
public class BkAnimation {
	public final int resId;
	public final int x;
	public final int y;
	public final int soundRes;

	public BkAnimation(int resId, int x, int y, int soundRes) {
		this.resId = resId;
		this.x = x;
		this.y = y;
		this.soundRes = soundRes;
	}
}
