/*
 * Lets the player buy a noble resource for gold at a given building, using a
 * TradeNobleResourceForPremiumItemModel. The resource and building ids come from the Bundle. On
 * each rebuild the model gets the resource object and the building id, then builds its sections,
 * shown as one section. The listener holds the same model. It calls back through
 * notifySectionChanged to rebind rows and showAlertDialog to report messages.
 */
package com.dorrefen.bk.ui.castle.trade;

import android.os.Bundle;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.modifier.Trade;
import app.trade.TradeNobleResourceForPremiumItemEventListener;
import app.trade.TradeNobleResourceForPremiumItemModel;
import app.trade.TradeNobleResourceForPremiumItemSection;

/**
 * Buying a noble resource of a building with gold: amount slider, price and the buy button.
 */
public class TradeNobleResourceForPremiumItemController extends ListViewController {

    /**
     * Keys written by open and read back in readArguments.
     */
    private static final String ARG_RESOURCE = "resourceId";
    private static final String ARG_BUILDING = "buildingId";

    private int resourceId;
    private int buildingId;
    /**
     * Created once; the listener receives this same model, so its actions change the data shown.
     */
    private TradeNobleResourceForPremiumItemModel model;
    private TradeNobleResourceForPremiumItemEventListener listener;

    public static void open(Controller parent, int resourceId, int buildingId) {
        Bundle args = new Bundle(2);
        args.putInt(ARG_RESOURCE, resourceId);
        args.putInt(ARG_BUILDING, buildingId);
        parent.showController(TradeNobleResourceForPremiumItemController.class, args);
    }

    @Override
    public String getControllerName() {
        return "TradeNobleResourceForPremiumItemController";
    }

    @Override
    public void readArguments() {
        // Missing keys yield 0 for either id.
        resourceId = getArguments().getInt(ARG_RESOURCE);
        buildingId = getArguments().getInt(ARG_BUILDING);
        setObserverType(Controller.OBSERVER_TYPE.PLAYER.key());
    }

    @Override
    protected int getTitleResId() {
        return R.string.exchange_gold_for_goods;
    }

    @Override
    protected void initDataSources() {
        model = new TradeNobleResourceForPremiumItemModel();
        listener = new TradeNobleResourceForPremiumItemEventListener(this, model);
    }

    @Override
    protected List createSections() {
        BkContext context = getContext();
        // The resource is taken from gameResourceList by id and cast to Trade, then given to the
        // model with the building id before buildSections.
        model.setWantedResource((Trade) context.session.gameModel.gameResourceList.get(resourceId));
        model.setBuildingId(buildingId);
        model.buildSections(context);
        List sections = new ArrayList(1);
        sections.add(new TradeNobleResourceForPremiumItemSection(model, getActivity(), listener));
        return sections;
    }

    /** Rebinds the rows of the given cell class and type (-1: all types). */
    public void notifySectionChanged(Class cls, int type) {
        refreshCells(cls, type);
    }

    public void showAlertDialog(String title, String message) {
        // Passes the title and message through unchanged.
        showMessage(title, message);
    }
}
