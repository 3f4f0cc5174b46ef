/*
 * Classifies each own habitat in the arrival time finder and carries the text colour and enabled
 * flag for its row. determine picks the code, and applyTo then puts that colour and flag on the
 * cell.
 */
package com.dorrefen.bk.ui.map.arrivaltimefinder;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.section.cell.PrimaryCell;

/**
 * How an own habitat stands as the source of a movement to a target: it can send (AVAILABLE), it
 * has none of the chosen unit (NO_UNITS) or it is the target itself (TARGET).
 */
public enum ArrivalTimeFinderColorCode {
    AVAILABLE(R.color.text_black, true),
    NO_UNITS(R.color.text_grey, true),
    TARGET(R.color.text_grey, false);

    private final int colorRes;
    private final boolean enabled;

    ArrivalTimeFinderColorCode(int colorRes, boolean enabled) {
        this.colorRes = colorRes;
        this.enabled = enabled;
    }

    /**
     * @param checkUnits whether a habitat without the unit counts as unavailable
     */
    public static ArrivalTimeFinderColorCode determine(Habitat habitat, PublicHabitat target, GameUnit unit,
            BkContext context, boolean checkUnits) {
        // The target check comes first, so a habitat that is the target is TARGET even without
        // units; for example, habitat id 5 with target id 5 is TARGET.
        if (target != null && habitat.getId() == target.getId()) {
            return TARGET;
        }
        // A count of zero or below gives NO_UNITS; with no unit, or with checkUnits false, every
        // other habitat is AVAILABLE.
        if (checkUnits && unit != null && habitat.getUnits().getCount(unit.primaryKey) <= 0) {
            return NO_UNITS;
        }
        return AVAILABLE;
    }

    /** Colours the row's texts and enables it as the code says. */
    public void applyTo(PrimaryCell cell) {
        cell.setPrimaryTextColorRes(colorRes);
        cell.setRightTextColorRes(colorRes);
        cell.setEnabled(enabled);
    }
}
