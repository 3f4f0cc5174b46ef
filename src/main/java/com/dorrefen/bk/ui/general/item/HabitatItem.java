package com.dorrefen.bk.ui.general.item;

import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.ResourceMap;

/**
 * A row of a habitat list: one of the player's habitats.
 */
public class HabitatItem {

    private final Habitat habitat;

    public HabitatItem(Habitat habitat) {
        this.habitat = habitat;
    }

    public Habitat getHabitat() {
        return habitat;
    }

    /** The habitat's resources, by resource id. */
    public ResourceMap getResources() {
        return habitat.getResources();
    }
}
