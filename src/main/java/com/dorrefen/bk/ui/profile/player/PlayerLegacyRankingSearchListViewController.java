/*
 * Player search screen. onSearch clears the results and runs a network request that calls
 * session.searchPlayers. onFinish then refills the same results list. createSections hands that
 * list to the search model, so the next rebuild shows the players found.
 */
package com.dorrefen.bk.ui.profile.player;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.ui.common.controller.LegacyRankingSearchListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import network.NetworkRequest;

/**
 * 
 * Search for players.
 * 
 * 
 */
public class PlayerLegacyRankingSearchListViewController extends LegacyRankingSearchListViewController {
    /**
     * The same list instance is kept for the lifetime of the controller and shared with the search
     * model, so filling it in place updates what the model holds.
     */
    private final List results = new ArrayList();

    @Override
    public String getTag() {
        return "PlayerRankingSearchListViewController";
    }

    @Override
    protected List createSections() {
        this.searchModel.setResults(this.results);
        return super.createSections();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        setTitleRes(R.string.search_player);
        setTrackingType("ObType_RANKINGS");
    }

    @Override
    protected int getSearchTitleResId() {
        return R.string.search_player;
    }

    @Override
    public boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected void onSearch(final String query) {
        // Clearing before the request starts removes the previous search's players while the new
        // one runs.
        this.results.clear();

        final BkSession session = getSession();

        executeRequest(new NetworkRequest() {
            private List foundPlayers;

            @Override
            public void execute() throws NetworkException {
                // Runs as the request's network step. The found players are held in this field
                // until onFinish copies them over.
                this.foundPlayers = session.searchPlayers(query);
            }

            @Override
            public void onFinish() {
                // The list is cleared again before copying, so it holds only this search's
                // players. A null result leaves it empty.
                PlayerLegacyRankingSearchListViewController.this.results.clear();
                if (this.foundPlayers != null) {
                    PlayerLegacyRankingSearchListViewController.this.results.addAll(this.foundPlayers);
                }
                // The rankings tracking type is marked seen after every search that finishes,
                // whether or not it found players.
                Controller.markSeen(PlayerLegacyRankingSearchListViewController.this.getContext(), "ObType_RANKINGS");
            }
        });
    }
}
