/*
 * Lists the player's habitats for exchanging their resources into one wanted resource. A habitat
 * qualifies when TransportCalculator reports spare capacity above zero for that resource, and the
 * row shows that capacity. When a unit id is given, each habitat's plan comes from
 * transportPlanPair; otherwise the plan pairs the habitat's position with a stock holding the
 * spare capacity. preselectHabitat stores an id in the session cache, and the next list to open
 * checks only that habitat.
 */
package com.dorrefen.bk.ui.ixrotra.exchange;

import android.os.Bundle;
import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.ixrotra.IxroTraHabitatsController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.modifier.Trade;
import app.util.TransportCalculator;
import app.util.UnitStock;

/**
 * Mass action: the other resources of every checked habitat exchanged for the wanted resource,
 * carried by the chosen unit when one was chosen.
 */
public class IxroTraControllerExchange extends IxroTraHabitatsController {

    private static final String ARG_MODE = "mode";
    private static final String ARG_RESOURCE = "resourceId";
    private static final String ARG_UNIT = "unitId";
    /**
     * Session cache key for the habitat to check alone; the first list that opens afterwards
     * consumes it.
     */
    private static final String PRESELECTED = "ixrotra-exchange-habitat";

    private int resourceId;
    private int unitId;

    public static void showForResource(Controller parent, int action, int resourceId) {
        // A unit id of 0 means no unit: unit() then returns null and execute builds plans without
        // one.
        showForUnit(parent, action, resourceId, 0);
    }

    public static void showForUnit(Controller parent, int mode, int resourceId, int unitId) {
        Bundle args = new Bundle(3);
        args.putInt(ARG_MODE, mode);
        args.putInt(ARG_RESOURCE, resourceId);
        args.putInt(ARG_UNIT, unitId);
        parent.showController(IxroTraControllerExchange.class, args);
    }

    /** The habitat checked alone when the exchange opens next. */
    public static void preselectHabitat(BkContext context, int habitatId) {
        // The id stays in the cache until the next exchange list opens and removes it.
        context.sessionCache.put(PRESELECTED, habitatId);
    }

    @Override
    public String getControllerName() {
        return "IxroTraControllerExchange";
    }

    @Override
    public void readArguments() {
        resourceId = getArguments().getInt(ARG_RESOURCE);
        unitId = getArguments().getInt(ARG_UNIT);
        setObserverType(Controller.OBSERVER_TYPE.HABITAT.key());
    }

    private Trade wanted(BkSession session) {
        return (Trade) session.gameModel.gameResourceList.findById(resourceId);
    }

    private GameUnit unit(BkSession session) {
        return unitId == 0 ? null : (GameUnit) session.gameModel.unitList.findById(unitId);
    }

    @Override
    protected String getHeaderText(BkContext context) {
        Trade trade = wanted(context.session);
        setTitle(R.string.exchange_resources);
        return trade == null ? context.getString(R.string.exchange_resources) : trade.getName(context);
    }

    @Override
    protected Set<Integer> getInitialSelection(BkSession session, List<Habitat> usable) {
        // Removing the entry makes the preselection apply once. Only an Integer value counts;
        // anything else, or a missing entry, falls back to checking all usable habitats.
        Object preselected = getContext().sessionCache.remove(PRESELECTED);
        if (preselected instanceof Integer) {
            Set<Integer> ids = new LinkedHashSet<>();
            ids.add((Integer) preselected);
            return ids;
        }
        return super.getInitialSelection(session, usable);
    }

    @Override
    protected boolean isSelectable(BkSession session, Habitat habitat) {
        Trade trade = wanted(session);
        // Requires a known wanted resource and spare capacity above zero. A capacity of 0 disables
        // the row.
        return trade != null && TransportCalculator.spareCapacity(habitat, trade, session) > 0;
    }

    @Override
    protected String getHabitatText(BkSession session, Habitat habitat) {
        Trade trade = wanted(session);
        return trade == null ? null : String.valueOf(TransportCalculator.spareCapacity(habitat, trade, session));
    }

    @Override
    protected void execute(BkSession session, List<Habitat> habitats) throws NetworkException {
        Trade trade = wanted(session);
        GameUnit unit = unit(session);
        // Builds one plan per habitat in list order. Without a unit, a habitat with spare capacity
        // 300 gets a pair of its position and a stock whose count is 300.
        List plans = new ArrayList(habitats.size());
        for (Habitat habitat : habitats) {
            if (unit != null) {
                plans.add(TransportCalculator.transportPlanPair(trade, habitat, unit, session));
            } else {
                UnitStock stock = UnitStock.create();
                stock.count = TransportCalculator.spareCapacity(habitat, trade, session);
                plans.add(new Pair<>(habitat.getPosition(), stock));
            }
        }
        // Sends the wanted resource id with all the plans in one request.
        session.tradeResourcesForHabitats(resourceId, plans);
    }
}
