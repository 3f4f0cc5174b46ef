/*
 * Timed research order whose type id is the knowledgeId copied from a HabitatKnowledgeData frame
 * after the base fields load. That id is resolved against a KnowledgeList to read the knowledge's
 * buildSpeedupCost.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.KnowledgeList;

import model.Identifiable;
import app.pelnefen.HabitatKnowledgeData;

public class KnowledgeOrder extends TimedHabitatOrder implements Identifiable {

	private int knowledgeId;

	@Override
	public boolean isHalfway() {
		// True only if the factor is above 0.5 and more than half the duration remains; for
		// example, a 600 s order needs over 300000 ms left.
		return super.isHalfway() && getRemainingMillis() > getHalfDurationMillis();
	}

	@Override
	public int getTypeId() {
		return knowledgeId;
	}

	@Override
	public void loadFrom(Identifiable source) {
		super.loadFrom(source);
		if (source instanceof HabitatKnowledgeData) {
			final HabitatKnowledgeData target = (HabitatKnowledgeData) source;
			knowledgeId = target.knowledgeId;
		}
	}

	public boolean isStalled() {
		// Stalled when the factor is nonzero and at most 0.5, or when at most half the duration
		// remains; a factor of exactly 0 relies on the time test alone.
		return durationFactor != 0.0 && durationFactor <= 0.5 || getRemainingMillis() <= getHalfDurationMillis();
	}

	public int getSpeedupCost(KnowledgeList knowledgeList) {
		return computeSpeedupCost(knowledgeList);
	}

	public Knowledge getKnowledge(KnowledgeList knowledgeList) {
		return (Knowledge) knowledgeList.findByPrimaryKey(getTypeId());
	}

	public int computeSpeedupCost(KnowledgeList knowledgeList) {
		final BuildingType knowledge = getKnowledge(knowledgeList);
		// An id missing from the list costs 0 instead of throwing.
		return knowledge == null ? 0 : knowledge.buildSpeedupCost;
	}
}
