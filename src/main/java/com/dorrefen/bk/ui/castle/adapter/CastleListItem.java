package com.dorrefen.bk.ui.castle.adapter;

import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.general.item.HabitatItem;

/**
 * A habitat row of the castle list, which shows all of the habitat's resources.
 */
public class CastleListItem extends HabitatItem {

    public CastleListItem(Habitat habitat) {
        super(habitat);
    }
}
