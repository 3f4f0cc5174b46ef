/*
 * Lists the mass actions in a single section, reloading them from the context on every rebuild so
 * their enabled state follows the player's current data. The static selectHabitat lets other
 * screens set the habitat that the mass-action exchange starts from.
 */
package com.dorrefen.bk.ui.castle.ixrotra;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.ixrotra.exchange.IxroTraControllerExchange;

import java.util.ArrayList;
import java.util.List;

import app.ixrotra.IxroTraActionList;
import app.ixrotra.IxroTraViewEventListener;
import app.ixrotra.IxroTraViewSection;

/**
 * The mass-action menu: each action that works on several habitats at once, disabled while the
 * player has too few habitats.
 */
public class IxroTraViewController extends ListViewController {

    /**
     * Created once and reloaded by loadActions on every createSections call.
     */
    private IxroTraActionList actions;

    /** Makes the habitat the one preselected by the mass actions (the exchange's selection). */
    public static void selectHabitat(Controller controller, int habitatId) {
        // Static so any controller can call it; it only stores the preselection in the exchange
        // for the given context.
        IxroTraControllerExchange.preselectHabitat(controller.getContext(), habitatId);
    }

    @Override
    public String getControllerName() {
        return "IxroTraViewController";
    }

    @Override
    public void readArguments() {
        setObserverType(Controller.OBSERVER_TYPE.PLAYER.key());
    }

    @Override
    protected int getTitleResId() {
        return R.string.habitat_list;
    }

    @Override
    protected void initDataSources() {
        actions = new IxroTraActionList();
    }

    @Override
    protected List createSections() {
        BkContext context = getContext();
        // Reloading here, and not once in initDataSources, keeps the actions current after each
        // PLAYER notification.
        actions.loadActions(context);
        List sections = new ArrayList(1);
        sections.add(new IxroTraViewSection(actions, getActivity(), new IxroTraViewEventListener(this)));
        return sections;
    }
}
