/*
 * Lists every alliance report. onLoad fetches the full array from the session each time it runs,
 * and AllianceReportsSource lays it out. Unlike the newsfeed, it neither filters by kind nor
 * records a visit. Taps go through BriroRiaEventListener, which gets this controller.
 */
package com.dorrefen.bk.ui.alliance.report;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.alliance.BriroRia;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import elrevel.AllianceReportsSource;
import elrevel.BriroRiaEventListener;
import elrevel.BriroRiaSection;
import network.NetworkRequest;

/**
 * The alliance reports, newest first and grouped by day; a report opens its details.
 */
public class BriroRiaController extends ListViewController {

    /**
     * Null until the first load finishes; until then createSections returns no sections, so the
     * list stays empty.
     */
    private BriroRia[] reports;
    private AllianceReportsSource reportsSource;
    private BriroRiaEventListener reportsListener;

    @Override
    public String getTag() {
        return "BriroRiaController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.reports;
    }

    @Override
    protected void createModels() {
        this.reportsSource = new AllianceReportsSource();
        this.reportsListener = new BriroRiaEventListener(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        addTrackingType("ObType_ALLIANCE");
        loadReports();
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        if (this.reports == null) {
            return sections;
        }
        this.reportsSource.setReports(this.reports);
        this.reportsSource.populate(getContext());
        sections.add(new BriroRiaSection(this.reportsSource, getSectionContext(), this.reportsListener));
        return sections;
    }

    private void loadReports() {
        final BkSession session = getSession();
        executeRequest(new NetworkRequest() {
            private BriroRia[] loaded;

            @Override
            public void execute() throws NetworkException {
                // The result is kept on the request and moved to the controller only in onFinish,
                // so the field the list reads changes in one place.
                this.loaded = session.loadAllianceReports();
            }

            @Override
            public void onFinish() {
                BriroRiaController.this.reports = this.loaded;
                // Rebuilding runs createSections again, which now has the loaded reports.
                reloadSections();
            }
        });
    }
}
