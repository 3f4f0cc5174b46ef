package com.dorrefen.bk.controller;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.habitat.PublicHabitat;

/**
 * A castle around a fortress: its action is open while the castle belongs to the player.
 */
public class SurroundingCellHelper extends CellHelper {

    private final PublicHabitat habitat;

    public SurroundingCellHelper(BkContext context, PublicHabitat habitat) {
        super(context);
        this.habitat = habitat;
    }

    @Override
    public boolean isActionEnabled() {
        return context.session != null && context.session.player != null
                && habitat.getOwnerId() == context.session.player.getId();
    }
}
