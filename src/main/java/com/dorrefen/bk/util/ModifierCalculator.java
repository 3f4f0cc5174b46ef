/*
 * Holds the rule for combining modifier values, a check that an order's unit exists in the game
 * model, and the colour hint for a full resource store.
 */
package com.dorrefen.bk.util;

import android.graphics.Color;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.UnitOrder;

/**
 * Applies modifier values to a factor by the world's calculation type, and small checks on orders
 * and resources.
 */
public final class ModifierCalculator {

    /** Calculation type: each value's difference from 1 is added to the factor. */
    public static final int ADDITIVE = 1;

    private ModifierCalculator() {
    }

    public static double apply(int calculationType, double factor, double value) {
        // Additive with factor 1.2 and value 1.1 gives 1.3. Any other type multiplies instead,
        // giving 1.32.
        if (calculationType == ADDITIVE) {
            return factor + (value - 1d);
        }
        return factor * value;
    }

    /** True when the order's unit is known to the game model. */
    public static boolean isAvailable(BkContext context, UnitOrder order) {
        // Looks the unit up in context.session.gameModel.unitList; a null result means the unit is
        // unknown.
        return order.getUnit(context.session.gameModel.unitList) != null;
    }

    public static boolean isUnavailable(BkContext context, UnitOrder order) {
        return !isAvailable(context, order);
    }

    /** Background of a resource's amount: red when the storage is full, none otherwise. */
    public static int getBackgroundColor(BkContext context, Resource resource) {
        // A capacity of 0 or less never shows red. Otherwise, an amount equal to or above capacity
        // gets a red at alpha 96 of 255.
        return resource.getCapacity() > 0 && resource.getAmount() >= resource.getCapacity()
                ? Color.argb(96, 200, 0, 0) : Color.TRANSPARENT;
    }
}
