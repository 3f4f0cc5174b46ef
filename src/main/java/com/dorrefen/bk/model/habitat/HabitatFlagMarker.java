/*
 * Empty abstract class with no members; it can be subclassed but not instantiated directly.
 */
package com.dorrefen.bk.model.habitat;

public abstract class HabitatFlagMarker {
}
