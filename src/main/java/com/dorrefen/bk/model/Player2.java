/*
 * A serializable holder of one id array, which starts empty rather than null.
 */
package com.dorrefen.bk.model;

import java.io.Serializable;

/**
 * The unit choice of a player: the unit ids the player has left out of the unit lists.
 */
public class Player2 implements Serializable {
	public int[] excludedUnitIds = new int[0];
}
