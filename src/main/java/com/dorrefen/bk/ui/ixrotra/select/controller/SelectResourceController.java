/*
 * Lists the game's resources for a mass exchange. show stores the action in the arguments, and
 * createSections fills the nested section from the game model's resource list. A
 * SelectionRowSection wired to a listener that is given this controller then shows that section.
 */
package com.dorrefen.bk.ui.ixrotra.select.controller;

import android.os.Bundle;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.ixrotra.listener.SelectResourceEventListener;
import app.modifier.Trade;
import app.section.cell.SectionCellFactory;
import sectionlist.BaseSection;

/**
 * Picks the resource a mass exchange should bring in.
 */
public class SelectResourceController extends ListViewController {

    private static final String ARG_ACTION = "action";

    private int action;
    /**
     * Created with the controller rather than in initDataSources, and refilled by every
     * createSections.
     */
    private final Resources resources = new Resources();

    public static void show(Controller parent, int action) {
        Bundle args = new Bundle(1);
        args.putInt(ARG_ACTION, action);
        parent.showController(SelectResourceController.class, args);
    }

    public int getAction() {
        return action;
    }

    @Override
    public String getControllerName() {
        return "SelectResourceController";
    }

    @Override
    public void readArguments() {
        action = getArguments().getInt(ARG_ACTION);
    }

    @Override
    protected int getTitleResId() {
        return R.string.exchange_resources;
    }

    @Override
    protected List createSections() {
        resources.load(getContext());
        List sections = new ArrayList(1);
        sections.add(new SelectionRowSection(resources, getActivity(), new SelectResourceEventListener(this)));
        return sections;
    }

    /** The game's resources, one row each. */
    private static class Resources extends BaseSection {
        @Override
        public SectionCellFactory getViewType(int type) {
            // Every row of this section is type 0, so it always gets the primary cell; any other
            // type gets no cell factory.
            return type == 0 ? SectionCellFactory.primaryCellFactory : null;
        }

        void load(BkContext context) {
            // A new list on each load keeps repeated builds from adding the rows twice.
            items = new ArrayList();
            for (Object o : context.session.gameModel.gameResourceList) {
                // Each entry of the resource list is cast to Trade, so any entry of another type
                // throws a ClassCastException here.
                items.add(newObjectItem(0, (Trade) o).build());
            }
        }
    }
}
