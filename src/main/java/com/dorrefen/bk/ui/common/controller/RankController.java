/*
 * Shows one ranking category as tabs, with one RankTabDelegate per rank type. Each delegate holds
 * its own entries and loading flag, and activeTab selects the one being shown. The right button
 * cycles through the tabs. loadPage queries the server for the active tab: either the page around
 * the subject or a page before or after a given row. The result is merged into the delegate, and
 * the list is rebuilt. Taps on the paging rows call loadPage again, and a tap on an entry opens
 * that entry's profile.
 */
package com.dorrefen.bk.ui.common.controller;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.ranking.RankCategory;
import com.dorrefen.bk.model.ranking.RankTabDelegate;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import app.alliance2.AllianceHelpApi;
import app.ranking.RankEntry;
import app.ranking.RankingQuery;
import app.ranking.RankingsResponse;
import app.section.cell.InteractiveCell;
import binding.BaseSection;
import binding.RankSection;
import network.NetworkRequest;
import sectionlist.RankTabSection;
import sectionlist.SectionItem;

/**
 * The ranking of one category: one tab per rank type of the category, the entries around the
 * subject, buttons for the entries before and after, a tap on an entry opens its profile.
 */
public class RankController extends ListViewController implements BaseSection.EventListener {

    private static final String ARG_CATEGORY = "category";
    private static final String ARG_SUBJECT_ID = "subjectId";
    /**
     * The number of entries requested per page in every direction.
     */
    private static final int PAGE_SIZE = 50;

    private RankCategory category;
    private RankCategory.SupportedSubjectType subjectType;
    /**
     * The subject the ranking centres on; -1 means no subject, so the first page is not centred.
     */
    private int subjectId;
    /**
     * Holds the tab delegates in tab order. activeTab is an index into this list, not into the
     * category's rankTypes array.
     */
    private final List delegates = new ArrayList();
    private int activeTab;
    private RankTabSection tabSection;

    public static void show(Controller parent, RankCategory category, int subjectId) {
        Bundle args = new Bundle(2);
        args.putSerializable(ARG_CATEGORY, category);
        args.putInt(ARG_SUBJECT_ID, subjectId);
        parent.showController(RankController.class, args);
    }

    public static void show(Controller parent, RankCategory category) {
        show(parent, category, -1);
    }

    @Override
    public String getControllerName() {
        return "RankController";
    }

    @Override
    public void readArguments() {
        category = (RankCategory) getArguments().getSerializable(ARG_CATEGORY);
        subjectId = getArguments().getInt(ARG_SUBJECT_ID, -1);
    }

    @Override
    protected void initDataSources() {
        // The current player's or alliance's own id is looked up once here and given to every tab.
        subjectType = category.getSupportedSubjectType();
        int ownId = subjectType.getCurrentSubjectId(getSession());
        String[] types = category.rankTypes;
        // A category with no rank types of its own still gets one tab, built from its default rank
        // type.
        if (types == null || types.length == 0) {
            types = new String[] { category.defaultRankType };
        }
        for (int i = 0; i < types.length; i++) {
            // Null types are skipped, so the list indices can differ from the array indices.
            // Example: the types {null, "a", "b"} with default "b" give two delegates, and
            // activeTab becomes 1. If the default is not among the types, activeTab stays 0.
            if (types[i] == null) {
                continue;
            }
            if (types[i].equals(category.defaultRankType)) {
                activeTab = delegates.size();
            }
            delegates.add(new RankTabDelegate(types[i], subjectId, ownId, subjectType));
        }
        tabSection = new RankTabSection();
    }

    @Override
    public void onViewCreated() {
        setTitle(category.getDisplayName(getContext()));
        // The switch button appears only when there is more than one tab. Its icon always shows
        // the tab that the next tap will open.
        if (delegates.size() > 1) {
            setRightButton(nextDelegate().getIconResId(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wraps around after the last tab. With 3 tabs, activeTab 2 becomes 0.
                    activeTab = (activeTab + 1) % delegates.size();
                    setRightButton(nextDelegate().getIconResId(), this);
                    // A tab that already holds entries is only redrawn. An empty tab loads its
                    // first page around the subject.
                    if (getActiveDelegate().hasEntries()) {
                        refresh();
                    } else {
                        loadPage(-1, 0);
                    }
                }
            });
        }
    }

    @Override
    public void onLoad() {
        loadPage(-1, 0);
    }

    private RankTabDelegate getActiveDelegate() {
        return (RankTabDelegate) delegates.get(activeTab);
    }

    private RankTabDelegate nextDelegate() {
        return (RankTabDelegate) delegates.get((activeTab + 1) % delegates.size());
    }

    /**
     * Loads a page of the active tab. direction 0 loads the page around the subject, -1 the page
     * before row, 1 the page after row.
     */
    private void loadPage(final int row, final int direction) {
        final RankTabDelegate delegate = getActiveDelegate();
        // One request per tab at a time, so repeated taps while a page is loading are ignored.
        if (delegate.isLoading()) {
            return;
        }
        final RankingQuery query = subjectType.createSearchQuery();
        // A subject type that builds no query leaves the list as it is.
        if (query == null) {
            return;
        }
        query.addType(delegate.getTypeId());
        if (direction == 0) {
            query.limit(PAGE_SIZE);
            if (delegate.getSubjectId() != -1) {
                query.centerOnId(delegate.getSubjectId());
            }
        } else if (direction < 0) {
            // Covers up to PAGE_SIZE rows that end just before row - 1. Example: row 120 gives
            // first = max(0, 69) = 69 and a limit of 120 - 1 - 69 = 50. Row 30 gives first 0 and a
            // limit of 29, so the query never asks for a negative offset.
            int first = Math.max(0, row - 1 - PAGE_SIZE);
            query.offset(first).limit(row - 1 - first);
        } else {
            // The page after starts at the offset equal to row and takes PAGE_SIZE entries.
            query.offset(row).limit(PAGE_SIZE);
        }
        // Set before the request starts and cleared in finally, so a request that fails does not
        // leave the tab blocked for good.
        delegate.setLoading(true);
        final BkSession session = getSession();
        runRequest(new NetworkRequest() {
            private RankingsResponse response;

            @Override
            public void execute() throws NetworkException {
                try {
                    response = new AllianceHelpApi(session).executeQuery(query);
                } finally {
                    delegate.setLoading(false);
                }
            }

            @Override
            public void onStart() {
                // A reply with no entries is turned into an empty array, so the delegate never
                // receives null.
                if (response.entries == null) {
                    response.entries = new RankEntry[0];
                }
                // The page around the subject goes through applyResponse. Pages before and after
                // go through applyPage with their direction.
                if (direction == 0) {
                    delegate.applyResponse(response);
                } else {
                    delegate.applyPage(response, direction);
                }
                refresh();
            }
        });
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        // With no delegates the list stays empty, because getActiveDelegate would fail on an empty
        // list.
        if (delegates.isEmpty()) {
            return sections;
        }
        tabSection.setDelegate(getActiveDelegate());
        tabSection.build(getContext());
        sections.add(new RankSection(tabSection, getActivity(), this));
        return sections;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        SectionItem item = event.getItem();
        // Only select events on interactive cells are handled. Everything else is passed on by
        // returning false.
        if (!(event.getView() instanceof InteractiveCell) || !((InteractiveCell) event.getView()).isSelectEvent(event)) {
            return false;
        }
        RankTabDelegate delegate = getActiveDelegate();
        switch (item.getType()) {
            // Type 1 is the row that loads earlier entries. Its payload is the index of the first
            // loaded entry, and the page before that entry's row is loaded.
            case 1: {
                RankEntry first = (RankEntry) delegate.getRankings().get((Integer) item.getPayload());
                loadPage(first.row, -1);
                return true;
            }
            // Type 2 is the row that loads later entries. Its payload is the index of the last
            // loaded entry, and the page after that entry's row is loaded.
            case 2: {
                RankEntry last = (RankEntry) delegate.getRankings().get((Integer) item.getPayload());
                loadPage(last.row, 1);
                return true;
            }
            case 3: {
                RankEntry entry = ((Pair<RankEntry, RankTabDelegate>) item.getPayload()).first;
                // Entries with rankId -1 have no profile to open, but the tap is still reported as
                // handled.
                if (entry.rankId != -1) {
                    subjectType.openProfile(this, entry.rankId);
                }
                return true;
            }
            default:
                return false;
        }
    }
}
