package com.dorrefen.bk.map.data;

import java.util.ArrayList;

/**
 * The map blocks of one map answer ("tileArray").
 */
public class Tiles extends ArrayList<Tile> {
}
