/*
 * Shows the castle sort options of player profiles as one list section with the current sort
 * marked. Each rebuild reloads the options into the data source and reads the current sort from
 * the context. A sort stored elsewhere therefore shows up on the next refresh, and taps go to a
 * listener bound to this controller.
 */
package com.dorrefen.bk.ui.profile.player.habitat;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.PublicHabitatSort;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.playerprofile.PlayerHabitatSortDataSource;
import app.playerprofile.PlayerProfileHabitatSortEventListener;
import app.playerprofile.PlayerProfileHabitatSortSection;

/**
 * Chooses the order of the castles in player profiles; the chosen order is stored and the
 * screen closes.
 */
public class PlayerProfileHabitatSortController extends ListViewController {

    private PlayerHabitatSortDataSource dataSource;
    private PlayerProfileHabitatSortEventListener listener;

    public static void show(Controller parent) {
        parent.showController(PlayerProfileHabitatSortController.class, null);
    }

    @Override
    public String getControllerName() {
        return "PlayerProfileHabitatSortController";
    }

    @Override
    protected void initDataSources() {
        dataSource = new PlayerHabitatSortDataSource();
        listener = new PlayerProfileHabitatSortEventListener(this);
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        // The data source is refilled on every rebuild and then given to the new section.
        dataSource.loadSortOptions(getContext());
        PlayerProfileHabitatSortSection section = new PlayerProfileHabitatSortSection(dataSource, getActivity(), listener);
        section.setSelectedOption(PublicHabitatSort.getCurrentSort(getContext()));
        sections.add(section);
        return sections;
    }
}
