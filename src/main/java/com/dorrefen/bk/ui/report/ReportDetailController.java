/*
 * Shows one report: either an entry of a list handed over from the report list, or a single report
 * loaded from the server by id. show with a list parks it in a static field, and readArguments
 * takes it over and clears it. So show must run before the controller reads its arguments, and
 * each parked list is used once. With an id, onLoad requests the report and rebuilds when it
 * arrives. Paging changes the index and rebuilds; deleting asks first, deletes on the server,
 * drops the report from the shared list and closes the screen.
 */
package com.dorrefen.bk.ui.report;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import network.NetworkRequest;
import report.ReportDetailEventListener;
import report.ReportDetailSection;
import report.ReportDetailSectionBinder;

/**
 * One report in full. Opened from the report list it pages through that list; opened with a
 * report id (and habitat id) it loads that single report. The title bar's button deletes it.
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

    /** Asks, then deletes the report shown. */
    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The report is read at tap time, so after paging the current index decides which
            // report is deleted.
            final Report report = reports != null ? (Report) reports.get(reportIndex) : targetReport;
            new AlertDialogs.AlertDialogBuilder().setTitle(R.string.delete_report_button_title)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deleteReport(report);
                        }
                    })
                    .setNegativeButton(R.string.cancel)
                    .create(getActivity())
                    .show();
        }
    };

    public static void show(Controller parent, ArrayList reports, int index) {
        // The same list object is kept, not copied, so removals here reach the caller's list.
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
        // The id key decides the mode. With it, the report is loaded in onLoad; without it, the
        // parked list and index are used, with index 0 when absent.
        if (args.containsKey(ARG_REPORT_ID)) {
            reports = null;
        } else {
            reports = pendingReports;
            reportIndex = args.getInt("reportIndex", 0);
        }
        // Cleared in both modes so a later open by id cannot pick up a stale list.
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
        // Loads only in id mode and only once: after a report arrives, targetReport is set, so a
        // later onLoad makes no new request. A missing habitat id is sent as -1.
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
        // Example: with three reports at index 2, 2 + 1 < 3 is false, so nothing changes.
        if (reports != null && reportIndex + 1 < reports.size()) {
            reportIndex++;
            refresh();
        }
    }

    /** Deletes the report on the server and leaves; the list it came from loses it. */
    private void deleteReport(final Report report) {
        final BkSession session = getSession();
        runRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                session.deleteReport(report.getId());
            }

            @Override
            public void onStart() {
                if (reports != null) {
                    // The list is shared with the report list screen, so the removed report
                    // disappears there too before the REPORTS notification rebuilds it.
                    reports.remove(report);
                }
                // The screen closes after every delete, even when it came from a list that still
                // has more reports.
                popController();
                Controller.notifyObservers(getContext(), Controller.OBSERVER_TYPE.REPORTS.key());
            }
        });
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        // When there is no report to show, no sections are built and no delete button is set. This
        // happens with an index past the end and no loaded report, or while the load is still
        // pending.
        if (reports != null && reportIndex < reports.size()) {
            detailSection.setReportList(reports, reportIndex);
        } else if (targetReport != null) {
            detailSection.setTargetReport(targetReport);
        } else {
            return sections;
        }
        setRightButton(android.R.drawable.ic_menu_delete, deleteClickListener);
        detailSection.buildRows(getContext());
        sections.add(new ReportDetailSectionBinder(detailSection, getActivity(), listener));
        return sections;
    }
}
