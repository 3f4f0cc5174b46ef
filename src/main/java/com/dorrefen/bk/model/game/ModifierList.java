/*
 * Holds habitat modifiers and applies them to production and recruiting time. Both computations
 * start from a base value of the game data. They multiply it by the percentage of every modifier
 * in this list whose targets contain the building or unit key. Callers therefore pass a list such
 * as Habitat.getModifierList builds.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;

import java.math.BigDecimal;

import app.modifier.Building;
import app.modifier.HabitatModifier;
import app.modifier.Trade;

/**
 * The modifiers of the game data, or the ones that act on a habitat.
 */
public class ModifierList extends ModelObjectList<HabitatModifier> {

    public ModifierList() {
        super();
    }

    public ModifierList(int capacity) {
        super(capacity);
    }

    /** Hourly production of the resource by the building, with every modifier on the building. */
    public double computeProduction(BkContext context, Building building, Trade resource) {
        // A resource the building does not generate gives 0.
        BigDecimal value = BigDecimal.valueOf(building.generateResources.get(resource.primaryKey, 0));
        return applyTo(value, building.primaryKey).doubleValue();
    }

    /** Recruiting time of the unit in seconds, with every modifier on the unit. */
    public int getBuildDuration(BkContext context, GameUnit unit) {
        // intValue truncates: 61 seconds with a factor of 0.95 gives 57.95, returned as 57.
        return applyTo(BigDecimal.valueOf(unit.buildDuration), unit.primaryKey).intValue();
    }

    /**
     * Factors multiply in list order. Modifiers with no targets, or with a null, zero or negative
     * percentage, are skipped. Example: base 100 with factors 1.1 and 0.9 gives 99.00.
     */
    private BigDecimal applyTo(BigDecimal value, int targetKey) {
        for (HabitatModifier modifier : this) {
            if (modifier.targets != null && modifier.targets.contains(targetKey)
                    && modifier.percentage != null && modifier.percentage.signum() > 0) {
                value = value.multiply(modifier.percentage);
            }
        }
        return value;
    }

    public int getDuration(BkContext context, GameUnit unit) {
        return getBuildDuration(context, unit);
    }
}
