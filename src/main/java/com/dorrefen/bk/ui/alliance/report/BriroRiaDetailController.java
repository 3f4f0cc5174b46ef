/*
 * Detail screen for one alliance report. The report is not passed as an argument. show parks it in
 * a static field, opens the controller and clears the field again, and readArguments copies it
 * into the instance during that opening. createSections passes it to BriroRiaDetailsSource, and
 * taps go to BriroRiaDetailEventListener.
 */
package com.dorrefen.bk.ui.alliance.report;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.alliance.BriroRia;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import elrevel.BriroRiaDetailEventListener;
import elrevel.BriroRiaDetailSection;
import elrevel.BriroRiaDetailsSource;

/**
 * One alliance report: who did what to whom (players, alliance, diplomacy, permissions).
 */
public class BriroRiaDetailController extends ListViewController {

    /** The report handed to the screen being created (reports are not kept by id). */
    private static BriroRia pendingReport;

    private BriroRia report;
    private BriroRiaDetailsSource detailsSource;
    private BriroRiaDetailEventListener detailListener;

    /**
     * pendingReport is set only while openController runs, so the new screen sees the report only
     * if readArguments is called before openController returns. The finally clears the field even
     * when opening throws, so a later opening can't pick up a stale report.
     */
    public static void show(Controller controller, BriroRia report) {
        pendingReport = report;
        try {
            controller.openController(BriroRiaDetailController.class, null);
        } finally {
            pendingReport = null;
        }
    }

    @Override
    public String getTag() {
        return "BriroRiaDetailController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.alliance_report;
    }

    @Override
    public void readArguments() {
        // Null when the screen is created any other way than through show; createSections then
        // builds no sections.
        this.report = pendingReport;
    }

    @Override
    protected void createModels() {
        this.detailsSource = new BriroRiaDetailsSource();
        this.detailListener = new BriroRiaDetailEventListener(this);
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        if (this.report == null) {
            return sections;
        }
        this.detailsSource.setReport(this.report);
        this.detailsSource.populate(getContext());
        sections.add(new BriroRiaDetailSection(this.detailsSource, getSectionContext(), this.detailListener));
        return sections;
    }
}
