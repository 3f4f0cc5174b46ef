/*
 * Caches a multiplier for one artifact id, refreshes it from the session's artifact state and
 * applies it to integer values with rounding up. It starts at one, which leaves values unchanged
 * until updateFromSession runs.
 */
package app.artifacts;

import com.dorrefen.bk.model.BkSession;

import app.modifier.HabitatModifier;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class ArtifactMultiplier {
  private final int artifactId;
  private BigDecimal multiplier = BigDecimal.ONE;

  protected ArtifactMultiplier(int artifactId) {
    this.artifactId = artifactId;
  }

  public ArtifactMultiplier updateFromSession(BkSession session) {
    ArtifactState state =
        session.player.getArtifactStates().find(0, artifactId);
    if (state != null) {
      multiplier =
          HabitatModifier.combine(
              session.settings.artifactRules.bonusMode,
              BigDecimal.ONE,
              state.computeBonus());
    } else {
      multiplier = BigDecimal.ONE;
    }
    return this;
  }

  /**
   * CEILING rounds toward positive infinity: 1.15 × 10 = 11.5 gives 12, but -11.5 gives -11.
   */
  public int scaleCeil(int value) {
    return multiplier
            .multiply(BigDecimal.valueOf(value))
            .setScale(0, RoundingMode.CEILING)
            .intValue();
  }
}
