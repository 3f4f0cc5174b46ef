package com.dorrefen.bk.model;

import com.dorrefen.bk.BkContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents all the HabitatUnits
 */
public class HabitatUnits extends ArrayList<HabitatUnit> {

    /**
     * Gets the first habitatUnit that is stationed.
     */
    public HabitatUnit getStationedUnit() {
        // Returns null when no unit has battle type 0, including on an empty list.
        for (HabitatUnit hu : this) {
            if (hu.battleType.equals(BattleType.valueOf(0))) return hu;
        }
        return null;
    }

    /**
     * Calls npc on every unit in list order.
     */
    public void npc(BkContext context) {
        for (HabitatUnit hu : this) {
            hu.npc(context);
        }
    }

    /**
     * Adds all HabitatUnits that are at attacking missions.
     */
    public Map<Integer, Integer> getCumulatedAttackingTroops() {
        // Sums troop counts per unit id over every unit with battle type 2, e.g. two units with
        // {5:10} and {5:3, 7:1} give {5:13, 7:1}. An empty list gives an empty map.
        Map<Integer, Integer> cumulatedUnits = new HashMap<Integer, Integer>();
        for (HabitatUnit hu : this) {

            if (hu.battleType.equals(BattleType.valueOf(2))) {
                Map<Integer, Integer> x = hu.habitatUnits;
                for (Integer unitId : x.keySet()) {
                    if (cumulatedUnits.containsKey(unitId)) {
                        // Unboxes both counts, so a null count in a unit's map throws
                        // NullPointerException.
                        int prevTroops = cumulatedUnits.get(unitId).intValue();
                        Integer newTroops = prevTroops + x.get(unitId).intValue();
                        cumulatedUnits.put(unitId, newTroops);
                    } else {
                        cumulatedUnits.put(unitId, x.get(unitId));
                    }
                }
            }
        }
        return cumulatedUnits;
    }

    /**
     * Adds all HabitatUnits of the given habitat that are at defending missions.
     */
    public Map<Integer, Integer> getDeffTroopsForHabitat(int habitatId) {
        // Same summing as the attacking total, but only for battle type 1 and for units whose
        // habitat id equals habitatId.
        Map<Integer, Integer> cumulatedUnits = new HashMap<Integer, Integer>();
        for (HabitatUnit hu : this) {
            //The unit's habitat id must match the argument.
            if (hu.habitat.id.intValue() == habitatId
                    && hu.battleType.equals(BattleType.valueOf(1))) {
                Map<Integer, Integer> x = hu.habitatUnits;
                for (Integer unitId : x.keySet()) {
                    if (cumulatedUnits.containsKey(unitId)) {
                        int prevTroops = cumulatedUnits.get(unitId).intValue();
                        Integer newTroops = prevTroops + x.get(unitId).intValue();
                        cumulatedUnits.put(unitId, newTroops);
                    } else {
                        cumulatedUnits.put(unitId, x.get(unitId));
                    }
                }
            }
        }
        return cumulatedUnits;
    }

    /**
     * Adds all HabitatUnits of the given habitat that are at attacking missions.
     */
    public Map<Integer, Integer> getAttackingTroopsForHabitat(int habitatId) {
        // Sums only battle type 2 units whose habitat id equals habitatId.
        Map<Integer, Integer> cumulatedUnits = new HashMap<Integer, Integer>();
        for (HabitatUnit hu : this) {
            //The unit's habitat id must match the argument.
            if (hu.habitat.id.intValue() == habitatId
                    && hu.battleType.equals(BattleType.valueOf(2))) {
                Map<Integer, Integer> x = hu.habitatUnits;
                for (Integer unitId : x.keySet()) {
                    if (cumulatedUnits.containsKey(unitId)) {
                        int prevTroops = cumulatedUnits.get(unitId).intValue();
                        Integer newTroops = prevTroops + x.get(unitId).intValue();
                        cumulatedUnits.put(unitId, newTroops);
                    } else {
                        cumulatedUnits.put(unitId, x.get(unitId));
                    }
                }
            }
        }
        return cumulatedUnits;
    }


    /**
     * @param habitatId
     */
    public Map<Integer, Integer> getTransitTroopsForHabitat(int habitatId) {
        // Uses the same filter, battle type 1 with a matching habitat id, as
        // getDeffTroopsForHabitat, so both return equal maps for the same habitatId.
        Map<Integer, Integer> cumulatedUnits = new HashMap<Integer, Integer>();
        for (HabitatUnit hu : this) {
            //The unit's habitat id must match the argument.
            if (hu.habitat.id.intValue() == habitatId
                    && hu.battleType.equals(BattleType.valueOf(1))) {
                Map<Integer, Integer> x = hu.habitatUnits;
                for (Integer unitId : x.keySet()) {
                    if (cumulatedUnits.containsKey(unitId)) {
                        int prevTroops = cumulatedUnits.get(unitId).intValue();
                        Integer newTroops = prevTroops + x.get(unitId).intValue();
                        cumulatedUnits.put(unitId, newTroops);
                    } else {
                        cumulatedUnits.put(unitId, x.get(unitId));
                    }
                }
            }
        }
        return cumulatedUnits;
    }

    /**
     * Adds all HabitatUnits that are not attacking.
     */
    public Map<Integer, Integer> getCumulatedDefendingTroops() {
        // Counts every unit whose battle type is not 2, so both types 0 and 1 are included.
        Map<Integer, Integer> cumulatedUnits = new HashMap<Integer, Integer>();
        for (HabitatUnit hu : this) {
            //If it is not an attacking unit
            if (!hu.battleType.equals(BattleType.valueOf(2))) {
                Map<Integer, Integer> x = hu.habitatUnits;
                for (Integer unitId : x.keySet()) {
                    if (cumulatedUnits.containsKey(unitId)) {
                        int prevTroops = cumulatedUnits.get(unitId).intValue();
                        Integer newTroops = prevTroops + x.get(unitId).intValue();
                        cumulatedUnits.put(unitId, newTroops);
                    } else {
                        cumulatedUnits.put(unitId, x.get(unitId));
                    }
                }
            }
        }
        return cumulatedUnits;
    }

    /**
     * Creates a new instance containing only attacking units, optionally restricted to a specific destination.
     *
     * @param destinatHabitatId the destination habitat id or 0 to ignore the destination.
     * @return a new instance containing only attacking units which move to the given destination, if any.
     */
    public HabitatUnits filterAttackingUnits(int destinatHabitatId) {
        // With 0 as destinatHabitatId every type 2 unit is kept. The units themselves are shared
        // with this list, not copied.
        HabitatUnits sub = new HabitatUnits();
        for (HabitatUnit hu : this) {
            //If it is an attacking unit
            if (hu.battleType.equals(BattleType.valueOf(2))
                    && (destinatHabitatId == 0 || destinatHabitatId == hu.habitat.id.intValue()))
                sub.add(hu);
        }
        return sub;
    }

    /**
     * @param destinatHabitatId the destination habitat id or 0 to ignore the destination.
     * @return a new instance containing all habitatUnits which are not attacking and move to the given destination, if any.
     */
    public HabitatUnits filterDefendingUnits(int destinatHabitatId) {
        // Keeps units of any battle type other than 2. With 0 every such unit is kept.
        HabitatUnits sub = new HabitatUnits();
        for (HabitatUnit hu : this) {
            //If it is not an attacking unit !
            if (!hu.battleType.equals(BattleType.valueOf(2))
                    && (destinatHabitatId == 0 || destinatHabitatId == hu.habitat.id.intValue()))
                sub.add(hu);
        }
        return sub;
    }

}
