/*
 * Adds a search bar to a list controller. The bar is created once the view is set up, and the
 * bar's callbacks rebuild the sections whenever text is entered or cleared. Subclasses read the
 * current text through getSearchQuery while they build their sections.
 */
package com.dorrefen.bk.ui.common.controller;

import app.listeners.SearchBar;

/**
 * A list with a search field above it; the sections are built again as the player types.
 */
public abstract class SearchableListViewController extends ListViewController
        implements SearchBar.SearchBarListener {

    private SearchBar searchBar;

    /** @return the hint shown in the empty search field. */
    protected abstract int getSearchHint();

    @Override
    public void onSetupView() {
        super.onSetupView();
        searchBar = new SearchBar(this, null, true, getSearchHint(), this);
    }

    /** @return what the player typed, "" before anything. */
    public String getSearchQuery() {
        // Returns "" both before the bar exists and when it has no text, so callers never have to
        // check for null.
        String text = searchBar == null ? null : searchBar.getText();
        return text == null ? "" : text;
    }

    @Override
    public void onTextEntered() {
        reloadSections();
    }

    @Override
    public void onTextCleared() {
        reloadSections();
    }
}
