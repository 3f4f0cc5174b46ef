/*
 * Links a parsed record to the timed-order base class. load copies the timing fields only when the
 * record is Identifiable, getTypeId forwards to the subclass's getOrder, and isActive tests the
 * remaining time.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.engine.parsing.Parsable;

import java.io.Serializable;

import model.Identifiable;

/**
 * A timed order of a habitat read from a parsed server record; its type id is the id of what is
 * ordered, given by {@link #getOrder()}.
 */
public abstract class HabitatOrder extends TimedHabitatOrder implements Parsable, Serializable {

	/**
	 * Takes id, completion date and duration from the record; other sources leave the order as
	 * it is.
	 */
	public void load(Parsable p) {
		if (p instanceof Identifiable) {
			loadFrom((Identifiable) p);
		}
	}

	/** The id of what is ordered, e.g. the mission. */
	public abstract int getOrder();

	@Override
	public int getTypeId() {
		return getOrder();
	}

	/** True while the order has not completed yet. */
	public boolean isActive() {
		// Zero remaining milliseconds counts as completed.
		return getRemainingMillis() > 0;
	}
}
