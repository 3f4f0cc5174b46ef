/*
 * Lists the own alliance's diplomatic relations in one section, or, with action
 * ACTION_SHARE_RESERVATIONS, lets the player tick alliances to share reservations with.
 * readArguments sets the mode and excluded ids before createModels hands them to
 * AllianceDiplomacyItemProvider. In share mode a submit button sends the selected ids through
 * BkSession.requestSharing and closes the screen when the request finishes. Without an alliance no
 * section is built.
 */
package com.dorrefen.bk.ui.alliance.diplomacy;

import android.os.Bundle;
import android.view.View;

import bk.alliance.diplomacy.AllianceDiplomacyEventListener;
import bk.alliance.diplomacy.AllianceDiplomacyItemProvider;
import bk.alliance.diplomacy.AllianceDiplomacySection;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import network.NetworkRequest;

/**
 * The diplomatic relations of the own alliance grouped by kind. With action 1 it picks the
 * alliances to share the castle reservations with instead.
 */
public class AllianceDiplomacyController extends ListViewController {

    /** Picks alliances to ask for sharing the reservations. */
    public static final int ACTION_SHARE_RESERVATIONS = 1;

    private int action;
    /**
     * Read from the arguments; null when the caller passes no "excludedAllianceIds".
     */
    private Set excludedIds;
    /**
     * The ids the player ticked, read in requestSharing.
     */
    private final Set selectedAllianceIds = new HashSet();
    private AllianceDiplomacyItemProvider diplomacyProvider;
    private AllianceDiplomacyEventListener diplomacyListener;

    @Override
    public String getTag() {
        return "AllianceDiplomacyController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.diplomacy;
    }

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        // Missing arguments give 0, the plain relations view; 1 switches to picking alliances.
        this.action = args.getInt("action", 0);
        this.excludedIds = (Set) args.getSerializable("excludedAllianceIds");
    }

    @Override
    protected void createModels() {
        this.diplomacyProvider = new AllianceDiplomacyItemProvider();
        this.diplomacyProvider.setSectionMode(this.action);
        this.diplomacyProvider.setExcludedIds(this.excludedIds);
        // Receives the controller's own selection set, the one requestSharing later reads.
        this.diplomacyProvider.setAlliances(this.selectedAllianceIds);
        this.diplomacyListener = new AllianceDiplomacyEventListener(this);
    }

    @Override
    public void setupButtons() {
        // Only picking mode gets a submit button; the relations view has none.
        if (this.action == ACTION_SHARE_RESERVATIONS) {
            setRightButton(R.drawable.button_submit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestSharing();
                }
            });
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Alliance and player changes are tracked alongside what the base class loads.
        addTrackingType("ObType_ALLIANCE");
        addTrackingType("ObType_PLAYER");
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        // A player without an alliance gets an empty list rather than a failed load.
        if (!getSession().player.hasAlliance()) {
            return sections;
        }
        this.diplomacyProvider.loadDiplomacyItems(getContext());
        sections.add(new AllianceDiplomacySection(this.diplomacyProvider, getSectionContext(), this.diplomacyListener));
        return sections;
    }

    /** Asks the checked alliances to share reservations and closes the screen. */
    private void requestSharing() {
        // Nothing ticked: the screen just closes and no request is sent.
        if (this.selectedAllianceIds.isEmpty()) {
            popController();
            return;
        }
        // A copy, so ticks changed after the tap do not alter the ids sent.
        final Set ids = new HashSet(this.selectedAllianceIds);
        final BkSession session = getSession();
        executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                // May throw NetworkException, which goes to executeRequest's handling rather than
                // being caught here.
                session.requestSharing(ids);
            }

            @Override
            public void onFinish() {
                // The screen closes once the request finishes.
                popController();
            }
        });
    }
}
