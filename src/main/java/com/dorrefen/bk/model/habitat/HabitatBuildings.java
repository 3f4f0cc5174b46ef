/*
 * Keeps the primary keys of one habitat's buildings and answers lookups by turning each key into a
 * Building through the game model's building list. The lookups filter by identifier, family,
 * market rates, stored resource or factory kind. Each lookup walks the keys in list order and
 * returns the first match, so insertion order decides which building wins when several qualify.
 * Keys the building list cannot resolve are skipped. Only the keys are held as state; the model is
 * passed in on every call.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.game.BuildingList;
import com.dorrefen.bk.model.game.GameModel;

import java.util.ArrayList;
import java.util.List;

import app.modifier.Building;

/**
 * The primary keys of the buildings that stand in a habitat (one level per building family).
 */
public class HabitatBuildings extends ArrayList<Integer> {

    public HabitatBuildings() {
        super();
    }

    /** Keys as the plist array gives them (numbers or number strings). */
    public HabitatBuildings(List<?> keys) {
        // Null entries are dropped, so the list can end up shorter than the input.
        super(keys.size());
        for (Object key : keys) {
            if (key instanceof Number) {
                add(((Number) key).intValue());
            } else if (key != null) {
                // Non-numeric entries are parsed from their text; Integer.valueOf throws
                // NumberFormatException for text such as "12a".
                add(Integer.valueOf(key.toString()));
            }
        }
    }


    /** The habitat's building whose base name is the identifier, or null. */
    public Building findByIdentifier(String baseIdentifier, GameModel model) {
        BuildingList list = model.buildingList;
        for (Integer key : this) {
            Building building = list.findByPrimaryKey(key);
            // A building matches on either its full identifier or its base name; buildings with no
            // identifier never match.
            if (building != null && building.identifier != null
                    && (building.identifier.equals(baseIdentifier) || building.getBaseName().equals(baseIdentifier))) {
                return building;
            }
        }
        return null;
    }

    /** Level of the habitat's building with this base name, or -1 when the habitat has none. */
    public int findProgress(String baseIdentifier, GameModel model) {
        Building building = findByIdentifier(baseIdentifier, model);
        // -1 marks that the habitat has no building with that name.
        return building != null ? building.level : -1;
    }

    /** The level of the given building's family that stands in the habitat, or null. */
    public Building resolveBuilding(Building building, GameModel model) {
        BuildingList list = model.buildingList;
        for (Integer key : this) {
            Building own = list.findByPrimaryKey(key);
            // The match is by base type, so the building returned can be a different level of the
            // same family than the one passed in.
            if (own != null && own.getBaseType() == building.getBaseType()) {
                return own;
            }
        }
        return null;
    }

    public boolean containsKey(int primaryKey) {
        // The int is boxed to Integer, so contains compares key values.
        return contains(primaryKey);
    }

    public boolean hasBuilding(int primaryKey) {
        return contains(primaryKey);
    }

    /** The habitat's building with the key, or null. */
    public Building findByPrimaryKey(int primaryKey, GameModel model) {
        // A key known to the model but not listed for this habitat yields null.
        return contains(primaryKey) ? model.buildingList.findByPrimaryKey(primaryKey) : null;
    }

    /** Exchange rates of the habitat's market for the resource, or null without a market for it. */
    public SparseIntArray getExchangeRates(int resourceId, GameModel model) {
        for (Integer key : this) {
            Building building = model.buildingList.findByPrimaryKey(key);
            // The null check lets the search go on past a market that has no rates for this
            // resource.
            if (building != null && building.hasMarketRates() && building.marketRates.get(resourceId) != null) {
                return building.marketRates.get(resourceId);
            }
        }
        return null;
    }

    /** The first exchange rates of the habitat's market, or null without a market. */
    public SparseIntArray getDefaultExchangeRates(GameModel model) {
        for (Integer key : this) {
            Building building = model.buildingList.findByPrimaryKey(key);
            if (building != null && building.hasMarketRates()) {
                // hasMarketRates is checked first, and then the rates entry at index 0 is
                // returned.
                return building.marketRates.valueAt(0);
            }
        }
        return null;
    }

    /** The habitat's buildings that store the resource. */
    public BuildingList getBuildingsFor(GameModel model, int resourceId) {
        BuildingList result = new BuildingList();
        for (Integer key : this) {
            Building building = model.buildingList.findByPrimaryKey(key);
            // The result is a new list, empty when no building stores the resource.
            if (building != null && app.util.ArrayUtils.contains(building.storeResources, resourceId)) {
                result.add(building);
            }
        }
        return result;
    }

    public Building findBuilding(String identifier, GameModel model) {
        return findByIdentifier(identifier, model);
    }

    /**
     * kind 0 selects knowledge, 1 missions and 2 units, and any other value gives an empty list;
     * && binds tighter than ||, so each kind tests only its own factory type.
     */
    private java.util.List<Building> buildingsWith(GameModel model, int kind) {
        java.util.List<Building> result = new java.util.ArrayList<>();
        for (Integer key : this) {
            Building building = model.buildingList.findByPrimaryKey(key);
            if (building != null && (kind == 0 && building.hasKnowledgeFactories()
                    || kind == 1 && building.hasMissionFactories()
                    || kind == 2 && building.hasUnitFactories())) {
                result.add(building);
            }
        }
        return result;
    }

    /** The habitat's buildings that research knowledge. */
    public java.util.List<Building> getKnowledgeBuildings(GameModel model) {
        return buildingsWith(model, 0);
    }

    /** The habitat's buildings that offer missions. */
    public java.util.List<Building> getMissionBuildings(GameModel model) {
        return buildingsWith(model, 1);
    }

    /** The habitat's buildings that recruit units. */
    public java.util.List<Building> getUnitBuildings(GameModel model) {
        return buildingsWith(model, 2);
    }
}
