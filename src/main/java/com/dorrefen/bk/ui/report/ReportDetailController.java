package com.dorrefen.bk.ui.report;

import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import network.NetworkRequest;
import report.ReportDetailEventListener;
import report.ReportDetailSection;
import report.ReportDetailSection2;

/**
 * One report in full. Opened from the report list it pages through that list; opened with a
 * report id (and habitat id) it loads that single report.
 */
public class ReportDetailController extends ListViewController {

    public static final String ARG_REPORT_ID = "reportId";
    public static final String ARG_HABITAT_ID = "habitatId";

    /** The list handed over by the last {@link #show}; lists of objects do not fit in a Bundle. */
    private static ArrayList pendingReports;

    private ArrayList reports;
    private int reportIndex;
    private Report targetReport;
    private ReportDetailSection detailSection;
    private ReportDetailEventListener listener;

    public static void show(Controller parent, ArrayList reports, int index) {
        pendingReports = reports;
        Bundle args = new Bundle(1);
        args.putInt("reportIndex", index);
        parent.showController(ReportDetailController.class, args);
    }

    public static void show(Controller parent, int reportId, int habitatId) {
        Bundle args = new Bundle(2);
        args.putInt(ARG_REPORT_ID, reportId);
        args.putInt(ARG_HABITAT_ID, habitatId);
        parent.showController(ReportDetailController.class, args);
    }

    @Override
    public String getControllerName() {
        return "ReportDetailController";
    }

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        if (args.containsKey(ARG_REPORT_ID)) {
            reports = null;
        } else {
            reports = pendingReports;
            reportIndex = args.getInt("reportIndex", 0);
        }
        pendingReports = null;
        setObserverType(Controller.OBSERVER_TYPE.REPORTS.key());
    }

    @Override
    protected void initDataSources() {
        detailSection = new ReportDetailSection();
        listener = new ReportDetailEventListener(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.report;
    }

    @Override
    public void onLoad() {
        if (reports == null && targetReport == null && getArguments().containsKey(ARG_REPORT_ID)) {
            final int reportId = getArguments().getInt(ARG_REPORT_ID);
            final int habitatId = getArguments().getInt(ARG_HABITAT_ID, -1);
            final BkSession session = getSession();
            runRequest(new NetworkRequest() {
                private Report loaded;

                @Override
                public void execute() throws NetworkException {
                    loaded = session.loadReport(reportId, habitatId);
                }

                @Override
                public void onStart() {
                    targetReport = loaded;
                    refresh();
                }
            });
        }
    }

    /** Shows the report before the current one. */
    public void onLeftActionSelected() {
        if (reports != null && reportIndex > 0) {
            reportIndex--;
            refresh();
        }
    }

    /** Shows the report after the current one. */
    public void onRightActionSelected() {
        if (reports != null && reportIndex + 1 < reports.size()) {
            reportIndex++;
            refresh();
        }
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        if (reports != null && reportIndex < reports.size()) {
            detailSection.setReportList(reports, reportIndex);
        } else if (targetReport != null) {
            detailSection.setTargetReport(targetReport);
        } else {
            return sections;
        }
        detailSection.buildRows(getContext());
        sections.add(new ReportDetailSection2(detailSection, getActivity(), listener));
        return sections;
    }
}
