/*
 * Holds one mission type read from a plist dictionary and answers whether a habitat may start it.
 * parse fills the inherited building-type fields first and then the mission keys, and each key
 * keeps its current value when it is absent. The start checks combine four things from the
 * habitat: its buildings, which must offer the mission through missionFactories, its running
 * mission orders, its own garrison counts and its resources. The overload that takes a selection
 * first sets aside what the other selected missions would use, so Habitat.getMissionSelection can
 * grow a selection one mission at a time.
 */
package com.dorrefen.bk.model.game;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.BuildingType;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.TimedHabitatOrder;

import java.util.Set;

import app.modifier.Building;
import app.text.IdentifierNormalizer;
import app.util.ArrayUtils;
import app.util.ResourceLookup;
import plist.PlistReader;

/**
 * A mission of the game data: what it consumes and what it may produce.
 */
public class Mission extends BuildingType {

    /**
     * Counts keyed by unit or resource primary key. They are empty arrays by default, so a mission
     * without these plist keys loops over nothing instead of null.
     */
    public SparseIntArray unitConsumption = new SparseIntArray(0);
    public SparseIntArray unitProduction = new SparseIntArray(0);
    public SparseIntArray resourceProduction = new SparseIntArray(0);
    public double resourceProductionVariance;
    public double unitProductionVariance;
    public double artifactProbability;
    /**
     * PERMANENT unless the plist gives a missionOccurrence value.
     */
    private Occurrence occurrence = Occurrence.PERMANENT;

    public enum Occurrence {
        PERMANENT(0), HOURLY(1), DAILY(2), WEEKLY(3), BIWEEKLY(4), MONTHLY(5),
        BIMONTHLY(6), QUARTERLY(7), SEMIANNUALLY(8), ANNUALLY(9);

        /**
         * Filled in the static block, which runs after the constants exist. The constructor could
         * not use it, because the map is still null while the constants are being built.
         */
        private static final SparseArray<Occurrence> BY_VALUE = new SparseArray<>();

        static {
            for (Occurrence o : values()) {
                BY_VALUE.put(o.value, o);
            }
        }

        public final int value;

        Occurrence(int value) {
            this.value = value;
        }

        /**
         * An unknown value falls back to PERMANENT, e.g. 12 gives PERMANENT and 3 gives WEEKLY.
         */
        public static Occurrence fromValue(int value) {
            return BY_VALUE.get(value, PERMANENT);
        }
    }

    /** What keeps a mission from starting. */
    public enum RequiredCondition {
        MISSING_RESOURCES, MISSING_TROOPS
    }

    public static Mission parse(NSObject plist) {
        Mission mission = new Mission();
        // Runs first so each mission key below falls back to what it set. A plist that is not a
        // dictionary yields only what loadFromPlist filled.
        loadFromPlist(mission, plist);
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            mission.buildDuration = PlistReader.getInt(dict, "duration", mission.buildDuration);
            mission.buildResourceDictionary = readCounts(dict, "resourceConsumption", mission.buildResourceDictionary);
            mission.unitConsumption = readCounts(dict, "unitConsumption", mission.unitConsumption);
            mission.unitProduction = readCounts(dict, "unitProduction", mission.unitProduction);
            mission.resourceProduction = readCounts(dict, "resourceProduction", mission.resourceProduction);
            mission.resourceProductionVariance = PlistReader.getDouble(dict, "resourceProductionVariance", mission.resourceProductionVariance);
            mission.unitProductionVariance = PlistReader.getDouble(dict, "unitProductionVariance", mission.unitProductionVariance);
            mission.artifactProbability = PlistReader.getDouble(dict, "artifactProbability", mission.artifactProbability);
            mission.occurrence = Occurrence.fromValue(PlistReader.getInt(dict, "missionOccurrence", mission.occurrence.value));
        }
        return mission;
    }

    /**
     * Returns a fresh array filled from the nested dictionary. When the key is absent or holds
     * something other than a dictionary, def comes back unchanged.
     */
    private static SparseIntArray readCounts(NSDictionary dict, String key, SparseIntArray def) {
        NSObject o = dict.get(key);
        if (o instanceof NSDictionary) {
            SparseIntArray counts = new SparseIntArray(((NSDictionary) o).count());
            PlistReader.fillSparseIntArray((NSDictionary) o, counts);
            return counts;
        }
        return def;
    }

    public Occurrence getOccurrence() {
        return occurrence;
    }

    public boolean canProduceArtifacts() {
        return artifactProbability > 0;
    }

    @Override
    protected void loadDescription(Context context) {
        // The string resource name is bk_server_mission_ followed by the normalized identifier.
        // When no such string exists, R.string.no_description is used instead.
        mDescriptionId = ResourceLookup.getStringIdOrDefault(context,
                "bk_server_mission_" + IdentifierNormalizer.normalize(identifier), R.string.no_description);
    }

    public int getDescriptionId(Context context) {
        if (!isLoaded()) {
            loadResources(context);
        }
        return mDescriptionId;
    }

    public int getIconResId(Context context) {
        return getIconId(context);
    }

    /**
     * Matches running orders by type id against this mission's primaryKey. getMissionOrders
     * refreshes the habitat's links first.
     */
    public boolean isRunningIn(Habitat habitat) {
        for (TimedHabitatOrder order : habitat.getMissionOrders()) {
            if (order.getTypeId() == primaryKey) {
                return true;
            }
        }
        return false;
    }

    /** What is missing to start the mission in the habitat, or null when it can start. */
    public RequiredCondition getMissingCondition(BkSession session, Habitat habitat) {
        // Resources are checked before troops, so a habitat lacking both reports
        // MISSING_RESOURCES.
        if (buildResourceDictionary != null && !habitat.hasResources(session, buildResourceDictionary)) {
            return RequiredCondition.MISSING_RESOURCES;
        }
        // SparseIntArray.get gives 0 for a unit the garrison lacks. So a need of 5 of unit 2 with
        // no unit 2 present reports MISSING_TROOPS.
        SparseIntArray units = habitat.getUnits().getCounts();
        for (int i = 0; i < unitConsumption.size(); i++) {
            if (units.get(unitConsumption.keyAt(i)) < unitConsumption.valueAt(i)) {
                return RequiredCondition.MISSING_TROOPS;
            }
        }
        return null;
    }

    /** A building of the habitat offers the mission, it is not running and nothing is missing. */
    public boolean canStart(BkSession session, Habitat habitat) {
        // The cheap checks come first, since isOffered scans every building of the habitat.
        if (habitat == null || isRunningIn(habitat) || !isOffered(session, habitat)) {
            return false;
        }
        return getMissingCondition(session, habitat) == null;
    }

    /**
     * Like canStart, with the units and resources of the other selected missions set aside first.
     */
    public boolean canStart(BkSession session, Habitat habitat, MissionList missions, Set selectedKeys) {
        if (habitat == null || isRunningIn(habitat) || !isOffered(session, habitat)) {
            return false;
        }
        // Works on copies, so the habitat's garrison and this mission's cost array stay untouched
        // while the other selections are folded in.
        SparseIntArray units = ArrayUtils.cloneArray(habitat.getUnits().getCounts());
        SparseIntArray resources = buildResourceDictionary == null
                ? new SparseIntArray(0) : ArrayUtils.cloneArray(buildResourceDictionary);
        if (missions != null && selectedKeys != null) {
            for (Mission other : missions) {
                // Skips this mission itself, so a key already in the selection is not counted
                // twice.
                if (other.primaryKey != primaryKey && selectedKeys.contains(other.primaryKey)) {
                    for (int i = 0; i < other.unitConsumption.size(); i++) {
                        int key = other.unitConsumption.keyAt(i);
                        // Units the other missions use are taken from what is available. Their
                        // resource costs are instead added to this mission's costs, so
                        // hasResources below tests the sum. Example: holding 15 of unit 3, another
                        // selected mission using 10 leaves 5, so this mission needing 10 fails.
                        units.put(key, units.get(key) - other.unitConsumption.valueAt(i));
                    }
                    if (other.buildResourceDictionary != null) {
                        for (int i = 0; i < other.buildResourceDictionary.size(); i++) {
                            int key = other.buildResourceDictionary.keyAt(i);
                            resources.put(key, resources.get(key) + other.buildResourceDictionary.valueAt(i));
                        }
                    }
                }
            }
        }
        for (int i = 0; i < unitConsumption.size(); i++) {
            if (units.get(unitConsumption.keyAt(i)) < unitConsumption.valueAt(i)) {
                return false;
            }
        }
        // Tests the summed costs: e.g. an own cost of 100 of a resource plus another selection's
        // 50 needs 150 held.
        return buildResourceDictionary == null || habitat.hasResources(session, resources);
    }

    /**
     * A mission is offered when any building the habitat has lists the mission's primaryKey among
     * its missionFactories. Building ids the building list does not know are passed over.
     */
    private boolean isOffered(BkSession session, Habitat habitat) {
        BuildingList buildings = session.gameModel.buildingList;
        for (int id : habitat.getBuildingIds()) {
            Building building = buildings.findById(id);
            if (building != null && ArrayUtils.contains(building.missionFactories, primaryKey)) {
                return true;
            }
        }
        return false;
    }
}
