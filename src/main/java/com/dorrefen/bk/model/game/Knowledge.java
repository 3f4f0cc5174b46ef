/*
 * Describes a research of the game data. parse fills its prerequisite and modifier ids, and the
 * resource getters look up its icon and description. The habitat checks test whether it is
 * researched, queued, researchable by some building and affordable. getEnables searches the whole
 * GameModel for entries that list this knowledge's primary key as required. The Enables kind of
 * each entry then decides its label and the detail screen opened for it. Costs are scaled by a
 * multiplier built from the session's artifacts.
 */
package com.dorrefen.bk.model.game;

import android.content.Context;
import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.BuildingType;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatEntity;
import com.dorrefen.bk.model.habitat.KnowledgeOrder;
import com.dorrefen.bk.model.habitat.TimedHabitatOrder;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import app.artifacts.ArtifactMultiplier;
import app.modifier.Building;
import app.text.IdentifierNormalizer;
import app.util.ArrayUtils;
import app.util.ResourceLookup;
import plist.PlistReader;

/**
 * A knowledge (research) of the game data.
 */
public class Knowledge extends BuildingType {

    /** Artifact id whose bonus scales research costs. */
    private static final int COST_ARTIFACT = 1;

    /**
     * Primary keys of the knowledge that must be researched first; getEnables searches these
     * arrays.
     */
    public int[] requiredKnowledges = new int[0];
    /**
     * Ids read from modifierArray; empty when the key is absent.
     */
    public int[] modifiers = new int[0];

    /** What a knowledge makes possible, by kind. */
    public enum Enables {
        KNOWLEDGES, UNITS, BUILDINGS, MISSIONS;

        /** What the knowledge opens up for the target: research, recruitment, the building's level, missions. */
        public String getDescription(HabitatEntity target, BkContext context) {
            // BUILDINGS needs a Building target, because its level goes into the label; the other
            // kinds ignore the target.
            switch (this) {
                case KNOWLEDGES: return context.getString(R.string.research);
                case UNITS: return context.getString(R.string.recruit);
                case BUILDINGS: return context.getString(R.string.level_xd, ((Building) target).level);
                // MISSIONS and any other kind fall to the default.
                default: return context.getString(R.string.missions);
            }
        }

        /** Opens the detail screen of the target. */
        public void showDetail(com.dorrefen.bk.controller.Controller controller, HabitatEntity target) {
            // Every kind opens its screen by the target's primary key.
            switch (this) {
                case KNOWLEDGES: com.dorrefen.bk.ui.castle.knowledge.KnowledgeDetailController.show(controller, target.primaryKey); break;
                case UNITS: com.dorrefen.bk.ui.castle.unit.UnitDetailController.showUnitDetail(controller, target.primaryKey); break;
                case BUILDINGS: com.dorrefen.bk.ui.castle.building.BuildingDetailsController.showDetails(controller, target.primaryKey, true); break;
                default: com.dorrefen.bk.ui.castle.mission.MissionDetailController.show(controller, target.primaryKey);
            }
        }
    }

    public static class CostModifier extends ArtifactMultiplier {
        /**
         * The constructor is private; Factory.create is the only way to get one.
         */
        private CostModifier() {
            super(COST_ARTIFACT);
        }

        public static Factory factory() {
            return new Factory();
        }
    }

    public static class Factory {
        public ArtifactMultiplier create(BkSession session) {
            // Returns what updateFromSession returns; isAffordable casts that back to
            // CostModifier, so it must be one.
            return new CostModifier().updateFromSession(session);
        }
    }

    public static int applyCostModifier(CostModifier modifier, int amount) {
        // Scales the amount through the modifier's scaleCeil.
        return modifier.scaleCeil(amount);
    }

    public static Knowledge parse(NSObject plist) {
        Knowledge knowledge = new Knowledge();
        // Base fields are loaded first; missing keys keep the empty arrays.
        loadFromPlist(knowledge, plist);
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            knowledge.requiredKnowledges = PlistReader.getIntArray(dict, "requiredKnowledgeArray", knowledge.requiredKnowledges);
            knowledge.modifiers = PlistReader.getIntArray(dict, "modifierArray", knowledge.modifiers);
        }
        return knowledge;
    }

    @Override
    protected void loadDescription(Context context) {
        // Looks up "bk_server_knowledge_" plus the normalized identifier and falls back to the
        // no_description string.
        mDescriptionId = ResourceLookup.getStringIdOrDefault(context,
                "bk_server_knowledge_" + IdentifierNormalizer.normalize(identifier), R.string.no_description);
    }

    public int getDescriptionId(Context context) {
        // Resources are loaded once on first use.
        if (!isLoaded()) {
            loadResources(context);
        }
        return mDescriptionId;
    }

    public int getIconResId(Context context) {
        return getIconId(context);
    }

    public boolean isResearched(Habitat habitat) {
        // A null habitat counts as not researched.
        return habitat != null && habitat.hasKnowledge(this);
    }

    public boolean isResearched(Habitat habitat, BkSession session) {
        // The session does not affect the result.
        return isResearched(habitat);
    }

    public boolean isInOrderQueue(Habitat habitat) {
        if (habitat == null) {
            return false;
        }
        // Any queued order with this knowledge's primary key counts, whatever its position or
        // progress.
        for (TimedHabitatOrder order : habitat.getKnowledgeOrders()) {
            if (order.getTypeId() == primaryKey) {
                return true;
            }
        }
        return false;
    }

    /** A building of the habitat can research this knowledge. */
    public boolean hasRequiredBuilding(Habitat habitat, BuildingList buildingList) {
        if (habitat == null) {
            return false;
        }
        // Building ids the list does not know are skipped; the first building whose
        // knowledgeFactories contains this key gives true.
        for (int id : habitat.getBuildingIds()) {
            Building building = buildingList.findById(id);
            if (building != null && ArrayUtils.contains(building.knowledgeFactories, primaryKey)) {
                return true;
            }
        }
        return false;
    }

    /** The habitat has the resources for the research, after the artifact cost bonus. */
    public boolean isAffordable(Habitat habitat, BkSession session) {
        // Without a cost dictionary the research counts as free, and the habitat is not consulted.
        if (buildResourceDictionary == null) {
            return true;
        }
        CostModifier modifier = (CostModifier) factory().create(session);
        // Each cost is copied under its resource id and scaled by the artifact multiplier, then
        // the habitat compares the copy with its stock; habitat must not be null here.
        SparseIntArray costs = new SparseIntArray(buildResourceDictionary.size());
        for (int i = 0; i < buildResourceDictionary.size(); i++) {
            costs.put(buildResourceDictionary.keyAt(i), applyCostModifier(modifier, buildResourceDictionary.valueAt(i)));
        }
        return habitat.hasResources(session, costs);
    }

    private static Factory factory() {
        return CostModifier.factory();
    }

    /** The knowledge, units, buildings and missions that name this knowledge as required. */
    public Map<Enables, List<HabitatEntity>> getEnables(GameModel model) {
        // EnumMap keeps the kinds in declaration order. A kind without entries has no key rather
        // than an empty list.
        Map<Enables, List<HabitatEntity>> result = new EnumMap<>(Enables.class);
        // Null lists in the model are skipped.
        if (model.knowledgeList != null) {
            for (Knowledge k : model.knowledgeList) {
                if (ArrayUtils.contains(k.requiredKnowledges, primaryKey)) {
                    add(result, Enables.KNOWLEDGES, k);
                }
            }
        }
        if (model.unitList != null) {
            for (GameUnit unit : model.unitList) {
                if (ArrayUtils.contains(unit.requiredKnowledge, primaryKey)) {
                    add(result, Enables.UNITS, unit);
                }
            }
        }
        if (model.buildingList != null) {
            for (Building building : model.buildingList) {
                if (ArrayUtils.contains(building.requiredKnowledge, primaryKey)) {
                    add(result, Enables.BUILDINGS, building);
                }
            }
        }
        return result;
    }

    private static void add(Map<Enables, List<HabitatEntity>> map, Enables kind, HabitatEntity entity) {
        // The list for a kind is created on its first entry.
        List<HabitatEntity> list = map.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            map.put(kind, list);
        }
        list.add(entity);
    }

    public String getDisplayName(android.content.Context context) {
        // Delegates to getName.
        return getName(context);
    }
}
