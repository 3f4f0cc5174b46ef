/*
 * Lists the player's habitats for starting every mission that can run together in each. startable
 * takes the habitat's available missions and keeps those in the habitat's mission selection. That
 * list enables the row, gives the count shown in it, and is sent per habitat with the total count.
 */
package com.dorrefen.bk.ui.ixrotra.mission;

import android.util.SparseArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.MissionList;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.ixrotra.IxroTraHabitatsController;
import com.dorrefen.engine.net.NetworkException;

import java.util.List;

/**
 * Mass action: in every checked habitat, the missions its buildings offer that can start together.
 */
public class IxroTraControllerMission extends IxroTraHabitatsController {

    public static void show(ListViewController parent) {
        parent.showController(IxroTraControllerMission.class, null);
    }

    @Override
    public String getControllerName() {
        return "IxroTraControllerMission";
    }

    @Override
    public void readArguments() {
        setObserverType(Controller.OBSERVER_TYPE.HABITAT.key());
    }

    /** The missions that can start together in the habitat. */
    private static MissionList startable(BkSession session, Habitat habitat) {
        MissionList available = habitat.getAvailableMissions(session, null);
        Habitat.MissionSelection selection = habitat.getMissionSelection(session, available);
        MissionList missions = new MissionList();
        for (Mission mission : available) {
            if (selection.getKeys().contains(mission.primaryKey)) {
                missions.add(mission);
            }
        }
        return missions;
    }

    @Override
    protected String getHeaderText(BkContext context) {
        setTitle(R.string.missions);
        return context.getString(R.string.missions);
    }

    @Override
    protected boolean isSelectable(BkSession session, Habitat habitat) {
        return !startable(session, habitat).isEmpty();
    }

    @Override
    protected String getHabitatText(BkSession session, Habitat habitat) {
        // The row shows how many missions would start, for example "3".
        return String.valueOf(startable(session, habitat).size());
    }

    @Override
    protected void execute(BkSession session, List<Habitat> habitats) throws NetworkException {
        // Maps each habitat id to its startable missions and sums their sizes; two habitats with 3
        // and 2 missions send a count of 5.
        SparseArray<MissionList> missions = new SparseArray<>(habitats.size());
        int count = 0;
        for (Habitat habitat : habitats) {
            MissionList list = startable(session, habitat);
            missions.put(habitat.getId(), list);
            count += list.size();
        }
        session.executeMissionsInHabitats(missions, count);
    }
}
