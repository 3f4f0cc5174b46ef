/*
 * Lists the knowledges to choose from for a mass research. The action and mode go into the
 * arguments in show and come back in readArguments. createSections loads the selection that
 * initDataSources created, and hands this controller to the row listener, which can read both
 * values through the getters.
 */
package com.dorrefen.bk.ui.ixrotra.select.controller;

import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.ixrotra.listener.SelectKnowledgeEventListener;
import select.KnowledgeSelection;

/**
 * Picks the knowledge a mass research works on.
 */
public class SelectKnowledgeController extends ListViewController {

    private static final String ARG_ACTION = "action";
    private static final String ARG_MODE = "mode";

    private int action;
    /**
     * Carried from show to readArguments and exposed by getMode; nothing else in this controller
     * reads it.
     */
    private int mode;
    private KnowledgeSelection selection;

    public static void show(Controller parent, int action, int mode) {
        Bundle args = new Bundle(2);
        args.putInt(ARG_ACTION, action);
        args.putInt(ARG_MODE, mode);
        parent.showController(SelectKnowledgeController.class, args);
    }

    public int getAction() {
        return action;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public String getControllerName() {
        return "SelectKnowledgeController";
    }

    @Override
    public void readArguments() {
        action = getArguments().getInt(ARG_ACTION);
        mode = getArguments().getInt(ARG_MODE);
    }

    @Override
    protected int getTitleResId() {
        return R.string.available_research;
    }

    @Override
    protected void initDataSources() {
        selection = new KnowledgeSelection();
    }

    @Override
    protected List createSections() {
        // Loaded again on every build of the sections rather than once in initDataSources.
        selection.loadKnowledges(getContext());
        List sections = new ArrayList(1);
        sections.add(new SelectionRowSection(selection, getActivity(), new SelectKnowledgeEventListener(this)));
        return sections;
    }
}
