/*
 * Keeps a contiguous window of ranking entries in rankings and extends it one page of PAGE_SIZE
 * ranks at a time. onLoad fetches the first page around getCenterRank, while loadPrevious and
 * loadNext fetch the ranks just before the first or just after the last shown entry. Each result
 * is merged in the request's onStart, followed by refresh. The loading flag drops any load asked
 * for while another is running.
 */
package com.dorrefen.bk.ui.common.controller;

import com.dorrefen.bk.model.BkSession;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import network.NetworkRequest;
import sectionlist.SectionItem;

/**
 * A ranking paged in windows of ranks: starts around a rank, loads the page before or after
 * the shown entries on request.
 */
public abstract class BranoVexController extends ListViewController {

    protected static final int PAGE_SIZE = 50;

    protected final List rankings = new ArrayList();
    private boolean loading;

    /** Loads the entries ranked from start to end (both included). */
    protected abstract List loadRanking(BkSession session, int start, int end) throws NetworkException;

    /** The rank of one loaded entry. */
    protected abstract int rankOf(Object entry);

    /** A ranking row was tapped. */
    public abstract void onRankingSelected(SectionItem item);

    /** The rank the first page is centred on. */
    protected int getCenterRank() {
        return 1;
    }

    /** The rank of the first shown entry, 0 while nothing is shown. */
    public int getDepth() {
        return rankings.isEmpty() ? 0 : rankOf(rankings.get(0));
    }

    @Override
    public void onLoad() {
        // Example: centre rank 100 gives ranks 75 to 124. Centre rank 10 gives 1 to 50, because
        // start never goes below 1.
        int start = Math.max(1, getCenterRank() - PAGE_SIZE / 2);
        load(start, start + PAGE_SIZE - 1, 0);
    }

    public void loadPrevious() {
        if (rankings.isEmpty()) {
            return;
        }
        // Example: first shown rank 30 gives end 29 and start max(1, -20) = 1. When the first
        // shown rank is 1, end is 0 and nothing is loaded.
        int end = rankOf(rankings.get(0)) - 1;
        if (end >= 1) {
            load(Math.max(1, end - PAGE_SIZE + 1), end, -1);
        }
    }

    public void loadNext() {
        if (rankings.isEmpty()) {
            return;
        }
        // No last rank is known here, so the next full page is always requested; a range past the
        // end is answered however loadRanking answers it.
        int start = rankOf(rankings.get(rankings.size() - 1)) + 1;
        load(start, start + PAGE_SIZE - 1, 1);
    }

    /** direction -1 puts the page before the shown entries, 1 after them, 0 replaces them. */
    protected void load(final int start, final int end, final int direction) {
        // A second request while one runs is dropped, not queued, so the caller must ask again
        // later.
        if (loading) {
            return;
        }
        loading = true;
        final BkSession session = getSession();
        runRequest(new NetworkRequest() {
            private List page;

            @Override
            public void execute() throws NetworkException {
                try {
                    // Clearing loading in finally means a failing request does not block later
                    // loads.
                    page = loadRanking(session, start, end);
                } finally {
                    loading = false;
                }
            }

            @Override
            public void onStart() {
                // A null page is treated as empty, so the merge always runs and refresh still
                // follows.
                if (page == null) {
                    page = new ArrayList();
                }
                if (direction < 0) {
                    // Prepending keeps the ranks in order, since the page holds ranks below the
                    // first shown one.
                    rankings.addAll(0, page);
                } else if (direction > 0) {
                    rankings.addAll(page);
                } else {
                    rankings.clear();
                    rankings.addAll(page);
                }
                refresh();
            }
        });
    }
}
