/*
 * Lists the player's habitats for upgrading one chosen building type by a level in each. target
 * resolves, for a habitat, the habitat's own building of that type and then its next upgrade given
 * the habitat's building orders. A non-null target enables the row, gives the level shown in it,
 * and supplies the key that is sent.
 */
package com.dorrefen.bk.ui.ixrotra.buildingupgrade;

import android.os.Bundle;
import android.util.SparseArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.ixrotra.IxroTraHabitatsController;
import com.dorrefen.engine.net.NetworkException;

import java.util.List;

import app.modifier.Building;

/**
 * Mass action: the chosen building upgraded by one level in every checked habitat.
 */
public class IxroTraControllerBuildingUpgrade extends IxroTraHabitatsController {

    /**
     * Value that building selection receives so that it leads back to this screen.
     */
    public static final int ACTION_UPGRADE = -1;

    private static final String ARG_ACTION = "action";
    private static final String ARG_BUILDING = "buildingId";

    private int buildingId;

    /**
     * Stores both the action and the building id, but readArguments reads only the building id.
     */
    public static void show(Controller parent, int action, int buildingId) {
        Bundle args = new Bundle(2);
        args.putInt(ARG_ACTION, action);
        args.putInt(ARG_BUILDING, buildingId);
        parent.showController(IxroTraControllerBuildingUpgrade.class, args);
    }

    @Override
    public String getControllerName() {
        return "IxroTraControllerBuildingUpgrade";
    }

    @Override
    public void readArguments() {
        buildingId = getArguments().getInt(ARG_BUILDING);
        setObserverType(Controller.OBSERVER_TYPE.HABITAT.key());
    }

    /**
     * Chains three lookups: the building by id, the habitat's own building of that type, then its
     * upgrade. Any null step yields null, so the habitat cannot be selected.
     */
    private Building target(BkSession session, Habitat habitat) {
        Building building = (Building) session.gameModel.buildingList.getById(buildingId);
        Building own = building == null ? null : habitat.getBuildings().resolveBuilding(building, session.gameModel);
        return own == null ? null : own.resolveUpgrade(session.gameModel.buildingList, habitat.getBuildingOrders());
    }

    @Override
    protected String getHeaderText(BkContext context) {
        Building building = (Building) context.session.gameModel.buildingList.getById(buildingId);
        // Uses the building name as the title, or an empty title when the id is unknown.
        setTitle(building == null ? "" : building.getName(context));
        return context.getString(R.string.habitat_buildings);
    }

    @Override
    protected boolean isSelectable(BkSession session, Habitat habitat) {
        return target(session, habitat) != null;
    }

    @Override
    protected String getHabitatText(BkSession session, Habitat habitat) {
        Building next = target(session, habitat);
        // Shows the level the building reaches, for example "5" when the next upgrade is level 5.
        return next == null ? null : String.valueOf(next.level);
    }

    @Override
    protected void execute(BkSession session, List<Habitat> habitats) throws NetworkException {
        // target is non-null here because the base flow passed only habitats that pass
        // isSelectable. Each habitat id maps to the upgrade's primary key.
        SparseArray orders = new SparseArray(habitats.size());
        for (Habitat habitat : habitats) {
            orders.put(habitat.getId(), target(session, habitat).primaryKey);
        }
        session.upgradeBuildings(orders, -1);
    }
}
