/*
 * Lists the player's artifact base. The section builder and the event listener are created once.
 * Each rebuild hands both of them the player's current artifacts, builds the sections and wraps
 * them in one renderer.
 */
package com.dorrefen.bk.ui.artifact;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.artifact.ArtifactBaseSectionBuilder;
import app.artifact.ArtifactEventListener;
import app.artifact.ArtifactSectionRenderer;

/**
 * The artifact base: the grid of slots, the active bonuses, the placed artifacts and the active
 * patterns; a tap on a slot opens the inventory for it.
 */
public class ArtifactController extends ListViewController {

    private ArtifactBaseSectionBuilder builder;
    private ArtifactEventListener listener;

    public static void open(Controller parent) {
        // open and show both open the screen with no arguments, through showController.
        parent.showController(ArtifactController.class, null);
    }

    public static void show(Controller parent) {
        open(parent);
    }

    @Override
    public String getControllerName() {
        return "ArtifactController";
    }

    @Override
    public void readArguments() {
        // There are no arguments to read. The screen is registered for the player observer type
        // instead.
        setObserverType(Controller.OBSERVER_TYPE.PLAYER.key());
    }

    @Override
    protected void initDataSources() {
        builder = new ArtifactBaseSectionBuilder();
        listener = new ArtifactEventListener(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.artifacts;
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        PlayerArtifacts artifacts = getSession().player.getArtifacts();
        // The builder and the listener get the same artifacts object, so a tap acts on the data
        // that was drawn.
        builder.setArtifacts(artifacts);
        listener.setArtifacts(artifacts);
        builder.buildSections(getContext());
        sections.add(new ArtifactSectionRenderer(builder, getActivity(), listener, this));
        return sections;
    }
}
