/*
 * Shows the player point ranking through the BranoVexController base, which asks this class for
 * the rank to center on, for a slice of entries and for the rank of each entry. open packs the
 * player's id, rank and points into the arguments, and readArguments unpacks them with defaults.
 * Each rebuild gives the ranking entries held by the base to one section, together with a note on
 * minimum points. A tapped row opens that player's profile.
 */
package com.dorrefen.bk.ui.profile.rank;

import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.common.controller.BranoVexController;
import com.dorrefen.bk.ui.profile.player.PlayerLegacyRankingSearchListViewController;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import app.pelnefen.AllianceRankingEntry;
import app.player.PlayerRankingsCellRenderer;
import app.player.PlayerRankingsSection;
import branovex.LegacyRankingEventListener;
import sectionlist.SectionItem;

/**
 * The player ranking by points, opened around the rank of a player who is shown in red.
 */
public class PlayerBranoVexController extends BranoVexController {

    private static final String ARG_PLAYER_ID = "playerId";
    private static final String ARG_RANK = "rank";
    private static final String ARG_POINTS = "points";

    private int playerId;
    private int rank;
    private int points;
    private PlayerRankingsSection rankingsSection;
    private LegacyRankingEventListener listener;

    public static void open(Controller parent, PublicPlayer player) {
        Bundle args = new Bundle(3);
        args.putInt(ARG_PLAYER_ID, player.getId());
        args.putInt(ARG_RANK, player.getRank());
        args.putInt(ARG_POINTS, player.getPoints());
        parent.showController(PlayerBranoVexController.class, args);
    }

    @Override
    public String getControllerName() {
        return "PlayerBranoVexController";
    }

    @Override
    public void readArguments() {
        // Missing arguments fall back to player id -1, rank 1 and 0 points, so a bare open centers
        // on the top of the ranking.
        playerId = getArguments().getInt(ARG_PLAYER_ID, -1);
        rank = getArguments().getInt(ARG_RANK, 1);
        points = getArguments().getInt(ARG_POINTS, 0);
    }

    @Override
    protected void initDataSources() {
        rankingsSection = new PlayerRankingsSection();
        listener = new LegacyRankingEventListener(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.ranking;
    }

    @Override
    public void setupButtons() {
        setRightButton(android.R.drawable.ic_menu_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showController(PlayerLegacyRankingSearchListViewController.class, null);
            }
        });
    }

    /** The session whose player is shown in green. */
    public BkSession getOwnerInfo() {
        return getSession();
    }

    @Override
    protected int getCenterRank() {
        return rank;
    }

    @Override
    protected List loadRanking(BkSession session, int start, int end) throws NetworkException {
        // The session loads ranks from start to end; the base class chooses the range.
        return session.loadPlayerRanking(start, end);
    }

    @Override
    protected int rankOf(Object entry) {
        // Every entry of this ranking is read as an AllianceRankingEntry, both here and in
        // onRankingSelected.
        return ((AllianceRankingEntry) entry).rank;
    }

    @Override
    public void onRankingSelected(SectionItem item) {
        AllianceRankingEntry entry = (AllianceRankingEntry) item.getPayload();
        // Rows without an entry payload do nothing.
        if (entry != null) {
            PlayerProfileController.show(this, entry.playerId);
        }
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        BkSession session = getSession();
        PublicPlayer player = session.database.getPlayer(playerId);
        // The database may not hold the own player; in that case the session's player is used when
        // the ids match.
        if (player == null && session.player.getId() == playerId) {
            player = session.player;
        }
        rankingsSection.setRankings(rankings);
        // The minimum points note shows only for a known player below the world minimum. For
        // example, 40 points against a minimum of 100 shows it, while 100 against 100 does not.
        rankingsSection.setMinimumPointsInfo(player != null && points < session.settings.minimumPoints, player);
        rankingsSection.populateItems(getContext());
        sections.add(new PlayerRankingsCellRenderer(rankingsSection, getActivity(), playerId, this, listener));
        return sections;
    }
}
