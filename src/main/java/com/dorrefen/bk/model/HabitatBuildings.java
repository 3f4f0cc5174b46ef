/*
 * Maps building primary keys to integers; the methods here only use the keys. Each method scans
 * `keySet`, resolves every key through `gameModel.buildings.findById`, and matches by
 * classification, type, stored resources or market rates. HashMap iteration order is unspecified,
 * so when several buildings match, which one is returned is not fixed. Lookups by type throw
 * instead of returning null when nothing matches.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Buildings;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.util.BuildingUtils;
import com.dorrefen.bk.util.IdCollections;
import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HabitatBuildings extends HashMap<Integer, Integer> {
	
	/**
	 * finds a building instance of given classification in global building list
     * Limitation: It only finds the first building of given classification.
     * If no building matches, the last building looked at is returned.
	 * 
	 * @param classification
	 * @param gameModel 
	 * @return building from the model.
	 */
	public Building findBuildingByOrder(Integer classification, GameModel gameModel) {
		// `result` is assigned before the classification test, which gives the last-visited
		// fallback. An empty map returns null.
		Building result = null;
		Set<Integer> buildingPKs = this.keySet();
		for (Integer pk : buildingPKs) {
			Building b = gameModel.buildings.findById(pk);
			result = b;
			if (BuildingUtils.getBuildingClassification(b).equals(classification)) {
				break;
			}
		}
		return result;
	}

	/**
	 * Find a building checking the base identifier.
	 *
	 * @param identifier
	 * @param gameModel
	 * @return building
	 */
	public Building findByIdentifier(String identifier, GameModel gameModel) {
		Set<Integer> buildingPKs = this.keySet();
		for (Integer pk : buildingPKs) {
			Building b = gameModel.buildings.findById(pk);
			// The first building in iteration order whose `getType` equals the identifier is
			// returned.
			if (b.getType().equals(identifier)) {
				return b;
			}
		}
		throw new IllegalArgumentException("there is no building with identifier " + identifier);
	}

	/**
	 * Uses the same scan as `findByIdentifier` but returns the level held by the game model's
	 * Building. A missing building throws rather than yielding 0.
	 */
	public int getCurrentLevel(String identifier, GameModel gameModel) {
		Set<Integer> buildingPKs = this.keySet();
		for (Integer pk : buildingPKs) {
			Building b = gameModel.buildings.findById(pk);
			if (b.getType().equals(identifier)) {
				return b.level;
			}
		}
		throw new IllegalArgumentException("there is no building with identifier " +
				identifier + " in this habitat");
	}

	public int getPk(String identifier, GameModel gameModel) {
		Set<Integer> buildingPKs = this.keySet();
		for (Integer pk : buildingPKs) {
			Building b = gameModel.buildings.findById(pk);
			if (b.getType().equals(identifier)) {
				// Returns the found building's `primaryKey`, and throws like the lookups above
				// when absent.
				return b.primaryKey;
			}
		}
		throw new IllegalArgumentException("there is no building with identifier " +
				identifier + " in this habitat");
	}
	
	public Buildings getStoreBuildingsForResources(Set<Integer> keys, GameModel gameModel) {
		Buildings storeBuildings = new Buildings();

		// Every building is checked once per requested resource id. An empty key set returns an
		// empty Buildings.
		for (Integer resourceId : keys) {
			Set<Integer> pks = this.keySet();
			for (Integer pk : pks) {
				Building building = gameModel.buildings.findById(pk);
				if (building.storeResourceIds.length > 0) {
					if (IdCollections.contains(building.storeResourceIds, resourceId)) {
						// This check prevents duplicates. With keys {1, 2} and one building that
						// stores both, the building is added once.
						if (!storeBuildings.contains(building)) {
							storeBuildings.add(building);
						}
					}
				}
			}
		}
		return storeBuildings;
	}

	public SparseIntArray getMarketRatesForResource(Integer keyForResource, GameModel gameModel) {
		SparseIntArray marketRates = null;
		Set<Integer> pks = this.keySet();
		for (Integer pk : pks) {
			Building building = gameModel.buildings.findById(pk);
			if (building.marketRates != null && building.marketRates.size() > 0) {
				// Picks the rates of the first building, in iteration order, that has an entry for
				// this resource. If none has one, the result stays null.
				if (building.marketRates.get(keyForResource) != null) {
					marketRates = building.marketRates.get(keyForResource);
					break;
				}
			}
		}
		return marketRates;
	}

	/**
	 * Matches this habitat's building to the reference by `getType`. Unlike the lookups above, it
	 * throws IllegalStateException when nothing matches.
	 */
	public Building findByBaseclass(final Building reference, final GameModel gameModel) {
		String baseclassString = reference.getType();
		for (Integer pk : keySet()) {
			Building b = gameModel.buildings.findById(pk);
			if (b.getType().equals(baseclassString)) {
				return b;
			}
		}
		throw new IllegalStateException("This habitat has no building with base indentifier " + 
				baseclassString);
	}
}
