package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.game.BuildingList;

import model.Identifiable;
import app.pelnefen.BuildingTarget;
import app.modifier.Building;

/**
 * A building queue order whose type id is the building's primary key.
 */
public class BuildingQueueEntry extends TimedHabitatOrder implements Identifiable {

	private int buildingId;

	@Override
	public boolean isHalfway() {
		return super.isHalfway() && getRemainingMillis() > getHalfDurationMillis();
	}

	@Override
	public int getTypeId() {
		return buildingId;
	}

	@Override
	public void loadFrom(Identifiable source) {
		super.loadFrom(source);
		if (source instanceof BuildingTarget) {
			final BuildingTarget target = (BuildingTarget) source;
			buildingId = target.buildingTargetId;
		}
	}

	public boolean isStalled() {
		return durationFactor != 0.0 && durationFactor <= 0.5 || getRemainingMillis() <= getHalfDurationMillis();
	}

	public Building getBuilding(BuildingList list) {
		return (Building) list.findByPrimaryKey(getTypeId());
	}

	public int getLevel() {
		// Rounds the id down to a multiple of 100 for ids of 100 or more; for example, 347 gives
		// 300. Ids below 100 all map to 1.
		return buildingId >= 100 ? (buildingId / 100) * 100 : 1;
	}

	public int getSpeedupCost(final BuildingList list) {
		return computeSpeedupCost(list);
	}

	public int computeSpeedupCost(final BuildingList list) {
		// Throws a NullPointerException if the building is not in the list.
		return getBuilding(list).buildSpeedupCost;
	}

	/**
	 * Compares the type id with the first order in the list that has the same level.
	 * @param orderList
	 * @return true if no order has the same level, else whether the type ids match.
	 */
	public boolean isConsistentWith(final OrderList orderList) {
		for (final BuildingQueueEntry order : (Iterable<BuildingQueueEntry>) orderList) {
			if (getLevel() == order.getLevel()) {
				return getTypeId() == order.getTypeId();
			}
		}
		return true;
	}
}
