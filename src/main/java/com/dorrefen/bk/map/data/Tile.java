/*
 * Public fields with no checks; either one may be null until it is set.
 */
package com.dorrefen.bk.map.data;

import android.graphics.Rect;

/**
 * A block of the map as the world server sends it: its frame in map fields and the habitats on
 * its fields, row by row (null where a field is empty).
 */
public class Tile {
    public Rect frame;
    public MapHabitat[][] map;
}
