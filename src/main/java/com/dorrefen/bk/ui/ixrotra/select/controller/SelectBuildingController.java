/*
 * Lists the buildings to choose from for a mass action. initDataSources creates the selection, and
 * createSections loads it from the context and wraps it in one row section. That section's
 * listener is given this controller, whose getAction returns the action number read from the
 * arguments.
 */
package com.dorrefen.bk.ui.ixrotra.select.controller;

import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.ixrotra.listener.SelectBuildingEventListener;
import select.BuildingSelection;

/**
 * Picks the building a mass action works on.
 */
public class SelectBuildingController extends ListViewController {

    private static final String ARG_ACTION = "action";

    /**
     * The only state from the arguments; readArguments must have run before getAction returns
     * anything other than 0.
     */
    private int action;
    private BuildingSelection selection;

    public static void show(Controller parent, int action) {
        Bundle args = new Bundle(1);
        args.putInt(ARG_ACTION, action);
        parent.showController(SelectBuildingController.class, args);
    }

    public int getAction() {
        return action;
    }

    @Override
    public String getControllerName() {
        return "SelectBuildingController";
    }

    @Override
    public void readArguments() {
        action = getArguments().getInt(ARG_ACTION);
    }

    @Override
    protected int getTitleResId() {
        return R.string.habitat_buildings;
    }

    @Override
    protected void initDataSources() {
        selection = new BuildingSelection();
    }

    @Override
    protected List createSections() {
        // The selection is loaded again each time the sections are built, so a rebuild lists the
        // buildings afresh.
        selection.loadBuildings(getContext());
        List sections = new ArrayList(1);
        sections.add(new SelectionRowSection(selection, getActivity(), new SelectBuildingEventListener(this)));
        return sections;
    }
}
