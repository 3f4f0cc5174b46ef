/*
 * Keeps the player's habitats in a SparseArray keyed by habitat id and syncs them from a JSON
 * object whose names are those ids. update changes known habitats in place, adds new ones and
 * drops any id the payload no longer contains. asList initialises every habitat and returns them
 * sorted by name, and the summary methods add up stationed troops, points and resources across all
 * habitats.
 */
package com.dorrefen.bk.model;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dorrefen.bk.BkContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Habitats extends SparseArray<Habitat> {

    /**
     * Expects the reader to be at the start of an object whose names are numeric ids. A habitat
     * already stored under an id is updated on the same instance, and a new Habitat is created for
     * an unseen id.
     */
    public void update(JsonReader reader, Gson gson) throws IOException {
        // Records every id in the payload so the pruning pass below can tell which stored habitats
        // have gone.
        final Set<Integer> temp = new HashSet<Integer>();
        reader.beginObject();
        while (reader.hasNext()) {
            // Integer.valueOf throws NumberFormatException if a name is not numeric.
            Integer key = Integer.valueOf(reader.nextName());
            temp.add(key);
            if (super.get(key) != null) {
                super.get(key).update(reader, gson);
            } else {
                Habitat x = new Habitat();
                x.update(reader, gson);
                super.put(key, x);
            }
        }
        reader.endObject();
        //Remove habitats missing from the update; iterate backwards so removals don't skip entries
        for (int i = size() - 1; i >= 0; i--) {
            int potentialkey = keyAt(i);
            if (!temp.contains(potentialkey)) {
                remove(potentialkey);
            }
        }
    }

    public void init(BkContext context) {
        for (Habitat h : asList(context)) {
            h.init(context);
        }
    }

    /**
     * Unboxes the id and delegates to SparseArray.get(int), which returns null when no habitat has
     * that key.
     */
    public Habitat get(Integer id) {
        return super.get(id.intValue());
    }

    public Boolean isEmpty() {
        return size() == 0 ? true : false;
    }

    public int first() {
        // SparseArray keeps its keys in ascending order, so valueAt(0) is the habitat with the
        // lowest key.
        return valueAt(0).id;
    }

    public List<Habitat> asList(BkContext context) {
        List<Habitat> habitats = new ArrayList<Habitat>();
        for (int i = 0; i < size(); i++) {
            // Each habitat is initialised with the context before it is returned.
            valueAt(i).init(context);
            habitats.add(valueAt(i));
        }
        // Sorts by name with String.compareTo, which is case-sensitive.
        Collections.sort(habitats, new Comparator<Habitat>() {
            @Override
            public int compare(Habitat lhs, Habitat rhs) {
                return lhs.name.compareTo(rhs.name);
            }
        });
        return habitats;
    }

    /**
     * Summarize all Habitat into one.
     */
    public Habitat getHabitatSummary() {
        // The result holds one HabitatUnit with the summed stationed troops and the summed points.
        // Its resources map is left empty.
        Habitat hw = new Habitat();
        hw.habitatUnits = new HabitatUnits();
        hw.resources = new Resources();

        HabitatUnit hu_new = new HabitatUnit();
        hu_new.habitatUnits = new HashMap<Integer, Integer>();

        Integer habitatPoints = 0;

        for (int i = 0; i < this.size(); i++) {
            Habitat h = valueAt(i);

            // Only the first stationed unit of each habitat is counted, because getStationedUnit
            // returns the first match. For example, stationed {1:10} in one habitat and {1:5, 2:3}
            // in another give {1:15, 2:3}.
            if (h.habitatUnits != null && h.habitatUnits.size() > 0 && h.habitatUnits.getStationedUnit() != null && h.habitatUnits.getStationedUnit().habitatUnits.size() > 0) {
                HabitatUnit hu_old = h.habitatUnits.getStationedUnit();

                if (hu_old.habitatUnits != null && hu_old.habitatUnits.size() > 0) {
                    for (Integer unitId : hu_old.habitatUnits.keySet()) {
                        if (hu_new.habitatUnits.containsKey(unitId)) {
                            int prevTroops = hu_new.habitatUnits.get(unitId).intValue();
                            Integer newTroops = prevTroops + hu_old.habitatUnits.get(unitId).intValue();
                            hu_new.habitatUnits.put(unitId, newTroops);
                        } else
                            hu_new.habitatUnits.put(unitId, hu_old.habitatUnits.get(unitId));
                    }
                }
            }
            // Points are added for every habitat, including those with no stationed troops.
            habitatPoints += h.points;
        }
        hw.points = habitatPoints;
        hw.habitatUnits.add(hu_new);

        return hw;
    }

    /**
     * Summarize all the resources
     */
    public Map<Integer, Integer> getResourceSummary() {
        // Sums available() per resource id, which is capped at storage. For example, wood
        // available 80 in one habitat and 50 in another gives 130 under that resource id.
        Map<Integer, Integer> allResource = new HashMap<Integer, Integer>();

        for (int i = 0; i < this.size(); i++) {
            Habitat h = valueAt(i);
            Resources rs = h.resources;
            if (rs != null && rs.size() > 0) {
                for (Integer resourceId : rs.keySet()) {
                    if (allResource.containsKey(resourceId)) {
                        int prevValue = allResource.get(resourceId).intValue();
                        Integer newValue = prevValue + rs.get(resourceId).available().intValue();
                        allResource.put(resourceId, newValue);
                    } else {
                        allResource.put(resourceId, rs.get(resourceId).available());
                    }
                }
            }
        }

        return allResource;
    }

}
