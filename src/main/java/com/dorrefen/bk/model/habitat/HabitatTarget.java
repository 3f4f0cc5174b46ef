package com.dorrefen.bk.model.habitat;

/**
 * A habitat entry of a habitat list that the player picks as the target of an action.
 */
public interface HabitatTarget {
}
