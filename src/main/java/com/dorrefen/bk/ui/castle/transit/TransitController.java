/*
 * Shows all transits of one habitat in a single section built by TransitListBuilder, and reloads
 * them from the server. onLoad starts refresh, which loads the habitat's transits in a network
 * request and then rebuilds the sections. createSections reads the habitat from the session
 * database; if the habitat is absent, it returns an empty list. The screen listens to transit,
 * habitat and player notifications, and its section commands rebind only the matching rows.
 */
package com.dorrefen.bk.ui.castle.transit;

import android.os.Bundle;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import app.listeners.SectionCommandHandler;
import app.transit.TransitEventListener;
import app.transit.TransitListBuilder;
import app.transit.TransitSection;
import binding.BaseSection;
import network.NetworkRequest;
import sectionlist.SectionItem;

/**
 * All transits of one habitat, one row each, with the speed-up of all of them.
 */
public class TransitController extends ListViewController implements SectionCommandHandler {

    /**
     * Keys written by showHabitatTransits and read back in readArguments.
     */
    private static final String ARG_HABITAT = "habitatId";
    private static final String ARG_OWN_ATTACK = "ownAttack";

    private int habitatId;
    /**
     * Passed to the builder on every rebuild.
     */
    private boolean ownAttack;
    private TransitListBuilder builder;

    /**
     * Only the habitat's id is stored, so the habitat is looked up again from the database on each
     * rebuild.
     */
    public static void showHabitatTransits(Controller parent, PublicHabitat habitat, boolean ownAttack) {
        Bundle args = new Bundle(2);
        args.putInt(ARG_HABITAT, habitat.getId());
        args.putBoolean(ARG_OWN_ATTACK, ownAttack);
        parent.showController(TransitController.class, args);
    }

    @Override
    public String getControllerName() {
        return "TransitController";
    }

    @Override
    public void readArguments() {
        habitatId = getArguments().getInt(ARG_HABITAT);
        ownAttack = getArguments().getBoolean(ARG_OWN_ATTACK);
        // TRANSIT is set first and HABITAT and PLAYER are added to it, so any of the three kinds
        // of notification reaches this screen.
        setObserverType(Controller.OBSERVER_TYPE.TRANSIT.key());
        addObserverType(Controller.OBSERVER_TYPE.HABITAT.key());
        addObserverType(Controller.OBSERVER_TYPE.PLAYER.key());
    }

    @Override
    protected int getTitleResId() {
        return R.string.transits;
    }

    @Override
    protected void initDataSources() {
        builder = new TransitListBuilder();
        // Set once here and never changed by this controller.
        builder.setTransitFeatureEnabled(false);
    }

    @Override
    public void onLoad() {
        // Opening the screen always starts a server load, not just a build from local data.
        refresh();
    }

    /** Asks the server for the habitat's transits, then shows them. */
    @Override
    public void refresh() {
        // loadHabitatTransits runs in execute, and the sections are rebuilt in onFinish from what
        // the session then holds.
        runRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                getSession().loadHabitatTransits(habitatId);
            }

            @Override
            public void onFinish() {
                reloadSections();
            }
        }, false);
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        BkContext context = getContext();
        // If the habitat is not in the session database, the list is empty.
        PublicHabitat habitat = context.session.database.getPublicHabitat(habitatId);
        if (habitat == null) {
            return sections;
        }
        builder.setOwnAttack(ownAttack);
        // The builder gets the flag, the habitat and the habitat's transits before build; the
        // section also receives the habitat.
        builder.setHabitat(habitat);
        builder.setTransits(habitat.getTransits());
        builder.build(context);
        sections.add(new TransitSection(builder, habitat, getActivity(), new TransitEventListener(this), this));
        return sections;
    }

    /**
     * Rebinds items whose type is in itemTypes and that have a cell class; an empty itemTypes
     * rebinds nothing.
     */
    @Override
    public void handleAction(BaseSection section, int... itemTypes) {
        for (Object o : section.getSectionItems()) {
            SectionItem item = (SectionItem) o;
            for (int type : itemTypes) {
                if (item.getType() == type && item.getItemClass() != null) {
                    refreshCells(item.getItemClass(), type);
                }
            }
        }
    }
}
