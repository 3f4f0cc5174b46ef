/*
 * Accumulates one artifact's bonus for a player and turns it into a per-habitat factor and display
 * text. addBonus folds each bonus into totalBonus using the session's bonus mode. computeBonus
 * then combines that total with the multiplier under the multiplier mode and divides the distance
 * from one by the player's habitat count. Both totals start at one, the neutral factor. The class
 * also carries the player artifacts, pattern and placement that callers set on it.
 */
package app.artifacts;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;

import app.modifier.HabitatModifier;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ArtifactState {
    private final int artifactId;
    private final int level;
    private final BkContext context;
    private final List artifacts = new ArrayList<>();
    private PatternArtifact pattern;
    private ArtifactPlacement placement;
    private BigDecimal totalBonus = BigDecimal.ONE;
    private BigDecimal multiplier = BigDecimal.ONE;

    public ArtifactState(BkContext context, int artifactId, int level) {
        this.context = context;
        this.artifactId = artifactId;
        this.level = level;
    }

    protected static BigDecimal scaleByCount(BigDecimal multiplier, int count) {
        BigDecimal countValue = BigDecimal.valueOf(count);
        // A zero or negative count returns the factor unchanged, which also avoids dividing by
        // zero.
        if (count <= 0) {
            return multiplier;
        }
        BigDecimal one = BigDecimal.ONE;
        // For factors at or below one the reduction shrinks as 1 - (1 - m) / count, so 0.60 over 4
        // habitats gives 1 - 0.10 = 0.90. The quotient keeps the scale of the dividend, so 0.4 / 3
        // rounds to 0.1.
        if (one.compareTo(multiplier) >= 0) {
            return one.subtract(multiplier)
                    .divide(countValue, RoundingMode.HALF_EVEN)
                    .subtract(one)
                    .negate();
        }
        // Factors above one shrink their gain the same way: 1.40 over 4 gives 1 + 0.10 = 1.10.
        return multiplier.subtract(one)
                .divide(countValue, RoundingMode.HALF_EVEN)
                .add(one);
    }

    protected static String formatBonus(BigDecimal multiplier) {
        // Values within 10 % of one are shown with up to three decimals.
        boolean decimalDisplay;
        BigDecimal displayValue;
        BigDecimal one = BigDecimal.ONE;
        // Below one the text is negative: 0.95 gives -5.00, shown as "-5 %" once trailing zeros
        // are stripped, and 0.8 gives "-20 %". Above one, 1.5 gives "50 %".
        if (one.compareTo(multiplier) == 1) {
            decimalDisplay = BigDecimal.valueOf(9L, 1).compareTo(multiplier) <= 0;
            displayValue = one.subtract(multiplier)
                    .multiply(BigDecimal.valueOf(100L))
                    .negate();
        } else {
            decimalDisplay = BigDecimal.valueOf(11L, 1).compareTo(multiplier) >= 0;
            displayValue = multiplier.subtract(one)
                    .multiply(BigDecimal.valueOf(100L));
        }
        String text = decimalDisplay
                ? displayValue.setScale(3, RoundingMode.HALF_EVEN)
                        .stripTrailingZeros()
                        .toPlainString()
                : String.valueOf(displayValue.setScale(0, RoundingMode.HALF_EVEN).intValue());
        return text + " %";
    }

    public static String artifactKey(int artifactId, int level) {
        return artifactId + "_" + level;
    }

    public void addBonus(BigDecimal bonus) {
        // Bonuses are folded in call order starting from one, and how they combine depends on the
        // session's bonusMode.
        totalBonus = HabitatModifier.combine(context.session.settings.artifactRules.bonusMode, totalBonus, bonus);
    }

    public void addArtifact(PlayerArtifact artifact) {
        artifacts.add(artifact);
    }

    public PatternArtifact getPattern() {
        return pattern;
    }

    public ArtifactPlacement getPlacement() {
        return placement;
    }

    public String getFormattedBonus() {
        return formatBonus(computeBonus());
    }

    public BigDecimal computeBonus() {
        BigDecimal weightedBonus = HabitatModifier.combine(
                context.session.settings.artifactRules.multiplierMode, totalBonus, multiplier);
        return scaleByCount(weightedBonus, context.session.player.getHabitats().size());
    }

    public List getArtifacts() {
        return artifacts;
    }

    public BigDecimal getMultiplier() {
        return multiplier;
    }

    public String getArtifactKey() {
        return artifactKey(artifactId, level);
    }

    public void setPattern(PatternArtifact pattern) {
        this.pattern = pattern;
    }

    public void setPlacement(ArtifactPlacement placement) {
        this.placement = placement;
    }

    public void setMultiplier(BigDecimal multiplier) {
        this.multiplier = multiplier;
    }
}
