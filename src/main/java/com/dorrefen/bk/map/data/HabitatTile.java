package com.dorrefen.bk.map.data;

import com.dorrefen.bk.model.habitat.PublicHabitat;

/**
 * A square block of the habitat grid: the habitats on its fields by row and column, null where a
 * field is empty.
 */
public class HabitatTile {
    public final int tileX;
    public final int tileY;
    private final PublicHabitat[][] habitats;

    public HabitatTile(int tileX, int tileY, PublicHabitat[][] habitats) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.habitats = habitats;
    }

    public PublicHabitat[][] getHabitats() {
        return habitats;
    }
}
