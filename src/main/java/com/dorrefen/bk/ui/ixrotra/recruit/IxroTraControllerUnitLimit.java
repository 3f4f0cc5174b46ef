/*
 * Recruits one unit kind in many habitats at once, with each habitat getting as many units as its
 * own stock pays for. show puts the unit id into the arguments, and readArguments reads it back
 * and watches habitat changes. The count from affordable drives three things: which rows can be
 * checked, the number each row shows, and the amount execute sends.
 */
package com.dorrefen.bk.ui.ixrotra.recruit;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.ixrotra.IxroTraHabitatsController;
import com.dorrefen.engine.net.NetworkException;

import java.util.List;

/**
 * Mass action: the chosen unit recruited in every checked habitat, as many as the habitat's
 * resources pay for.
 */
public class IxroTraControllerUnitLimit extends IxroTraHabitatsController {

    private static final String ARG_MODE = "mode";
    private static final String ARG_UNIT = "unitId";

    /**
     * Set only from the arguments and looked up again in the game model each time, so no GameUnit
     * is held between calls.
     */
    private int unitId;

    public static void show(Controller parent, int mode, int unitId) {
        Bundle args = new Bundle(2);
        args.putInt(ARG_MODE, mode);
        args.putInt(ARG_UNIT, unitId);
        parent.showController(IxroTraControllerUnitLimit.class, args);
    }

    @Override
    public String getControllerName() {
        return "IxroTraControllerUnitLimit";
    }

    @Override
    public void readArguments() {
        unitId = getArguments().getInt(ARG_UNIT);
        setObserverType(Controller.OBSERVER_TYPE.HABITAT.key());
    }

    private GameUnit unit(BkSession session) {
        return (GameUnit) session.gameModel.unitList.findById(unitId);
    }

    /** How many of the unit the habitat's stock pays for. */
    private int affordable(BkSession session, Habitat habitat) {
        GameUnit unit = unit(session);
        // Without a unit or a cost table nothing can be priced, so every habitat gets 0 and no row
        // can be checked.
        if (unit == null || unit.buildResourceDictionary == null || unit.buildResourceDictionary.size() == 0) {
            return 0;
        }
        // Starts at the largest int so that the first paid resource sets the count, and the
        // smallest quotient over all costs wins. Example: costs of 10 wood and 20 stone, with 55
        // wood and 30 stone in stock, give min(55 / 10, 30 / 20) = min(5, 1) = 1.
        int count = Integer.MAX_VALUE;
        for (int i = 0; i < unit.buildResourceDictionary.size(); i++) {
            int cost = unit.buildResourceDictionary.valueAt(i);
            // Costs of zero or less are skipped, which also keeps the division below from dividing
            // by zero.
            if (cost > 0) {
                Object resource = habitat.getResources().get(unit.buildResourceDictionary.keyAt(i));
                // A resource the habitat lacks counts as a stock of 0, which makes the count 0 for
                // that habitat.
                int amount = resource == null ? 0 : ((com.dorrefen.bk.model.habitat.Resource) resource).getAmount();
                count = Math.min(count, amount / cost);
            }
        }
        // Still at the start value means that no cost was positive, and that is reported as 0
        // rather than as an unlimited count.
        return count == Integer.MAX_VALUE ? 0 : count;
    }

    @Override
    protected String getHeaderText(BkContext context) {
        GameUnit unit = unit(context.session);
        setTitle(unit == null ? "" : unit.getName(context));
        return context.getString(R.string.recruit_units);
    }

    @Override
    protected boolean isSelectable(BkSession session, Habitat habitat) {
        return affordable(session, habitat) > 0;
    }

    @Override
    protected String getHabitatText(BkSession session, Habitat habitat) {
        return String.valueOf(affordable(session, habitat));
    }

    @Override
    protected void execute(BkSession session, List<Habitat> habitats) throws NetworkException {
        // Holds one entry per checked habitat, keyed by habitat id, each mapping the unit id to
        // the count worked out now from current stock; all entries go to the server in a single
        // call.
        SparseArray orders = new SparseArray(habitats.size());
        for (Habitat habitat : habitats) {
            SparseIntArray units = new SparseIntArray(1);
            units.put(unitId, affordable(session, habitat));
            orders.put(habitat.getId(), units);
        }
        session.buildUnitsInHabitats(orders, -1);
    }
}
