/*
 * Lists unit kinds to choose from. When the action is 0, two text rows around the units add
 * further sort keys. show fills three arguments and readArguments reads them back. createSections
 * builds the nested section and hands this controller to the row listener, which can read the
 * action, the resource id and the mode through the getters.
 */
package com.dorrefen.bk.ui.ixrotra.select.controller;

import android.os.Bundle;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.ixrotra.listener.SelectUnitEventListener;
import app.section.cell.SectionCellFactory;
import sectionlist.BaseSection;

/**
 * Picks a unit kind: for a mass recruitment or exchange (action -1, with the resource chosen
 * before, 0 for none) or to sort the habitat list by it (action 0, with two more sort keys).
 */
public class SelectUnitController extends ListViewController {

    private static final String ARG_ACTION = "action";
    private static final String ARG_RESOURCE = "resourceId";
    private static final String ARG_MODE = "mode";

    private int action;
    private int resourceId;
    private int mode;
    /**
     * Created with the controller and refilled on every createSections.
     */
    private final Units units = new Units();

    public static void show(Controller parent, int action, int resourceId) {
        Bundle args = new Bundle(3);
        args.putInt(ARG_ACTION, action);
        args.putInt(ARG_RESOURCE, resourceId);
        args.putInt(ARG_MODE, action);
        parent.showController(SelectUnitController.class, args);
    }

    public int getAction() {
        return action;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public String getControllerName() {
        return "SelectUnitController";
    }

    @Override
    public void readArguments() {
        action = getArguments().getInt(ARG_ACTION);
        resourceId = getArguments().getInt(ARG_RESOURCE);
        mode = getArguments().getInt(ARG_MODE);
    }

    @Override
    protected int getTitleResId() {
        return R.string.choose_from_the_unit_type_which_you_want_to_consider_when_outputting_to_castles;
    }

    @Override
    protected List createSections() {
        // Action 0 turns on the two extra rows; any other action lists the units alone.
        units.load(getContext(), action == 0);
        List sections = new ArrayList(1);
        sections.add(new SelectionRowSection(units, getActivity(), new SelectUnitEventListener(this)));
        return sections;
    }

    /** Row 0 and 2: the other sort keys (sort mode only); rows 1: the units. */
    private static class Units extends BaseSection {
        @Override
        public SectionCellFactory getViewType(int type) {
            // Types 0, 1 and 2 all use the primary cell, which is what SelectionRowSection casts
            // to; any other type gets no factory.
            return type >= 0 && type <= 2 ? SectionCellFactory.primaryCellFactory : null;
        }

        void load(BkContext context, boolean sortMode) {
            // Example: with 4 units in the game, sort mode gives 6 rows (castles, the 4 units,
            // highlighted castles); any other action gives the 4 unit rows only.
            items = new ArrayList();
            if (sortMode) {
                // The payload is a plain string, which the row binder shows through its string
                // form, with no icon.
                items.add(newObjectItem(0, context.getString(R.string.castles)).build());
            }
            for (Object o : context.session.gameModel.unitList) {
                items.add(newObjectItem(1, (GameUnit) o).build());
            }
            if (sortMode) {
                items.add(newObjectItem(2, context.getString(R.string.highlighted_castles)).build());
            }
        }
    }
}
