/*
 * Declares an empty abstract class that adds no fields or methods.
 */
package com.dorrefen.bk.model.habitat;

public abstract class HabitatSlot {
}
