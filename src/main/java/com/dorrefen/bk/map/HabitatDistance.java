package com.dorrefen.bk.map;

import com.dorrefen.bk.model.habitat.PublicHabitat;

import math.GridMath;

/**
 * Distances between habitats on the map grid, whose odd rows are shifted by half a field.
 */
public final class HabitatDistance {

    private HabitatDistance() {
    }

    /** Number of fields between two habitats. */
    public static int fieldsBetween(PublicHabitat from, PublicHabitat to) {
        return GridMath.distance(from.getMapX(), from.getMapY(), to.getMapX(), to.getMapY());
    }

    /** Distance between two habitats, in fields. */
    public static float between(PublicHabitat from, PublicHabitat to) {
        return fieldsBetween(from, to);
    }
}
