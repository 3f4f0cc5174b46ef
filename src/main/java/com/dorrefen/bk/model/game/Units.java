package com.dorrefen.bk.model.game;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.Defaultvalues;

import java.util.Set;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.util.IdCollections;

/**
 * List of units with lookups over sets of spawned unit ids.
 */
public class Units extends UpgradeableModelObjectList<Unit> {
	public Units(int capacity) {
		super(capacity);
	}

	public Units() {
		super();
	}

	/**
	 * Determines the unit with the longest movement duration among the given unit ids.
	 * 
	 * @param spawnedUnits
	 *            unit ids as keys
	 * @return the slowest known unit, or null if none of the ids is known.
	 */
	public Unit findCheapestUnit(SparseIntArray spawnedUnits) {
		Unit cheapestUnit = null;
		for (int i = 0; i < spawnedUnits.size(); i++) {
			final Unit tmpUnit = this.findByPrimaryKey(spawnedUnits.keyAt(i));
			if (tmpUnit == null) {
				continue;
			}
			// Strict comparison means that on a tie the first unit found is kept.
			if (cheapestUnit == null || cheapestUnit.secondsPerField < tmpUnit.secondsPerField) {
				cheapestUnit = tmpUnit;
			}
		}
		return cheapestUnit;
	}

	/**
	 * Determines the unit with the shortest movement duration among the given unit ids.
	 * 
	 * @param spawnedUnits
	 *            unit ids as keys
	 * @return the fastest known unit, or null if none of the ids is known.
	 */
	public Unit findStrongestUnit(SparseIntArray spawnedUnits) {
		Unit strongUnit = null;
		for (int i = 0; i < spawnedUnits.size(); i++) {
			final Unit tmpUnit = this.findByPrimaryKey(spawnedUnits.keyAt(i));
			if (tmpUnit == null) {
				continue;
			}
			// Strict comparison means that on a tie the first unit found is kept.
			if (strongUnit == null || strongUnit.secondsPerField > tmpUnit.secondsPerField) {
				strongUnit = tmpUnit;
			}
		}
		return strongUnit;
	}

	/**
	 * Returns a new list and leaves this one unchanged.
	 */
	public Units withoutExcluded(Player2 player) {
		Units filteredUnits = new Units();
		for (Unit unit : this) {
			if (!IdCollections.contains(player.excludedUnitIds, unit.primaryKey)) {
				filteredUnits.add(unit);
			}
		}
		return filteredUnits;
	}

	public void updateAll(BkContext bkContext) {
		for (Unit unit : this) {
			unit.setResourceIds(bkContext);
		}
	}

	/** Entries are looked up by their primary key. */
	@Override
	public Unit findByPrimaryKey(int primaryKey) {
		for (Unit unit : this) {
			if (unit.primaryKey != null && unit.primaryKey == primaryKey) {
				return unit;
			}
		}
		return null;
	}

	/** The slowest of the given units (see {@link #findCheapestUnit(SparseIntArray)}). */
	public Unit getSlowestUnit(Set<Integer> unitIds) {
		SparseIntArray ids = new SparseIntArray();
		for (Integer id : unitIds) {
			ids.put(id, 1);
		}
		return findCheapestUnit(ids);
	}

	/** The units without those a conquest needs ({@link Defaultvalues#unitsNeededForConquest}). */
	public Units filterConquestUnits(Defaultvalues defaultvalues) {
		Units units = new Units();
		for (Unit unit : this) {
			if (defaultvalues.unitsNeededForConquest == null || !defaultvalues.unitsNeededForConquest.contains(unit.primaryKey)) {
				units.add(unit);
			}
		}
		return units;
	}
}
