/*
 * Shows one side of a battle report. show stores the report and the party array in a static slot
 * and passes only the title in the arguments. readArguments takes them out of that slot, and
 * createSections feeds them to the battle section that initDataSources builds once.
 */
package com.dorrefen.bk.ui.messages.report;

import android.os.Bundle;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkServerReportBattlePartyArray;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import jalralia.BattleDetailSection;
import jalralia.HabitatClickHandler;
import jalralia.JalraLiaSection;

/**
 * The parties of one side of a battle report: per habitat its surviving and lost units; a tap on
 * a habitat shows it on the map.
 */
public class ReportBattleDetailController extends ListViewController {

    /** The battle handed over by the last {@link #show}; it does not fit in a Bundle. */
    private static Object[] pending;

    private Report report;
    private BkServerReportBattlePartyArray parties;
    private JalraLiaSection battleSection;
    private HabitatClickHandler listener;

    public static void show(Controller parent, Report report, String title, BkServerReportBattlePartyArray parties) {
        // Calling show again before the controller reads its arguments replaces this pair.
        pending = new Object[] { report, parties };
        Bundle args = new Bundle(1);
        args.putString("title", title);
        parent.showController(ReportBattleDetailController.class, args);
    }

    @Override
    public String getControllerName() {
        return "ReportBattleDetailController";
    }

    @Override
    public void readArguments() {
        // The slot is cleared after reading, so only the first controller to read it gets the
        // battle; without it, report and parties stay null.
        if (pending != null) {
            report = (Report) pending[0];
            parties = (BkServerReportBattlePartyArray) pending[1];
            pending = null;
        }
    }

    @Override
    protected void initDataSources() {
        battleSection = new JalraLiaSection();
        listener = new HabitatClickHandler(this);
    }

    @Override
    public void onViewCreated() {
        setTitle(getArguments().getString("title"));
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        // With nothing handed over, the list is empty.
        if (report == null || parties == null) {
            return sections;
        }
        battleSection.setParties(parties);
        battleSection.setBattleType(report.getBattleType());
        // The same title string heads both the screen and the battle section.
        battleSection.setHeadline(getArguments().getString("title"));
        battleSection.buildSections(getContext());
        sections.add(new BattleDetailSection(battleSection, getActivity(), listener));
        return sections;
    }
}
