/*
 * Shows the reports of the own habitats in one list section and opens the detail screen on tap.
 * createSections decides whether to reload. A reload runs as a network request whose result
 * replaces the reports list and sends a REPORTS notification, the kind this controller observes.
 * Deleting one, several or all reports also goes to the server, and the list the server returns
 * becomes the reports list. That list object is shared with ReportDetailController when a report
 * is opened.
 */
package com.dorrefen.bk.ui.report;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.controller.SelectableListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import app.section.cell.InteractiveCell;
import app.section.cell.PrimaryCell;
import binding.BaseSection;
import network.NetworkRequest;
import report.ReportListSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

/**
 * The reports tab: the reports of all own habitats, newest first, under a header per day; a tap
 * opens the report. In edit mode the chosen reports are deleted.
 */
public class ReportController extends SelectableListViewController implements BaseSection.EventListener {

    private ReportListSection listSection;
    /**
     * Reports as last loaded or as left after a delete. It is null until the first load, and that
     * null is what triggers the first load in createSections.
     */
    private ArrayList reports;
    /**
     * Set while a load request is pending so repeated rebuilds do not start a second request. It
     * is cleared in execute's finally block, even when loading throws.
     */
    private boolean loading;
    /** The unread count right after the last load; a different count means new reports. */
    private int seenUnread = -1;

    /** Opens the reports on top of the given controller. */
    public static void openReports(Controller parent) {
        parent.showController(ReportController.class, null);
    }

    /** Binds a report row: habitat icon, report category and habitat name; in edit mode a check box. */
    class ReportRows extends BaseSection {
        ReportRows(Itemized itemized, BkActivity activity, EventListener listener) {
            super(itemized, activity, listener);
        }

        @Override
        public void bindView(View view, SectionItem item) {
            if (!(item.getPayload() instanceof Report)) {
                return;
            }
            PrimaryCell cell = (PrimaryCell) view;
            Report report = (Report) item.getPayload();
            PublicHabitat habitat = report.getHabitat();
            cell.setPrimaryText(report.getCategory().getName());
            if (habitat != null) {
                cell.setLeftIcon(habitat.getType().getIconResId());
                cell.setSecondaryText(context.getTextParser().parse(habitat.getName(context)));
            }
            if (listSection.getEnabled()) {
                cell.setRightCheckBox(getSelectedIds(), report.getId(), true);
            } else {
                cell.setRightIcon(R.drawable.clickable_arrow);
            }
        }
    }

    @Override
    public String getControllerName() {
        return "ReportController";
    }

    @Override
    public void readArguments() {
        setObserverType(Controller.OBSERVER_TYPE.REPORTS.key());
    }

    @Override
    protected void initDataSources() {
        listSection = new ReportListSection();
    }

    @Override
    protected int getTitleResId() {
        return R.string.reports;
    }

    @Override
    protected List createSections() {
        BkSession session = getSession();
        // Reads as reports == null || (unread > 0 && unread != seenUnread). Example: seenUnread
        // starts at -1, and a load with 3 unread sets it to 3. Later rebuilds with 3 unread do not
        // reload, with 5 unread they do, and with 0 unread they never do.
        if (reports == null || session.getUnreadReports() > 0 && session.getUnreadReports() != seenUnread) {
            loadReports();
        }
        listSection.setReports(reports);
        listSection.loadReports(getContext());
        // The edit mode is offered only when there is at least one report.
        setEditEnabled(reports != null && !reports.isEmpty());
        List sections = new ArrayList(1);
        sections.add(new ReportRows(listSection, getActivity(), this));
        return sections;
    }

    /** Loads the reports of all own habitats; the unread count is reset by the session. */
    public void loadReports() {
        if (loading) {
            return;
        }
        loading = true;
        final BkSession session = getSession();
        runRequest(new NetworkRequest() {
            private ArrayList loaded;

            @Override
            public void execute() throws NetworkException {
                try {
                    loaded = session.loadAllHabitatReports();
                } finally {
                    loading = false;
                }
            }

            @Override
            public void onStart() {
                // When no list was loaded, an empty list is stored so createSections does not
                // treat the reports as not loaded yet.
                reports = loaded != null ? loaded : new ArrayList();
                // Recording the count here stops the rebuild after this notification from loading
                // again for the same unread count.
                seenUnread = session.getUnreadReports();
                Controller.notifyObservers(getContext(), Controller.OBSERVER_TYPE.REPORTS.key());
            }
        });
    }

    @Override
    public void onEditModeChanged() {
        listSection.setEnabled(editMode);
    }

    @Override
    public void onDeleteSelected(int[] ids) {
        // Keeps the order of reports, not of ids. Example: reports with ids 7, 9, 12 and ids {12,
        // 7} give [7, 12], and a repeated id adds its report twice.
        List chosen = new ArrayList();
        for (Object report : reports) {
            for (int id : ids) {
                if (((Report) report).getId() == id) {
                    chosen.add(report);
                }
            }
        }
        deleteReports(chosen);
        super.onDeleteSelected(ids);
    }

    @Override
    protected int getDeleteAllCount() {
        return reports.size();
    }

    @Override
    public void onDeleteAll() {
        // Passes the reports list itself, so everything loaded is deleted; the server's answer
        // then replaces the field.
        deleteReports(reports);
        super.onDeleteAll();
    }

    /** Deletes the reports on the server; the list shows the reports left. */
    private void deleteReports(final List chosen) {
        final BkSession session = getSession();
        runRequest(new NetworkRequest() {
            private ArrayList left;

            @Override
            public void execute() throws NetworkException {
                left = session.deleteReports(chosen);
            }

            @Override
            public void onStart() {
                // The list the server returns replaces the field, and the notification rebuilds
                // the section from it.
                reports = left;
                Controller.notifyObservers(getContext(), Controller.OBSERVER_TYPE.REPORTS.key());
            }
        });
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        SectionItem item = event.getItem();
        if (!(item.getPayload() instanceof Report) || !(event.getView() instanceof InteractiveCell)
                || !((InteractiveCell) event.getView()).isSelectEvent(event)) {
            // Returning false leaves non-report rows and non-select touches to other handling.
            return false;
        }
        int index = reports.indexOf(item.getPayload());
        // A report that is no longer in the list opens nothing, but the event still counts as
        // handled.
        if (index >= 0) {
            // The live reports list is handed over, so deletions in the detail screen also remove
            // the report here.
            ReportDetailController.show(this, reports, index);
        }
        return true;
    }
}
