/*
 * Shows one mission, looked up by the id stored in the Bundle. Each rebuild looks the mission up,
 * sets the title from it and refills a MissionDetailSection. A MissionDetailSectionBinder then
 * wraps that section for display. handleAction refreshes only the rows whose item types the
 * section names.
 */
package com.dorrefen.bk.ui.castle.mission;

import android.os.Bundle;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.listeners.SectionCommandHandler;
import app.missions.MissionDetailEventListener;
import app.missions.MissionDetailSection;
import app.missions.MissionDetailSectionBinder;
import binding.BaseSection;
import sectionlist.SectionItem;

/**
 * Details of one mission: what it costs, how long it takes and what it brings.
 */
public class MissionDetailController extends ListViewController implements SectionCommandHandler {

    /**
     * Key written by show and read back in readArguments.
     */
    private static final String ARG_MISSION = "missionId";

    private int missionId;
    /**
     * Despite its type name, this is the data holder; the binder added in createSections displays
     * it.
     */
    private MissionDetailSection dataSource;

    /**
     * openMissionDetail only forwards here.
     */
    public static void show(Controller parent, int missionId) {
        Bundle args = new Bundle(1);
        args.putInt(ARG_MISSION, missionId);
        parent.showController(MissionDetailController.class, args);
    }

    public static void openMissionDetail(Controller parent, int missionId) {
        show(parent, missionId);
    }

    @Override
    public String getControllerName() {
        return "MissionDetailController";
    }

    @Override
    public void readArguments() {
        missionId = getArguments().getInt(ARG_MISSION);
        setObserverType(Controller.OBSERVER_TYPE.PLAYER.key());
    }

    @Override
    protected void initDataSources() {
        dataSource = new MissionDetailSection();
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        BkContext context = getContext();
        // The lookup uses findById on missionList. A missing mission gives an empty list and no
        // new title.
        Mission mission = (Mission) context.session.gameModel.missionList.findById(missionId);
        if (mission == null) {
            return sections;
        }
        setTitle(String.valueOf(mission.getName(context)));
        dataSource.setMission(mission);
        // The mission must be set before buildSections, since the build reads it.
        dataSource.buildSections(context);
        sections.add(new MissionDetailSectionBinder(dataSource, getActivity(), new MissionDetailEventListener(this), this));
        return sections;
    }

    /**
     * Rebinds items whose type is in itemTypes and that have a cell class; other rows are left as
     * they are.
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
