/*
 * Shows the details of one artifact effect, reached either from a held artifact or from an effect
 * id alone. An artifact cannot be put into the Bundle, so showDetail parks it in a static field
 * that readArguments picks up and then clears. An effect id in the arguments instead looks the
 * effect up in the game model's artifact list, and no artifact is set. createSections feeds the
 * artifact (possibly null) and the effect to the builder and shows nothing when no effect was
 * found.
 */
package com.dorrefen.bk.ui.artifact;

import android.os.Bundle;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.artifact.ArtifactDetailSectionBuilder;
import app.artifact.ArtifactDetailSectionRenderer;
import app.artifacts.ArtifactEffect;

/**
 * One artifact effect: the artifact (with its remaining time) or the effect alone, its
 * description and what it modifies.
 */
public class ArtifactDetailController extends ListViewController {

    private static final String ARG_EFFECT_ID = "effectId";

    /** The artifact handed over by the last {@link #showDetail}. */
    private static PlayerArtifact pendingArtifact;

    private PlayerArtifact artifact;
    private ArtifactEffect effect;
    private ArtifactDetailSectionBuilder builder;

    public static void showDetail(Controller parent, PlayerArtifact artifact) {
        pendingArtifact = artifact;
        parent.showController(ArtifactDetailController.class, new Bundle(0));
    }

    public static void openArtifactDetail(Controller parent, int effectId) {
        Bundle args = new Bundle(1);
        args.putInt(ARG_EFFECT_ID, effectId);
        parent.showController(ArtifactDetailController.class, args);
    }

    @Override
    public String getControllerName() {
        return "ArtifactDetailController";
    }

    @Override
    public void readArguments() {
        // An effect id takes precedence. On that path the artifact field stays null, so the
        // builder gets only the effect.
        if (getArguments().containsKey(ARG_EFFECT_ID)) {
            effect = (ArtifactEffect) getSession().gameModel.artifactList.findById(getArguments().getInt(ARG_EFFECT_ID));
        } else {
            artifact = pendingArtifact;
            effect = artifact == null ? null : artifact.getEffect();
        }
        // Cleared in both branches, so a later screen opened by id cannot pick up a stale
        // artifact.
        pendingArtifact = null;
    }

    @Override
    protected void initDataSources() {
        builder = new ArtifactDetailSectionBuilder();
    }

    @Override
    public void onViewCreated() {
        // The title is set only when an effect was found, otherwise the default stays.
        if (effect != null) {
            setTitle(effect.getName(getContext()));
        }
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        // An unknown effect id or a missing artifact leaves the screen empty.
        if (effect == null) {
            return sections;
        }
        builder.setArtifact(artifact);
        builder.setType(effect);
        builder.buildSections(getContext());
        // The renderer gets a null listener, so this screen handles no taps of its own.
        sections.add(new ArtifactDetailSectionRenderer(builder, getActivity(), null, this));
        return sections;
    }
}
