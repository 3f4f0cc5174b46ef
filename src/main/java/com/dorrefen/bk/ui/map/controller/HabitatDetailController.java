package com.dorrefen.bk.ui.map.controller;

import com.dorrefen.bk.ui.map.action.MapActionController;

/**
 * The habitat tapped on the map (argument "map_habitat_id"): its owner and what can be done with
 * it, as the map action screen shows them.
 */
public class HabitatDetailController extends MapActionController {
}
