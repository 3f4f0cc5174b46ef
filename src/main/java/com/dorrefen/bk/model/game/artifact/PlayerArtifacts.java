/*
 * Holds the player's artifacts as a list and keeps a map of per-kind states derived from them.
 * updateStates rebuilds that map from scratch from the placed artifacts. It has to run again after
 * artifacts are loaded or moved; until then getStates and find return the previous result. Lookups
 * by slot and by effect type read the list directly.
 */
package com.dorrefen.bk.model.game.artifact;

import com.dorrefen.bk.BkContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import app.artifacts.ArtifactEffect;
import app.artifacts.ArtifactPlacement;
import app.artifacts.ArtifactState;

/**
 * The artifacts the player owns, and their combined bonus per artifact kind.
 */
public class PlayerArtifacts extends ArrayList<PlayerArtifact> {

    /** Artifact states by artifact kind and level. */
    public static class States extends LinkedHashMap<String, ArtifactState> {

        /** The state of the artifact kind at the level; level 0 finds any level. */
        public ArtifactState find(int level, int artifactId) {
            // A non-zero level looks up the exact key that artifactKey builds.
            if (level != 0) {
                return get(ArtifactState.artifactKey(artifactId, level));
            }
            // Level 0 takes the first entry, in insertion order, whose key starts with the id and
            // an underscore. The underscore keeps id 1 from matching keys that start with "11_".
            String prefix = artifactId + "_";
            for (java.util.Map.Entry<String, ArtifactState> entry : entrySet()) {
                if (entry.getKey().startsWith(prefix)) {
                    return entry.getValue();
                }
            }
            return null;
        }
    }

    private final States states = new States();

    public States getStateMap() {
        return states;
    }

    public Collection<ArtifactState> getStates() {
        return states.values();
    }

    public Collection<ArtifactState> getArtifactStates() {
        return states.values();
    }

    /** Groups the artifacts placed on the base by kind and sums their bonuses. */
    public void updateStates(BkContext context) {
        // Cleared first so artifacts removed from the list, or taken off their slot, stop
        // counting.
        states.clear();
        for (PlayerArtifact artifact : this) {
            ArtifactEffect effect = artifact.getEffect();
            // Unplaced artifacts (slot 0) and those whose effect did not resolve add nothing.
            if (effect == null || artifact.getSlot() == 0) {
                continue;
            }
            // All artifacts of one effect type share one state at level 1. Two placed artifacts of
            // the same type with percentages 5 and 10 give one state with both bonuses added.
            String key = ArtifactState.artifactKey(effect.type, 1);
            ArtifactState state = states.get(key);
            if (state == null) {
                state = new ArtifactState(context, effect.type, 1);
                // The placement is looked up once, from the type and target of the first artifact
                // of that type. Later artifacts of the type do not change it.
                state.setPlacement((ArtifactPlacement) context.artifactPlacements.get(ArtifactEffect.pairKey(new int[] { effect.type, effect.target })));
                states.put(key, state);
            }
            state.addArtifact(artifact);
            state.addBonus(effect.percentage);
        }
    }

    public void initialize(BkContext context) {
        updateStates(context);
    }

    public PlayerArtifact getBySlot(int slot) {
        for (PlayerArtifact artifact : this) {
            // Slot 0 means unplaced, so it never matches.
            if (slot != 0 && artifact.getSlot() == slot) {
                return artifact;
            }
        }
        return null;
    }

    public PlayerArtifact getArtifact(int slot) {
        return getBySlot(slot);
    }

    /** Artifacts whose effect has the type and target of the pair; a target of -1 matches any. */
    public List<PlayerArtifact> getByEffectType(int[] pair) {
        List<PlayerArtifact> result = new ArrayList<>();
        for (PlayerArtifact artifact : this) {
            ArtifactEffect effect = artifact.getEffect();
            // pair needs at least two elements: the type, then a target or -1.
            if (effect != null && effect.type == pair[0] && (pair[1] == -1 || effect.target == pair[1])) {
                result.add(artifact);
            }
        }
        return result;
    }
}
