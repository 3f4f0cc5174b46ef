/*
 * Describes one level of a building as read from a plist: its functions, upgrade links, required
 * knowledge, factories, storage, market and conquest rates, resource generation and battle values.
 * fillFromPlist and toPlist map each field to a fixed key in both directions. canBuildHere decides
 * whether another level can be queued: resolveUpgrade picks the target level from the habitat's
 * queue or from upgradeTo, isUpgradeBlocked scans the queue, and canBuild checks knowledge,
 * artifact-scaled costs and volume against the habitat. Drawable and raw resource ids are found
 * lazily from the identifier's base name.
 */
package app.modifier;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.artifacts.ArtifactMultiplier;
import plist.PlistReader;
import app.text.IdentifierNormalizer;
import app.util.ArrayUtils;
import app.util.PlistConverter;
import app.util.ResourceLookup;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.BuildingList;
import com.dorrefen.bk.model.habitat.BuildingOrderList;
import com.dorrefen.bk.model.habitat.BuildingQueueEntry;
import com.dorrefen.bk.model.habitat.BuildingType;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.ResourceMap;

import java.util.Map;

public class Building extends BuildingType {
    public int level;
    public int upgradeOf;
    public int storeAmount;
    public int marketDistance;
    public String[] functions = new String[0];
    public int[] upgradeTo = new int[0];
    public int[] requiredKnowledge = new int[0];
    public int[] buffFactories = new int[0];
    public int[] storeResources = new int[0];
    public SparseArray<SparseIntArray> marketRates = new SparseArray<>(0);
    public int[] unitFactories = new int[0];
    public SparseIntArray generateResources = new SparseIntArray();
    public int[] knowledgeFactories = new int[0];
    public int[] missionFactories = new int[0];
    public int[] modifiers = new int[0];
    public BattleValues battleValues = new BattleValues();
    public SparseIntArray conquestPointsRates = new SparseIntArray(0);
    public String[] specialExchanges = new String[0];
    public int[] upgradeFactories = new int[0];
    /**
     * readyResId and readyLevel stay -1 until loadResources runs, and isLoaded needs both to be
     * set.
     */
    private int readyResId = -1;
    private int readyLevel = -1;
    /**
     * Starts as the base habitat type's id, which fillFromPlist hands to the reader together with
     * the habitatType key.
     */
    public int habitatType = PublicHabitat.Type.BASE.id;

    /**
     * Artifact multiplier used to scale build costs; the private constructor leaves create as the
     * way to get one, and hasEnoughResources refreshes it from the session before use.
     */
    public static class Evaluator extends ArtifactMultiplier {

        private Evaluator() {
            super(2);
        }

        public static Evaluator create() {
            return new Evaluator();
        }
    }

    public static void fillFromPlist(Building building, NSObject o) {
        // Inherited fields are read first; each read below passes the field's current value with
        // its key, so the initial values above or values from an earlier fill go along to the
        // reader.
        loadFromPlist(building, o);
        if(o instanceof NSDictionary) {
            final NSDictionary dict = (NSDictionary) o;
            building.functions = PlistReader.readStringArray(dict, "functionArray", building.functions);
            building.upgradeTo = PlistReader.readIntArray(dict, "upgradeToArray", building.upgradeTo);
            building.level = PlistReader.readInt(dict, "level", building.level);
            building.upgradeOf = PlistReader.readInt(dict, "upgradeOf", building.upgradeOf);
            building.requiredKnowledge = PlistReader.readIntArray(dict, "requiredKnowledgeArray", building.requiredKnowledge);
            building.buffFactories = PlistReader.readIntArray(dict, "buffFactoryArray", building.buffFactories);
            building.storeResources = PlistReader.readIntArray(dict, "storeResourceArray", building.storeResources);
            building.storeAmount = PlistReader.readInt(dict, "storeAmount", building.storeAmount);
            building.marketDistance = PlistReader.readInt(dict, "marketDistance", building.marketDistance);
            // Market rates nest two levels: outer keys are numeric strings parsed with
            // Integer.parseInt, which throws on anything else, and each value must be a dictionary
            // read into its own SparseIntArray, or the cast throws. The field is replaced only
            // when the key exists.
            NSObject o2 = dict.get("marketRateDictionary");
            if(o2 != null) {
                final NSDictionary d2 = (NSDictionary) o2;
                building.marketRates = new SparseArray<>(d2.count());
                for(Map.Entry<String, NSObject> e : d2.entrySet()) {
                    final NSDictionary d3 = (NSDictionary) e.getValue();
                    SparseIntArray a = new SparseIntArray(d3.count());
                    PlistReader.readSparseIntArray(d3, a);
                    building.marketRates.put(Integer.parseInt(e.getKey()), a);
                }
            }
            building.unitFactories = PlistReader.readIntArray(dict, "unitFactoryArray", building.unitFactories);
            // Dictionary-backed fields are rebuilt only when their key is present; otherwise the
            // existing array stays.
            o2 = dict.get("generateResourceDictionary");
            if(o2 != null) {
                final NSDictionary d = (NSDictionary) o2;
                building.generateResources = new SparseIntArray(d.count());
                PlistReader.readSparseIntArray(d, building.generateResources);
            }
            building.knowledgeFactories = PlistReader.readIntArray(dict, "knowledgeFactoryArray", building.knowledgeFactories);
            building.missionFactories = PlistReader.readIntArray(dict, "missionFactoryArray", building.missionFactories);
            building.modifiers = PlistReader.readIntArray(dict, "modifierArray", building.modifiers);
            o2 = dict.get("battleValueDictionary");
            if(o2 != null) {
                building.battleValues = BattleValues.fromPlist(o2);
            }
            o2 = dict.get("conquestPointsRateDictionary");
            if(o2 != null) {
                final NSDictionary d = (NSDictionary) o2;
                building.conquestPointsRates = new SparseIntArray(d.count());
                PlistReader.readSparseIntArray(d, building.conquestPointsRates);
            }
            building.specialExchanges = PlistReader.readStringArray(dict, "specialExchangeArray", building.specialExchanges);
            building.upgradeFactories = PlistReader.readIntArray(dict, "upgradeFactoryArray", building.upgradeFactories);
            building.habitatType = PlistReader.readInt(dict, "habitatType", building.habitatType);
        }
    }

    private boolean hasEnoughVolume(BkSession session, Habitat habitat) {
        // A volumeResource of 0 or less skips the check and passes.
        if(volumeResource > 0) {
            int reference = volumeAmount;
            // The level below is found by primaryKey - 1 in the session's building list, and the
            // cast expects a Building.
            Building previous = (Building) session.gameModel.buildingList.findById(primaryKey - 1);
            Resource r = (Resource) habitat.getResources().get(volumeResource);
            // The volume of the previous level is already occupied
            if(previous != null) {
                reference -= previous.volumeAmount;
            }
            // With volumeAmount 50 and a previous level holding 30, the habitat needs at least 20
            // of the volume resource; exactly 20 passes.
            if(r.getAmount() < reference) {
                return false;
            }
        }
        return true;
    }

    private boolean requirementsMet(Habitat habitat) {
        // A null requiredKnowledge counts as no requirement; otherwise every id must be among the
        // habitat's knowledge.
        return requiredKnowledge == null || ArrayUtils.containsAll(habitat.getKnowledge(), requiredKnowledge);
    }

    private boolean hasEnoughResources(BkSession session, Habitat habitat) {
        // Costs are scaled in the array returned by ArrayUtils.cloneArray rather than in
        // buildResourceDictionary itself; a null result leaves nothing to check and the method
        // passes.
        final SparseIntArray src = ArrayUtils.cloneArray(buildResourceDictionary);
        if(src != null) {
            // The cast relies on updateFromSession returning an Evaluator.
            Evaluator evaluator = (Evaluator) Evaluator.create().updateFromSession(session);
            final int n = src.size();
            for(int i = 0; i < n; i++) {
                int resId = src.keyAt(i);
                int amount = src.valueAt(i);
                amount = computeRate(evaluator, amount);
                // put on a key that is already present replaces its value in place, so size and
                // indices stay valid while the loop runs.
                src.put(resId, amount);
            }
            return habitat.hasResources(session, src);
        }
        return true;
    }

    private boolean canBuild(BkSession session, Habitat habitat) {
        // Checks run in this order and stop at the first failure, so cost scaling and the volume
        // lookup are skipped when knowledge is missing.
        return requirementsMet(habitat) && hasEnoughResources(session, habitat) && hasEnoughVolume(session, habitat);
    }

    public static int computeRate(Evaluator evaluator, int valueAt) {
        return evaluator.scaleCeil(valueAt);
    }

    public static Building fromPlist(NSObject o) {
        Building building = new Building();
        fillFromPlist(building, o);
        return building;
    }

    public boolean hasKnowledgeFactories() {
        return knowledgeFactories != null && knowledgeFactories.length > 0;
    }

    public boolean hasNoUpgradeTo() {
        return upgradeTo == null || upgradeTo.length == 0;
    }

    public boolean hasMissionFactories() {
        return missionFactories != null && missionFactories.length > 0;
    }

    public boolean hasResourceGeneration() {
        return generateResources != null && generateResources.size() > 0;
    }

    public boolean hasStoreResources() {
        return storeResources != null && storeResources.length > 0;
    }

    public boolean hasGeneratedResourceBonus() {
        // True only when the building generates resources and at least one generated resource id
        // is in ResourceMap.trackedIds.
        return hasResourceGeneration() && ArrayUtils.containsAnyKey(ResourceMap.trackedIds, generateResources);
    }

    public boolean hasStoreBonus() {
        return hasStoreResources() && ArrayUtils.containsAny(ResourceMap.trackedIds, storeResources);
    }

    public boolean hasUnitFactories() {
        return unitFactories != null && unitFactories.length > 0;
    }

    public boolean hasUpgradeFactories() {
        return upgradeFactories != null && upgradeFactories.length > 0;
    }

    public boolean isUpgradeBlocked(BuildingOrderList list, BuildingList buildingList) {
        // Scans every queued order; an order whose level equals this building's base type and
        // whose building type has no further upgrade blocks queuing another level.
        for(BuildingQueueEntry bqe : (Iterable<BuildingQueueEntry>) list) {
            if(bqe.getLevel() == getBaseType()) {
                Building b = (Building) buildingList.findById(bqe.getTypeId());
                if(b != null && b.hasNoUpgradeTo()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override public boolean isLoaded() {
        return super.isLoaded() && readyResId != -1 && readyLevel != -1;
    }

    @Override public NSObject toPlist() {
        // Writes every field under the same key fillFromPlist reads, including empty arrays and
        // dictionaries, on top of the parent's dictionary.
        NSDictionary dict = (NSDictionary) super.toPlist();
        dict.put("functionArray", PlistConverter.objectArrayToNSArray(functions));
        dict.put("upgradeToArray", PlistConverter.intArrayToNSArray(upgradeTo));
        dict.put("level", NSObject.wrap(level));
        dict.put("upgradeOf", NSObject.wrap(upgradeOf));
        dict.put("requiredKnowledgeArray", PlistConverter.intArrayToNSArray(requiredKnowledge));
        dict.put("buffFactoryArray", PlistConverter.intArrayToNSArray(buffFactories));
        dict.put("storeResourceArray", PlistConverter.intArrayToNSArray(storeResources));
        dict.put("storeAmount", NSObject.wrap(storeAmount));
        dict.put("marketDistance", NSObject.wrap(marketDistance));
        dict.put("marketRateDictionary", PlistConverter.sparseArrayToNSDictionary(marketRates));
        dict.put("unitFactoryArray", PlistConverter.intArrayToNSArray(unitFactories));
        dict.put("generateResourceDictionary", PlistConverter.sparseIntArrayToNSDictionary(generateResources));
        dict.put("knowledgeFactoryArray", PlistConverter.intArrayToNSArray(knowledgeFactories));
        dict.put("missionFactoryArray", PlistConverter.intArrayToNSArray(missionFactories));
        dict.put("modifierArray", PlistConverter.intArrayToNSArray(modifiers));
        dict.put("battleValueDictionary", battleValues.toPlist());
        dict.put("conquestPointsRateDictionary", PlistConverter.sparseIntArrayToNSDictionary(conquestPointsRates));
        dict.put("specialExchangeArray", PlistConverter.objectArrayToNSArray(specialExchanges));
        dict.put("upgradeFactoryArray", PlistConverter.intArrayToNSArray(upgradeFactories));
        dict.put("habitatType", NSObject.wrap(habitatType));
        return dict;
    }

    @Override protected void loadResources(Context context) {
        final String baseName = getBaseName();
        // Parent ids are loaded from the base name rather than the full identifier.
        super.loadResourceIds(context, baseName);
        String name = IdentifierNormalizer.normalize(baseName);
        // readyResId is the drawable and readyLevel the raw resource named by the normalized base
        // name; the description key uses the base type, for example bk_server_building_1200.
        readyResId = ResourceLookup.getDrawableId(context, name);
        readyLevel = ResourceLookup.getRawId(context, name);
        mDescriptionId = ResourceLookup.getStringIdOrDefault(context, "bk_server_building_" + getBaseType(), R.string.no_description);
    }

    public String getBaseName() {
        // Takes the text before the first slash, for example Mill for Mill/2; an identifier
        // without a slash comes back whole.
        String[] array = identifier.split("/");
        return array[0];
    }

    public boolean hasSpecialExchange() {
        return specialExchanges != null && specialExchanges.length > 0;
    }

    public boolean hasMarketRates() {
        return marketRates != null && marketRates.size() > 0;
    }

    public boolean canBuildHere(BkSession session, Habitat habitat) {
        // previous is the level that canBuild will be run on: the first upgradeTo entry of this
        // building or of its last queued order.
        Building previous = resolveUpgrade(session.gameModel.buildingList, habitat.getBuildingOrders());

        // Needs an upgrade target, no blocking queue entry and a resolved level whose knowledge,
        // scaled cost and volume checks pass; canBuild runs on that resolved level, not on this
        // one.
        return !hasNoUpgradeTo() &&
                !isUpgradeBlocked(habitat.getBuildingOrders(), session.gameModel.buildingList) &&
                previous != null && previous.canBuild(session, habitat);
    }

    public int getBaseType() {
        // Rounds the key down to a multiple of 100, so 1234 gives 1200; keys under 100 all map to
        // 1.
        return primaryKey >= 100 ? (primaryKey / 100) * 100 : 1;
    }

    public Building getPreviousUpgrade(BuildingList list) {
        // Looks up the building named by the first upgradeTo id, or returns null when upgradeTo is
        // null or empty.
        return !hasNoUpgradeTo() ? (Building) list.findById(upgradeTo[0]) : null;
    }

    @Override public String toString() {
        return identifier + " " + level + " (" + primaryKey + ")";
    }

    public Building resolveUpgrade(BuildingList list, BuildingOrderList orders) {
        // Without a queued order for this building the target follows this level's upgradeTo;
        // otherwise it follows the last queued order's building, so levels already queued are
        // skipped over.
        BuildingQueueEntry last = (BuildingQueueEntry) orders.filterByBuilding(this).last();
        if(orders.isEmpty() || last == null) { //no queue orders
            return getPreviousUpgrade(list);
        }

        Building lastQueuedBuilding = last.getBuilding(list);
        if(lastQueuedBuilding != null) {
            return lastQueuedBuilding.getPreviousUpgrade(list);
        }
        // Reached when the last queued order yields no building.
        return null;
    }

    public int getUpgradeResId(Context context) {
        // Loads lazily on first use and returns the raw resource id that loadResources stored.
        if(!isLoaded()) loadResources(context);
        return readyLevel;
    }

    public boolean hasBuffFactories() {
        return buffFactories != null && buffFactories.length > 0;
    }
}
