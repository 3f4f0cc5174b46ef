/*
 * Set of habitat ids flagged as under attack. Ids enter through the collection constructor, merge
 * or addHabitat, and isUnderAttack tests membership by id.
 */
package com.dorrefen.bk.model.habitat;

import java.util.Collection;
import java.util.HashSet;

import app.util.AppLogger;

public class HabitatUnderAttackSet {
	private final HashSet<Integer> habitatIds = new HashSet<>();

	public HabitatUnderAttackSet() {
	}

	public HabitatUnderAttackSet(Collection habitatIds) {
		this.habitatIds.addAll(habitatIds);
	}

	public void merge(HabitatUnderAttackSet habitatUnderAttackSet) {
		habitatIds.addAll(habitatUnderAttackSet.habitatIds);
	}

	public void addHabitat(PublicHabitat publicHabitat) {
		// An invalid habitat is not added; a warning is logged with a new exception for its stack
		// trace, and nothing is thrown.
		if (publicHabitat.isValid()) {
			habitatIds.add(publicHabitat.getId());
		} else {
			final String message = "Tried adding invalid publicHabitat: " + publicHabitat.toString();
			AppLogger.logWarning("HabitatUnderAttackSet", message,
				new IllegalStateException(message));
		}
	}

	public boolean isUnderAttack(int id) {
		return habitatIds.contains(id);
	}
}
