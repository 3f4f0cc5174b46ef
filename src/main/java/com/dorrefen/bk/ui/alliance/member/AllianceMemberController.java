/*
 * Shows the members of an alliance ranked by points, for the alliance id passed through the
 * Bundle. findAlliance prefers the own player's alliance object when it is that alliance and fully
 * loaded, and otherwise uses the database copy. onLoad requests the full alliance information only
 * when that copy is missing or not fully loaded. createSections feeds the members into
 * AlliancePlayersDataSource and wraps it with AllianceMemberEventListener.
 */
package com.dorrefen.bk.ui.alliance.member;

import android.os.Bundle;

import app.alliance3.AllianceMemberEventListener;
import app.alliance3.AllianceMemberSection;
import app.alliance3.AlliancePlayersDataSource;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import network.NetworkRequest;

/**
 * The members of an alliance ranked by points; members of the own alliance with the right may
 * write them all a mass mail.
 */
public class AllianceMemberController extends ListViewController {

    private int allianceId;
    private AlliancePlayersDataSource playersDataSource;
    private AllianceMemberEventListener memberListener;
    /**
     * Set at the start of loadAlliance and reset in execute's finally block, which also runs when
     * the load throws.
     */
    private boolean loading;

    public static void open(Controller controller, PublicAlliance alliance) {
        Bundle args = new Bundle(1);
        args.putInt("allianceId", alliance.getId());
        controller.openController(AllianceMemberController.class, args);
    }

    /**
     * Does the same as open.
     */
    public static void showMembers(Controller controller, PublicAlliance alliance) {
        open(controller, alliance);
    }

    @Override
    public String getTag() {
        return "AllianceMemberController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.members;
    }

    @Override
    public void readArguments() {
        this.allianceId = getArguments().getInt("allianceId");
    }

    @Override
    protected void createModels() {
        this.playersDataSource = new AlliancePlayersDataSource();
        // Sorting by points is set once here and kept for every rebuild.
        this.playersDataSource.setSortByPoints(true);
        this.memberListener = new AllianceMemberEventListener(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        addTrackingType("ObType_ALLIANCE");
        addTrackingType("ObType_PLAYER");
        addTrackingType("ObType_EXTERNAL_PLAYER");
        PublicAlliance alliance = findAlliance();
        if (alliance == null || !alliance.isFullyLoaded()) {
            loadAlliance();
        }
    }

    private PublicAlliance findAlliance() {
        Player player = getSession().player;
        // All three conditions must hold. For example, the own alliance not yet fully loaded falls
        // through to the database, which may return another copy or null.
        if (player.hasAlliance() && player.getAlliance().getId() == this.allianceId
                && player.getAlliance().isFullyLoaded()) {
            return player.getAlliance();
        }
        return getSession().database.getAlliance(this.allianceId);
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        PublicAlliance alliance = findAlliance();
        // An unknown alliance gives no section; the load started in onLoad rebuilds once it
        // finishes.
        if (alliance == null) {
            return sections;
        }
        this.playersDataSource.setSelfRole(alliance.getId());
        // An alliance that is not fully loaded passes null as its members, so members are only
        // listed from a fully loaded alliance.
        this.playersDataSource.setPlayers(alliance.isFullyLoaded() ? alliance.getMembers() : null);
        this.playersDataSource.loadSections(getContext());
        sections.add(new AllianceMemberSection(this.playersDataSource, getSectionContext(), this.memberListener));
        return sections;
    }

    private void loadAlliance() {
        // Skips starting a second request while one is still executing.
        if (this.loading) {
            return;
        }
        this.loading = true;
        final BkSession session = getSession();
        executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                try {
                    session.loadAllianceInformation(AllianceMemberController.this.allianceId);
                } finally {
                    AllianceMemberController.this.loading = false;
                }
            }

            @Override
            public void onFinish() {
                reloadSections();
            }
        });
    }
}
