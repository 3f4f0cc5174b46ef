/*
 * Holds the player's artifacts parsed from JSON, links each to its game Artifact definition by id
 * and derives MagicEffects from them. Call update first, then init. Linking must come before
 * calculateMagicEffect, which reads pa.artifact. For each artifact summary in the context, the
 * calculation combines the artifacts whose slot matches a grid cell. It then looks up a pattern
 * whose key equals the sum of the occupied slot values and caches the effect under "type_target".
 */
package com.dorrefen.bk.model;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.ArtifactController;
import com.dorrefen.bk.model.game.artifact.Artifact;
import com.dorrefen.bk.model.game.artifact.ArtifactPattern;
import com.dorrefen.bk.model.game.artifact.ArtifactSummary;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@SuppressWarnings("serial")
public class PlayerArtifacts extends Vector<PlayerArtifact> {

    /**
     * Cache that calculateMagicEffect rebuilds, keyed by MagicEffect.getUniqueIdentifier.
     */
    private final Map<String, MagicEffect> magicEffects = new HashMap<String, MagicEffect>();

    public void update(JsonReader reader, Gson gson) throws IOException {
        // Replaces the whole list. The magic effects are not recalculated until init runs.
        clear();
        reader.beginArray();
        while (reader.hasNext()) {
            PlayerArtifact pArtifact = gson.fromJson(reader, PlayerArtifact.class);
            super.add(pArtifact);
        }
        reader.endArray();
    }

    public void init(BkContext context) {
        //LINK Artifacts to PlayerArtifacts
        for (PlayerArtifact pA : this) {
            // A linear scan of the game artifacts. It stops at the first one whose primaryKey
            // equals artifactID.
            for (Artifact artifact : Session.current.model.artifacts) {
                if (artifact.primaryKey.intValue() == pA.artifactID.intValue()) {
                    pA.artifact = artifact;
                    break;
                }

            }
        }
        calculateMagicEffect(context);
    }

    /**
     * type is a pair {type, target}. For example, {3, -1} returns every type-3 artifact whatever
     * its target. Synchronized on the same lock the Vector itself uses.
     */
    public synchronized List<PlayerArtifact> filterByType(Integer[] type) {
        ArrayList<PlayerArtifact> reA = new ArrayList<PlayerArtifact>();
        for (PlayerArtifact playerArtifact : this) {
            if (type[0].intValue() == playerArtifact.artifact.type.intValue()) {
                // a target of -1 matches every target
                if ((type[1].intValue() == -1) || (type[1].intValue() == playerArtifact.artifact.target.intValue())) {
                    reA.add(playerArtifact);
                }
            }
        }
        return reA;
    }

    /**
     * Returns the first artifact whose slot equals the given value, or null.
     */
    public PlayerArtifact getByPositionBit(int bit) {
        for (PlayerArtifact pa : this) {
            if (pa.getSlot() == bit) {
                return pa;
            }
        }
        return null;

    }

    public void calculateMagicEffect(BkContext context) {
        magicEffects.clear();

        for (ArtifactSummary aS : context.artifactSummaryMap.values()) {

            MagicEffect me = new MagicEffect(context, aS.type, aS.target);
            me.setArtifactSummary(aS);

            // Sums the slot values of matching cells. For example, artifacts in cells with slot
            // values 1 and 4 give 5, which is then matched against pattern keys.
            int patternBit = 0;

            // The third element of each cell is the slot value compared with an artifact's slot.
            for (int[] cell : ArtifactController.cellIds) {

                for (PlayerArtifact pa : this) {
                    if ((pa.getSlot() == cell[2]) && (aS.type == pa.artifact.type.intValue()) && (aS.target == pa.artifact.target.intValue())) {
                        me.addPercent(pa.artifact.percentage);
                        me.addPlayerArtifact(pa);
                        patternBit += cell[2];
                    }
                }
            }

            // Stays 1 when no pattern key equals patternBit.
            double specialPercent = 1;
            //Check for a pattern
            if (patternBit > 0) {
                for (ArtifactPattern aPattern : Session.current.model.artifactPatterns) {
                    if (aPattern.primaryKey.intValue() == patternBit) {
                        specialPercent = aPattern.percentage;
                        me.setPattern(aPattern);
                        break;
                    }
                }
            }
            me.setSpecialPatternPercent(specialPercent);

            // Only the first summary with a given type and target is kept.
            if (me.getPercent() != 0) {
                if (!magicEffects.containsKey(me.getUniqueIdentifier())) {
                    magicEffects.put(me.getUniqueIdentifier(), me);
                }
            }

        }
    }


    public List<MagicEffect> getMagicEffects() {
        // Returns a copy, in HashMap order, so callers cannot change the cache.
        return new ArrayList<MagicEffect>(magicEffects.values());
    }

    public MagicEffect getMagicEffectByIdentifier(int type, int target) {
        // Returns null when no effect exists for that type and target.
        return magicEffects.get(MagicEffect.getUniqueIdentifier(type, target));
    }

    /** The first artifact of the type on the target (see {@link #filterByType(Integer[])}), or null. */
    public Artifact findArtifact(int type, int target) {
        List<PlayerArtifact> found = filterByType(new Integer[] {type, target});
        // Takes the first match in list order, or returns null when none match.
        return found.isEmpty() ? null : found.get(0).artifact;
    }

}
