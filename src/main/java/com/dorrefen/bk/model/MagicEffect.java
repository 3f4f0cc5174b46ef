/*
 * Collects the combined modifier of the artifacts that share one type and target. addPercent folds
 * each artifact's percentage using the session's artifact operator, and the pattern bonus is set
 * separately. getPercent merges the two with the pattern operator and spreads the deviation from 1
 * over the player's habitat count. Effects are identified by a "type_target" string.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.artifact.ArtifactPattern;
import com.dorrefen.bk.model.game.artifact.ArtifactSummary;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.ArrayList;
import java.util.List;

public class MagicEffect {

    public final static String TAG = MagicEffect.class.toString();
    private final BkContext context;
    private final int type;
    private final int target;
    private ArtifactSummary artifactSummary;
    private ArtifactPattern pattern;
    /**
     * 1.0 is the neutral starting value for folding in artifact percentages.
     */
    private double percent = 1.0;
    /**
     * Stays 1.0 until a matching pattern sets a bonus.
     */
    private double specialPercent = 1.0;

    /**
     * The artifacts that contributed to this effect. getPlayerArtifacts returns this list itself,
     * not a copy.
     */
    private final List<PlayerArtifact> playerArtifacts = new ArrayList<PlayerArtifact>();

    public MagicEffect(BkContext context, int type, int target) {
        this.context = context;
        this.type = type;
        this.target = target;
    }

    public void setArtifactSummary(ArtifactSummary artifactSummary) {
        this.artifactSummary = artifactSummary;
    }

    public ArtifactSummary getArtifactSummary() {
        return artifactSummary;
    }

    public void addPlayerArtifact(PlayerArtifact pA) {
        playerArtifacts.add(pA);
    }

    public List<PlayerArtifact> getPlayerArtifacts() {
        return playerArtifacts;
    }

    public ArtifactPattern getPattern() {
        return pattern;
    }

    public void setPattern(ArtifactPattern pattern) {
        this.pattern = pattern;
    }

    public void addPercent(double pPercent) {
        this.percent = HabitatUtils.calculateModifier(Session.current.defaultvalues.battleSystemValues.artifactOperator, this.percent, pPercent);
    }

    public void setSpecialPatternPercent(double specialPercent) {
        this.specialPercent = specialPercent;
    }

    public String getUniqueIdentifier() {
        return MagicEffect.getUniqueIdentifier(type, target);
    }

    /**
     * Static so a caller can look an effect up without an instance. For example, type 3 and target
     * 7 give "3_7".
     */
    public static String getUniqueIdentifier(int type, int target) {
        return String.valueOf(type) + "_" + target;
    }

    public double getPercent() {
        // Example: a combined 0.8 over 4 habitats gives 1 - 0.2/4 = 0.95, and 1.2 gives 1 + 0.2/4
        // = 1.05. Both branches compute 1 + (reval - 1) / habitatCount.
        double reval = HabitatUtils.calculateModifier(Session.current.defaultvalues.battleSystemValues.patternOperator, percent, specialPercent);
        // Spread the modifier's deviation from 1 over all habitats of the player
        if (reval < 1.0)
            reval = (((1 - reval) / (1.0 * Session.current.habitats.size())) - 1) * -1;
        else
            reval = 1 + ((reval - 1) / (1.0 * Session.current.habitats.size()));
        return reval;
    }

    /**
     * Converts the effect to a whole signed percent, e.g. 0.95 gives "-5 %" and 1.05 gives "5 %".
     * The magnitude is rounded before the sign is applied.
     */
    public String getPercentageForGui() {
        double ret = getPercent();
        String r;
        if (ret < 1.0) {
            // Math.round returns a long. The cast to int then drops the fraction, so 0.954 gives
            // round(4.6) = 5 and "-5 %".
            ret = Math.round((1.0 - ret) * 100.0);
            r = String.valueOf((int) -ret) + " %";
        } else {
            ret = Math.round((ret - 1.0) * 100.0);
            r = String.valueOf((int) ret) + " %";
        }
        return r;
    }

    public double getSpecialPercent() {
        return specialPercent;
    }

}
