/*
 * Wraps a habitat that may join a fortress together with that fortress. The name is formatted for
 * display, the secondary text joins the habitat's points and its distance to the fortress, and the
 * action is enabled only while that distance stays within the upgrade's range.
 */
package com.dorrefen.bk.controller;

import app.modifier.Colonization;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;

/**
 * A castle that may join a fortress: it is in reach when it is not farther from the fortress
 * than the upgrade allows.
 */
public class ExpansionCellHelper extends HabitatUpgradeCellHelper {

    private final Habitat fortress;

    public ExpansionCellHelper(BkContext context, Habitat fortress, PublicHabitat habitat, Colonization upgrade) {
        super(context, habitat, upgrade);
        this.fortress = fortress;
    }

    public Habitat getFortress() {
        return fortress;
    }

    public int getDistance() {
        return fortress.distanceTo(habitat);
    }

    public CharSequence getPrimaryText() {
        return context.getTextFormatter().format(habitat.getName(context));
    }

    public CharSequence getSecondaryText() {
        // With 120 points at distance 4, this gives "120 / 4".
        return habitat.getPoints() + " / " + getDistance();
    }

    @Override
    public boolean isActionEnabled() {
        // A null upgrade sets no limit. With maxDistance 5, a castle at distance 5 is enabled and
        // one at 6 is not.
        return upgrade == null || getDistance() <= upgrade.maxDistance;
    }
}
