package com.dorrefen.bk.ui.map.controller;

import com.dorrefen.bk.model.habitat.PublicHabitat;

/**
 * Told when a habitat on the map was tapped.
 */
public interface OnHabitatSelectionListener {

    void openHabitatDetail(PublicHabitat habitat);
}
