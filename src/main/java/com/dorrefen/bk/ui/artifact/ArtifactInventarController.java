/*
 * Lets the player place an artifact into one slot of the artifact base, or clear it, for a slot
 * number passed as an argument. The placement is encoded as a pattern string over all grid cells.
 * The pattern at opening is kept, and on close the current pattern is sent to the server only if
 * it differs. placeArtifact changes the slot numbers on the player's artifacts locally and then
 * closes, so the request always follows a local change.
 */
package com.dorrefen.bk.ui.artifact;

import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import app.artifact.ArtifactInventoryEventListener;
import app.artifact.ArtifactInventorySectionRenderer;
import app.artifact.ArtifactSelectedSectionBuilder;
import app.ui.section.ArtifactCell;
import network.NetworkRequest;

/**
 * The inventory for one slot of the artifact base: the artifact in the slot and the unplaced
 * artifacts by effect. Placing or clearing changes the slots; closing sends the new placement.
 */
public class ArtifactInventarController extends ListViewController {

    private static final String ARG_SLOT = "slot";

    private int slot;
    /**
     * The last pattern known to the server side: the one at opening, then the one last sent. close
     * compares against it to skip requests when nothing changed.
     */
    private String sentPattern;
    private ArtifactSelectedSectionBuilder builder;
    private ArtifactInventoryEventListener listener;

    public static void showInventory(Controller parent, PlayerArtifacts artifacts, int slot) {
        Bundle args = new Bundle(1);
        args.putInt(ARG_SLOT, slot);
        parent.showController(ArtifactInventarController.class, args);
    }

    @Override
    public String getControllerName() {
        return "ArtifactInventarController";
    }

    @Override
    public void readArguments() {
        slot = getArguments().getInt(ARG_SLOT);
        setObserverType(Controller.OBSERVER_TYPE.PLAYER.key());
    }

    @Override
    protected void initDataSources() {
        builder = new ArtifactSelectedSectionBuilder();
        listener = new ArtifactInventoryEventListener(this);
        // Captured when the data sources are set up, before any placement can change the slots.
        sentPattern = buildPattern(getArtifacts());
    }

    @Override
    protected int getTitleResId() {
        return R.string.artifacts;
    }

    private PlayerArtifacts getArtifacts() {
        return getSession().player.getArtifacts();
    }

    /** The placement as the server takes it: per grid cell the artifact there, 0 when empty. */
    static String buildPattern(PlayerArtifacts artifacts) {
        // For example, with three grid cells where only the second holds an artifact with pattern
        // id 12, the result is "(0,12,0)". Column 2 of each cell entry is the slot number looked
        // up.
        StringBuilder pattern = new StringBuilder("(");
        for (int i = 0; i < ArtifactCell.artifactCells.length; i++) {
            PlayerArtifact artifact = artifacts.getBySlot(ArtifactCell.artifactCells[i][2]);
            if (i > 0) {
                pattern.append(',');
            }
            pattern.append(artifact != null ? artifact.getPatternId() : "0");
        }
        return pattern.append(')').toString();
    }

    /** Puts the artifact into this slot in place of the one there. */
    public void placeArtifact(PlayerArtifact artifact) {
        PlayerArtifacts artifacts = getArtifacts();
        // The artifact already in the slot is moved to slot 0 first, so two artifacts never share
        // the slot.
        PlayerArtifact current = artifacts.getBySlot(slot);
        if (current != null) {
            current.setSlot(0);
        }
        artifact.setSlot(slot);
        // Placing ends the screen, and close then sends the changed pattern.
        close();
    }

    /** Sends a changed placement to the server and leaves the inventory. */
    @Override
    public void close() {
        final String pattern = buildPattern(getArtifacts());
        // Unchanged placements send nothing. sentPattern is updated before the request runs, so a
        // second close does not send it again.
        if (!pattern.equals(sentPattern)) {
            sentPattern = pattern;
            final BkSession session = getSession();
            runRequest(new NetworkRequest() {
                @Override
                public void execute() throws NetworkException {
                    session.setArtifactPattern(pattern);
                }

                @Override
                public void onStart() {
                    // Player observers are notified when the request starts, so other screens
                    // redraw the local placement right away.
                    Controller.notifyObservers(getContext(), Controller.OBSERVER_TYPE.PLAYER.key());
                }
            });
        }
        // The screen is popped whether or not a request was started.
        popController();
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        builder.setSlot(slot);
        builder.setArtifacts(getArtifacts());
        builder.buildSections(getContext());
        sections.add(new ArtifactInventorySectionRenderer(builder, getActivity(), listener, this));
        return sections;
    }
}
