/*
 * Lists the hits of a ranking search below a search bar. Each rebuild compares the trimmed bar
 * text with the last query and calls onSearch only when the text changed and is not empty. It then
 * builds searchModel into one section, whose taps go to the SearchResultListener. Subclasses put
 * hits into searchModel through setResults, and the delayed refresh helper is set up with the data
 * sources and cancelled when the screen stops.
 */
package com.dorrefen.bk.ui.common.controller;

import java.util.ArrayList;
import java.util.List;

import app.listeners.DelayedRefreshListener;
import app.listeners.SearchBar;
import app.listeners.SearchResultListener;
import app.pelnefen.AllianceRankingEntry;
import app.pelnefen.RankingEntry;
import binding.RankingSearchSection;
import sectionlist.SearchSection;

/**
 * A search over a ranking: a search bar above the list; each new text starts a search and the
 * hits are listed, a tap opens the profile.
 */
public abstract class LegacyRankingSearchListViewController extends ListViewController {

    /** The hits of the last search: alliance entries first, then player entries. */
    public static class SearchModel extends SearchSection {
        public void setResults(List results) {
            // AllianceRankingEntry hits go to the partial list and every other hit to the exact
            // list; a null result clears both.
            List exact = new ArrayList();
            List partial = new ArrayList();
            if (results != null) {
                for (Object hit : results) {
                    (hit instanceof AllianceRankingEntry ? partial : exact).add(hit);
                }
            }
            setExactHits(exact);
            setPartialHits(partial);
        }
    }

    protected SearchModel searchModel;
    private SearchResultListener resultListener;
    private DelayedRefreshListener searchHelper;
    private SearchBar searchBar;
    private String lastQuery = "";

    protected abstract int getSearchTitleResId();

    public abstract boolean isSearchEnabled();

    /** Starts a search for the text; the hits go into the results given to searchModel. */
    protected abstract void onSearch(String query);

    @Override
    protected void initDataSources() {
        searchModel = new SearchModel();
        resultListener = new SearchResultListener(this);
        searchHelper = new DelayedRefreshListener(this);
        // The helper is initialised here and cancelled in onStop, so no delayed refresh runs
        // against a stopped screen.
        searchHelper.init();
    }

    @Override
    public void onViewCreated() {
        // searchBar only exists from here on, so a rebuild before the view is created skips the
        // search step.
        searchBar = new SearchBar(this, searchHelper, isSearchEnabled(), getSearchTitleResId());
    }

    @Override
    public void onStop() {
        searchHelper.cancel();
        super.onStop();
    }

    @Override
    protected List createSections() {
        if (searchBar != null) {
            // Trimming makes "abc " and "abc" the same query, so only one search runs.
            String query = searchBar.getText().trim();
            if (!query.equals(lastQuery)) {
                lastQuery = query;
                // Clearing the text is stored as the last query without starting a search, so the
                // previous hits stay in searchModel.
                if (query.length() > 0) {
                    onSearch(query);
                }
            }
        }
        List sections = new ArrayList(1);
        // The model is built on every rebuild, whether or not a new search started.
        searchModel.build(getContext());
        sections.add(new RankingSearchSection(searchModel, getActivity(), resultListener));
        return sections;
    }
}
