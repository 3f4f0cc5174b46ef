/*
 * Shows one alliance member who asked for help, with the help actions built by AllianceHelpMenu.
 * The member id arrives through the Bundle. loadPlayer asks AllianceHelpApi for the alliance's
 * needy members filtered to that id and keeps the first result. Each createSections call hands the
 * current player to the menu and rebuilds its items. updatePlayer and onHelpFailed are the two
 * ways a help outcome comes back: one shows the returned member, the other reloads it.
 */
package com.dorrefen.bk.ui.alliance.help.player;

import android.os.Bundle;

import alliance.help.AllianceHelpEventListener;
import alliance.help.AllianceHelpMenu;
import alliance.help.AllianceHelpSection;
import app.alliance2.AllianceHelpApi;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.AllianceHelpPlayer;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import network.NetworkRequest;

/**
 * One alliance member who asked for help: who it is and the free and premium help actions.
 */
public class AllianceHelpPlayerController extends ListViewController {

    private int playerId;
    /**
     * Null until loaded, and null again when the server's filtered list comes back empty; the menu
     * receives it either way.
     */
    private AllianceHelpPlayer player;
    private AllianceHelpMenu helpMenu;
    private AllianceHelpEventListener helpListener;

    public static void show(Controller controller, int playerId) {
        Bundle args = new Bundle(1);
        args.putInt("playerId", playerId);
        controller.openController(AllianceHelpPlayerController.class, args);
    }

    @Override
    public String getTag() {
        return "AllianceHelpPlayerController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.alliance_help;
    }

    @Override
    public void readArguments() {
        this.playerId = getArguments().getInt("playerId");
    }

    @Override
    protected void createModels() {
        this.helpMenu = new AllianceHelpMenu();
        this.helpListener = new AllianceHelpEventListener(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        loadPlayer();
    }

    @Override
    protected List createSections() {
        // The player is set before buildItems, so the items reflect the latest loaded or updated
        // member.
        this.helpMenu.setPlayer(this.player);
        this.helpMenu.buildItems(getContext());
        List sections = new ArrayList(1);
        sections.add(new AllianceHelpSection(this.helpMenu, getSectionContext(), this.helpListener, this));
        return sections;
    }

    /** Shows the member as the server returned it after helping. */
    public void updatePlayer(AllianceHelpPlayer player) {
        // A null result keeps the member shown so far, but the sections are rebuilt in either
        // case.
        if (player != null) {
            this.player = player;
        }
        reloadSections();
    }

    /** Helping failed (called while the request runs): the member is loaded again. */
    public void onHelpFailed() {
        // loadPlayer is posted through runOnUiThread rather than called directly, so the new
        // request starts from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadPlayer();
            }
        });
    }

    private void loadPlayer() {
        final BkSession session = getSession();
        if (!session.player.hasAlliance()) {
            return;
        }
        final int allianceId = session.player.getAlliance().getId();
        executeRequest(new NetworkRequest() {
            private Players<AllianceHelpPlayer> loaded;

            @Override
            public void execute() throws NetworkException {
                this.loaded = new AllianceHelpApi(session).getNeedyMembers(allianceId, AllianceHelpPlayerController.this.playerId);
            }

            @Override
            public void onFinish() {
                // Only the first entry counts; a null or empty list sets the player to null.
                AllianceHelpPlayerController.this.player = this.loaded != null && !this.loaded.isEmpty() ? this.loaded.get(0) : null;
                reloadSections();
            }
        });
    }
}
