/*
 * Profile screen for one alliance, picked by the "allianceId" argument. The view reads the
 * alliance from the session database, never from a request result. onResume starts a server load
 * only when the database has no entry or only a partial one. loadAlliance runs at most one request
 * at a time and rebuilds the sections when it finishes. createSections sets the title from the
 * alliance's name and lets AllianceMenuBuilder turn the alliance into the rows and actions.
 */
package com.dorrefen.bk.ui.alliance.profile;

import android.os.Bundle;

import app.alliance.AllianceMenuBuilder;
import app.alliance.AllianceProfileListener;
import app.alliance.AllianceProfileSection;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import network.NetworkRequest;

/**
 * The profile of any alliance: name, points, rank, members, description and the actions the
 * player may take on it (apply, accept an invitation, diplomacy, sharings, disband).
 */
public class AllianceProfileController extends ListViewController {

    /**
     * Read from the "allianceId" argument; it is the key for both the database lookup and the load
     * request.
     */
    private int allianceId;
    private PublicAlliance alliance;
    private AllianceMenuBuilder menuBuilder;
    private AllianceProfileListener profileListener;
    /**
     * True while a load request is in flight, so repeated resumes don't queue a second request.
     */
    private boolean loading;

    /** Shows the profile of the alliance with the given id. */
    public static void show(Controller controller, int allianceId) {
        Bundle args = new Bundle(1);
        args.putInt("allianceId", allianceId);
        controller.openController(AllianceProfileController.class, args);
    }

    /**
     * Both this and openAllianceProfile just call show, so all three open the same screen with the
     * same argument.
     */
    public static void showProfile(Controller controller, int allianceId) {
        show(controller, allianceId);
    }

    public static void openAllianceProfile(Controller controller, int allianceId) {
        show(controller, allianceId);
    }

    @Override
    public String getTag() {
        return "AllianceProfileController";
    }

    @Override
    public void readArguments() {
        this.allianceId = getArguments().getInt("allianceId");
    }

    @Override
    protected void createModels() {
        this.menuBuilder = new AllianceMenuBuilder();
        this.profileListener = new AllianceProfileListener(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        addTrackingType("ObType_ALLIANCE");
        addTrackingType("ObType_PLAYER");
        addTrackingType(getTag());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fully loaded alliance is shown straight from the database; the network is used only
        // for a missing or partial entry.
        PublicAlliance stored = getSession().database.getAlliance(this.allianceId);
        if (stored == null || !stored.isFullyLoaded()) {
            loadAlliance();
        }
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        // Fetched again on each rebuild, so the list follows the database's current entry; with no
        // entry the list is empty and the title is left as it is.
        this.alliance = getSession().database.getAlliance(this.allianceId);
        if (this.alliance == null) {
            return sections;
        }
        if (this.alliance.getName() != null) {
            // The title changes only when a name exists, and the name is passed through the
            // context's text filter first.
            setTitle(getContext().getTextFilter().filter(this.alliance.getName()));
        }
        this.menuBuilder.setAlliance(this.alliance);
        this.menuBuilder.buildMenuItems(getContext());
        sections.add(new AllianceProfileSection(this.menuBuilder, getSectionContext(), this.profileListener));
        return sections;
    }

    /** Loads the alliance's information from the server and shows it. */
    public void loadAlliance() {
        // A call made while a request is in flight is dropped, not queued.
        if (this.loading) {
            return;
        }
        this.loading = true;
        final BkSession session = getSession();
        executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                try {
                    session.loadAllianceInformation(AllianceProfileController.this.allianceId);
                } finally {
                    AllianceProfileController.this.loading = false;
                }
            }

            @Override
            public void onFinish() {
                reloadSections();
            }
        });
    }
}
