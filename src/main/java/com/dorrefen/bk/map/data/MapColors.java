/*
 * Colours are opaque ARGB ints that can be used directly as bitmap pixels. habitatColor checks in
 * a fixed order: a highlight wins over everything, then a playerId of -1 means free, and only then
 * does the allied flag choose between the allied and player colours.
 */
package com.dorrefen.bk.map.data;

/**
 * Colours of the map tiles and of the habitat dots on them.
 */
public final class MapColors {
    public static final int BLANK_TILE_COLOR = 0xFF4B6B2E;
    public static final int LOADING_TILE_COLOR = 0xFF3A5424;
    public static final int FREE_HABITAT_COLOR = 0xFF9E9E9E;
    public static final int PLAYER_HABITAT_COLOR = 0xFFE0C050;
    public static final int ALLIED_HABITAT_COLOR = 0xFF3C8CE6;
    public static final int HIGHLIGHTED_HABITAT_COLOR = 0xFFFF4040;

    private MapColors() {
    }

    /** Colour of a habitat dot: highlighted, allied, owned by a player, or free. */
    public static int habitatColor(PmapHabitat habitat, boolean highlighted, boolean allied) {
        if (highlighted) {
            return HIGHLIGHTED_HABITAT_COLOR;
        }
        if (habitat.playerId == -1) {
            return FREE_HABITAT_COLOR;
        }
        return allied ? ALLIED_HABITAT_COLOR : PLAYER_HABITAT_COLOR;
    }
}
