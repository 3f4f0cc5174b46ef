/*
 * Applies the modifiers in the list to base values of units and buildings. Each calculation starts
 * from a factor of 1.0 and folds in every matching modifier through ModifierCalculator.apply,
 * using the session's modifier calculation type. Three of the four calculations also fold in one
 * player artifact, using the artifact calculation type. Each then floors the base value times the
 * factor. All of them read global state from Session.current, so it must be set before any call.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.artifact.Artifact;
import com.dorrefen.bk.util.ModifierCalculator;
import com.dorrefen.bk.util.ModifierType;

import java.util.HashMap;

public class Modifiers extends ModelObjectList<Modifier> {
	public Modifiers() {
		super();
	}

	public Modifiers(int capacity) {
		super(capacity);
	}

	public void updateAll(BkContext context) {
		for (Modifier modifier : this) {
			modifier.setResourceIds(context);
		}
	}

	public int getBuildDuration(BkContext bkContext, Unit unit) {
		double factor = 1.0d;
		for (Modifier modifier : this) {
			// Only build speed modifiers whose targets contain "Unit" count. With a buildDuration
			// of 100 and a resulting factor of 0.75, the method returns floor(75.0) = 75.
			if (modifier.type.equals(ModifierType.MODIFIER_BUILDSPEED)) {
				if (modifier.targets.contains("Unit")) {
					factor = ModifierCalculator.apply(Session.current.defaultvalues.modifierCalculationType, factor, modifier.percentage);
				}
			}
		}
		return (int) Math.floor(unit.buildDuration * factor);
	}

	public int getMovementDuration(BkContext bkContext, Unit unit) {
		double unitMovementDruation = unit.secondsPerField;
		double factor = 1.0d;
		for (Modifier modifier : this) {
			if (modifier.type.equals(ModifierType.MODIFIER_MOVEMENT_SPEED)) {
				if (modifier.targets.contains("Unit")) {
					factor = ModifierCalculator.apply(Session.current.defaultvalues.modifierCalculationType, factor, modifier.percentage);
				}
			}
		}

		// consider artifact influence
		final Artifact movementArtifact = Session.current.playerArtifacts.findArtifact(ModifierType.MODIFIER_MOVEMENT_SPEED.value, 1);
		// The artifact is applied after all modifiers, starting from their combined factor;
		// without a matching artifact the factor stays as it is.
		if (null != movementArtifact) {
			double factor2 = ModifierCalculator.apply(Session.current.defaultvalues.artifactCalculationType, factor, movementArtifact.percentage);
			factor = factor2;
		}
		return (int) Math.floor(unitMovementDruation * factor);
	}

	public int getResourceProduction(final BkContext bkContext, final Building generatingBuilding, final GameResource producedResource) {
		// SparseIntArray.get returns 0 for a resource this building does not generate, so the
		// result is then 0 whatever the factor.
		double buildingProductionRate = generatingBuilding.generateResources.get(producedResource.primaryKey);
		double factor = 1.0d;
		for (Modifier modifier : this) {
			if (modifier.type.equals(ModifierType.MODIFIER_RESOURCE_PRODUCTION)) {
				if (modifier.targets.contains("Building")) {
					factor = ModifierCalculator.apply(Session.current.defaultvalues.modifierCalculationType, factor, modifier.percentage);
				}
			}
		}

		// consider artifact influence
		final Artifact artifact = Session.current.playerArtifacts.findArtifact(ModifierType.MODIFIER_RESOURCE_PRODUCTION.value, 2);
		if (null != artifact) {
			double factor2 = ModifierCalculator.apply(Session.current.defaultvalues.artifactCalculationType, factor, artifact.percentage);
			factor = factor2;
		}
		double effectiveProduction = buildingProductionRate * factor; // calculated production
		// Flooring before rounding cuts fractions instead of rounding them: a rate of 10 with a
		// factor of 1.25 yields floor(12.5) = 12, not 13.
		effectiveProduction = Math.floor(effectiveProduction);
		return (int) Math.round(effectiveProduction);// casted production
	}

	public BattleValues getBattleValues(BkContext bkContext, Unit unit) {
		// The unit's own BattleValues are only read. The result is a new object with the same unit
		// type and operation keys.
		BattleValues originalBattleValues = unit.battleValues;
		BattleValues battleValues = new BattleValues();

		for (String unitType : originalBattleValues.keySet()) {
			HashMap<String, Integer> battleValueMap = new HashMap<String, Integer>();
			for (String operation : originalBattleValues.get(unitType).keySet()) {
				Double factor = 1.0d;
				int originalValue = originalBattleValues.get(unitType).get(operation);
				ModifierType modifierTypeUnitType = null;
				ModifierType modifierTypeUnitClass = null;
				ModifierType modifierTypeUnit = null;
				// Any operation other than "offense" is treated as defense, and any unit type
				// other than Cavalry or Artillery is treated as infantry.
				if ("offense".equals(operation)) {
					modifierTypeUnit = ModifierType.MODIFIER_BATTLE_OFFENSE;
					modifierTypeUnitClass = ModifierType.UNIT_OFFENSE;
					if ("Cavalry".equals(unitType)) {
						modifierTypeUnitType = ModifierType.CAVALRY_OFFENSE;
					} else if ("Artillery".equals(unitType)) {
						modifierTypeUnitType = ModifierType.ARTILLERY_OFFENSE;
					} else {
						modifierTypeUnitType = ModifierType.INFANTRY_OFFENSE;
					}

					// Here the artifact is applied first, before the modifiers, unlike in
					// getMovementDuration and getResourceProduction.
					final Artifact artifact = Session.current.playerArtifacts.findArtifact(4, 1);
					if (null != artifact) {
						factor = ModifierCalculator.apply(Session.current.defaultvalues.artifactCalculationType, factor, artifact.percentage);
					}
				} else {
					modifierTypeUnit = ModifierType.MODIFIER_BATTLE_DEFENSE;
					modifierTypeUnitClass = ModifierType.UNIT_DEFENSE;
					if ("Cavalry".equals(unitType)) {
						modifierTypeUnitType = ModifierType.CAVALRY_DEFENSE;
					} else if ("Artillery".equals(unitType)) {
						modifierTypeUnitType = ModifierType.ARTILLERY_DEFENSE;
					} else {
						modifierTypeUnitType = ModifierType.INFANTRY_DEFENSE;
					}

					// consider Artifacts
					final Artifact artifact = Session.current.playerArtifacts.findArtifact(5, 1);
					if (null != artifact) {
						factor = ModifierCalculator.apply(Session.current.defaultvalues.artifactCalculationType, factor, artifact.percentage);
					}
				}
				for (Modifier modifier : this) {

					{
						// apply unit modifiers matching this unit type, the unit ability or the battle operation
						if ((modifier.type.equals(modifierTypeUnitType) // cavalry, artillery or infantry offense/defense
								|| modifier.type.equals(modifierTypeUnitClass) // unit_offense or unit_defense
						|| modifier.type.equals(modifierTypeUnit)) // battle offense or battle defense
								&& modifier.targets.contains("Unit")) {
							// A modifier with a null or empty corps applies to every unit;
							// otherwise its corps must equal the unit's corps.
							if (modifier.corps == null || modifier.corps.equals("") || modifier.corps.equals(unit.corps)) {
								factor = ModifierCalculator.apply(Session.current.defaultvalues.modifierCalculationType, factor, modifier.percentage);
							}
						}

					}

				}

				// For an original value of 50 and a factor of 1.2, this gives floor(50.1 * 1.2) =
				// floor(60.12) = 60.
				final int newValue = (int) Math.floor((0.1 + originalValue) * factor);
				battleValueMap.put(operation, newValue);
			}

			battleValues.put(unitType, battleValueMap);
		}
		return battleValues;
	}

	/** Entries are looked up by their primary key. */
	@Override
	public Modifier findByPrimaryKey(int primaryKey) {
		// A linear scan that returns the first entry whose primaryKey equals the argument, or null
		// if none does. Entries with a null primaryKey are skipped, which also keeps null from
		// being unboxed.
		for (Modifier modifier : this) {
			if (modifier.primaryKey != null && modifier.primaryKey == primaryKey) {
				return modifier;
			}
		}
		return null;
	}
}
