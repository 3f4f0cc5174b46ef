/*
 * Shows the action list for one map habitat whose id arrives in the arguments. The controller
 * observes map and habitat changes, asks the server once for the habitat's information when it
 * first loads, and rebuilds its sections when that request finishes. The sections come from three
 * sources that initDataSources makes once and each rebuild feeds with the habitat again. The
 * header is always added, while the send actions and the general actions are added only when they
 * have items. Row refreshes requested by the sections arrive through handleAction.
 */
package com.dorrefen.bk.ui.map.action;

import android.os.Bundle;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import app.listeners.SectionCommandHandler;
import belsaren.BelsaRenEventListener;
import belsaren.BelsaRenGroup;
import belsaren.BelsaRenSection;
import binding.BaseSection;
import map.castle.CastleActionProvider;
import map.castle.HabitatActionSection;
import map.castle.MapCastleActionListener;
import map.castle.MapCastleActionSection;
import map.castle.MapCastleGeneralActionEventListener;
import map.castle.MapCastleGeneralActionSection;
import network.NetworkRequest;
import sectionlist.SectionItem;

/**
 * A habitat tapped on the map: who owns it, what can be sent there (attack, support, transport,
 * spy, claim...) and the general actions (coordinates, bookmark, reservation, show on map).
 */
public class MapActionController extends ListViewController implements SectionCommandHandler {

    private static final String ARG_HABITAT = "map_habitat_id";

    private int habitatId;
    private boolean loaded;
    private BelsaRenGroup headerSource;
    private HabitatActionSection actionSource;
    private CastleActionProvider generalSource;

    @Override
    public String getControllerName() {
        return "MapActionController";
    }

    @Override
    public void readArguments() {
        // The id may be stored either as a serializable Integer or as a plain int; anything else
        // falls back to getInt under the same key.
        Object id = getArguments().getSerializable(ARG_HABITAT);
        habitatId = id instanceof Integer ? (Integer) id : getArguments().getInt(ARG_HABITAT);
        setObserverType(Controller.OBSERVER_TYPE.MAP.key());
        addObserverType(Controller.OBSERVER_TYPE.HABITAT.key());
    }

    @Override
    protected void initDataSources() {
        headerSource = new BelsaRenGroup();
        headerSource.setShowProtection(true);
        actionSource = new HabitatActionSection();
        generalSource = new CastleActionProvider();
    }

    /** Loads the habitat's owner and alliance once the screen is shown. */
    @Override
    public void onLoad() {
        // The flag keeps the information request to one per controller instance, however often
        // onLoad runs.
        if (loaded) {
            return;
        }
        loaded = true;
        runRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                getSession().loadHabitatInformation(habitatId);
            }

            @Override
            public void onFinish() {
                // Rebuilding after the request lets createSections read the habitat again from the
                // session database.
                reloadSections();
            }
        }, false);
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(3);
        BkContext context = getContext();
        BkSession session = getSession();
        PublicHabitat habitat = session == null ? null : session.database.getPublicHabitat(habitatId);
        // With no session, or no such habitat in the database, the list stays empty and the title
        // is left unchanged.
        if (habitat == null) {
            return sections;
        }
        setTitle(String.valueOf(habitat.getName(context)));

        headerSource.setHabitat(habitat);
        headerSource.buildSections(context);
        sections.add(new BelsaRenSection(headerSource, getActivity(), new BelsaRenEventListener(this), this));

        actionSource.setHabitat(habitat);
        actionSource.buildItems(context);
        // An empty source adds no section, so a habitat with no possible actions shows the header
        // alone.
        if (!actionSource.getItems().isEmpty()) {
            sections.add(new MapCastleActionSection(actionSource, getActivity(), new MapCastleActionListener(this), this));
        }

        generalSource.setHabitat(habitat);
        generalSource.buildActions(context);
        if (!generalSource.getItems().isEmpty()) {
            sections.add(new MapCastleGeneralActionSection(generalSource, getActivity(),
                    new MapCastleGeneralActionEventListener(this), this));
        }
        return sections;
    }

    @Override
    public void handleAction(BaseSection section, int... itemTypes) {
        // Refreshes the cells of every row whose type is in itemTypes and that has an item class;
        // a type given twice refreshes its rows twice.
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
