/*
 * Describes a recruitable unit. parse and toPlist move its fields between a game data dictionary
 * and this object. The icon, description, poster and sound getters resolve app resources from the
 * normalized identifier. The remaining methods combine its speed, in seconds per field, with
 * habitat modifiers and distances into travel times and arrival checks. Travel time is speed ×
 * distance × 1000 × modifier factor in milliseconds, while the arrival checks use the raw speed.
 * Two artifact multiplier classes scale unit costs by the same artifact.
 */
package com.dorrefen.bk.model.game;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.BuildingType;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

import app.artifacts.ArtifactMultiplier;
import app.modifier.HabitatModifier;
import app.support.DeviceProfile;
import app.text.IdentifierNormalizer;
import app.util.ResourceLookup;
import app.util.TimeUtils;
import plist.PlistReader;

/**
 * A unit type of the game data: costs, capacity, speed (seconds per field) and battle values.
 */
public class GameUnit extends BuildingType {

    /** Artifact id whose bonus scales unit costs. */
    private static final int COST_ARTIFACT = 3;

    public int capacity;
    public String corpsType;
    /**
     * Seconds per field, so a larger value is slower; travel times multiply it by the distance.
     */
    public int speed;
    public BattleValues battleValues = new BattleValues();
    public int[] requiredKnowledge = new int[0];
    /**
     * After parse this is the same array object as requiredKnowledge, not a copy, and toPlist does
     * not write it.
     */
    public int[] knowledgeDependencies = new int[0];
    public int[] storeResources = new int[0];
    /**
     * Copied from volumeAmount in parse and not written by toPlist.
     */
    public int transportAmount;
    public int[] travelSpec;

    /** Cost multiplier from the player's artifacts, used for the recruiting costs. */
    public static class CostFactor extends ArtifactMultiplier {
        /**
         * The constructor is private; newInstance is the only way to get one.
         */
        private CostFactor() {
            super(COST_ARTIFACT);
        }

        public static CostFactor newInstance() {
            return new CostFactor();
        }

        public ArtifactMultiplier forSession(BkSession session) {
            // Returns whatever updateFromSession returns, typed as the base multiplier.
            return updateFromSession(session);
        }
    }

    /** Cost multiplier from the player's artifacts, used for the unit details. */
    public static class CostCalculator extends ArtifactMultiplier {
        private CostCalculator() {
            super(COST_ARTIFACT);
        }

        public static CostCalculator create() {
            return new CostCalculator();
        }

        public CostCalculator withSession(BkSession session) {
            // Same update as CostFactor.forSession, but this returns the calculator itself so
            // calls can be chained.
            updateFromSession(session);
            return this;
        }
    }

    public static int resourceCost(CostFactor factor, int amount) {
        // Scales the amount through the factor's scaleCeil.
        return factor.scaleCeil(amount);
    }

    /**
     * Same computation as resourceCost, for the other multiplier class.
     */
    public static int calculateCost(CostCalculator calculator, int amount) {
        return calculator.scaleCeil(amount);
    }

    public static GameUnit parse(NSObject plist) {
        GameUnit unit = new GameUnit();
        // Base fields, including volumeAmount, are loaded first; transportAmount is copied from
        // volumeAmount below, so this order matters.
        loadFromPlist(unit, plist);
        // A plist that is not a dictionary leaves only the base fields set.
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            // Each key falls back to the current field value when absent, so missing keys keep the
            // defaults declared above.
            unit.capacity = PlistReader.getInt(dict, "storeAmount", unit.capacity);
            unit.corpsType = PlistReader.getString(dict, "corps", unit.corpsType);
            unit.speed = PlistReader.getInt(dict, "secondsPerField", unit.speed);
            unit.requiredKnowledge = PlistReader.getIntArray(dict, "requiredKnowledgeArray", unit.requiredKnowledge);
            unit.knowledgeDependencies = unit.requiredKnowledge;
            unit.storeResources = PlistReader.getIntArray(dict, "storeResourceArray", unit.storeResources);
            unit.transportAmount = unit.volumeAmount;
            NSObject values = dict.get("battleValueDictionary");
            // battleValues is replaced only when the dictionary has battle values; otherwise it
            // stays an empty BattleValues.
            if (values != null) {
                unit.battleValues = BattleValues.fromPlist(values);
            }
        }
        return unit;
    }

    @Override
    public NSObject toPlist() {
        // Relies on the base class writing a dictionary. The keys added are the ones parse reads,
        // so GameModel save and load round-trip them.
        NSDictionary dict = (NSDictionary) super.toPlist();
        dict.put("storeAmount", NSObject.wrap(capacity));
        // A null corps is left out, and parse then keeps null.
        if (corpsType != null) {
            dict.put("corps", NSObject.wrap(corpsType));
        }
        dict.put("secondsPerField", NSObject.wrap(speed));
        dict.put("battleValueDictionary", battleValues.toPlist());
        dict.put("requiredKnowledgeArray", app.util.PlistConverter.intArrayToNSArray(requiredKnowledge));
        dict.put("storeResourceArray", app.util.PlistConverter.intArrayToNSArray(storeResources));
        return dict;
    }

    public boolean isSame(GameUnit other) {
        // Only the primary keys are compared; the other fields may differ.
        return other != null && other.primaryKey == primaryKey;
    }

    public int getIconResId(Context context) {
        // The three icon getters all return getIconId.
        return getIconId(context);
    }

    public int getIconRes(Context context) {
        return getIconId(context);
    }

    public int getIcon(Context context) {
        return getIconId(context);
    }

    public int getDescriptionResId(Context context) {
        // Resources are loaded once on first use; loadDescription below supplies the description
        // id.
        if (!isLoaded()) {
            loadResources(context);
        }
        return mDescriptionId;
    }

    @Override
    protected void loadDescription(Context context) {
        // Looks up "bk_server_unit_" plus the normalized identifier and falls back to the
        // no_description string.
        mDescriptionId = ResourceLookup.getStringIdOrDefault(context,
                "bk_server_unit_" + IdentifierNormalizer.normalize(identifier), com.dorrefen.bk.R.string.no_description);
    }

    /** The unit's poster image (drawable id; 0 when there is none). */
    public int getPoster(DeviceProfile profile, BkContext context) {
        // The drawable is named after the normalized identifier plus "_poster".
        return ResourceLookup.getDrawableId(context, IdentifierNormalizer.normalize(identifier) + "_poster");
    }

    public int getRecruitSound(BkContext context) {
        // The raw resource carries the normalized identifier as its name.
        return ResourceLookup.getRawId(context, IdentifierNormalizer.normalize(identifier));
    }

    /** Speed factor of the habitat's modifiers on this unit; 1 without modifiers. */
    public BigDecimal getSpeedModifier(BkContext context, Habitat habitat) {
        // Starts at 1 and multiplies in every modifier of the habitat that targets this unit's
        // primary key with a positive percentage. Example: 0.9 and 0.8 give 0.72. A null habitat
        // or a null modifier list leaves 1.
        BigDecimal factor = BigDecimal.ONE;
        ModifierList modifiers = habitat != null ? habitat.getModifierList(context.session.gameModel) : null;
        if (modifiers != null) {
            for (HabitatModifier modifier : modifiers) {
                if (modifier.targets != null && modifier.targets.contains(primaryKey)
                        && modifier.percentage != null && modifier.percentage.signum() > 0) {
                    factor = factor.multiply(modifier.percentage);
                }
            }
        }
        return factor;
    }

    /** Travel time between the habitats in milliseconds. */
    public long getTravelMillis(BkContext context, Habitat habitat, PublicHabitat target) {
        // habitat must not be null here.
        int distance = habitat.distanceTo(target);
        BigDecimal modifier = getSpeedModifier(context, habitat);
        // The long cast keeps speed × distance × 1000 from overflowing int, and longValue drops
        // the fraction. Example: 600 s per field over 3 fields with factor 0.8 gives 1,800,000 ×
        // 0.8 = 1,440,000 ms.
        return BigDecimal.valueOf((long) speed * distance * 1000L).multiply(modifier).longValue();
    }

    public long getTravelTime(BkContext context, Habitat habitat, PublicHabitat target) {
        // Same value as getTravelMillis.
        return getTravelMillis(context, habitat, target);
    }

    /** Cost in time of the travel to the target, in milliseconds. */
    public long calculateCost(BkContext context, Habitat habitat, PublicHabitat target) {
        // Same value as getTravelMillis, despite the cost name.
        return getTravelMillis(context, habitat, target);
    }

    public BigDecimal getCostFor(BkContext context, Habitat habitat) {
        // Gives modified seconds per field, not a whole trip. Example: 600 × 0.72 = 432.
        return getSpeedModifier(context, habitat).multiply(BigDecimal.valueOf(speed));
    }

    /** Arrival time at the transit's target if this unit left now. */
    public BkDeviceDate getTimeFor(BkContext context, Transit transit) {
        PublicHabitat origin = transit.getOrigin();
        PublicHabitat target = transit.getTarget();
        // A missing origin or target counts as distance 0, so the result is the current time.
        int distance = origin != null && target != null ? origin.distanceTo(target) : 0;
        // Uses the raw speed without habitat modifiers, counted from the current time.
        return BkDeviceDate.fromMillis(TimeUtils.currentTime() + (long) speed * distance * 1000L);
    }

    public Date getAvailableDate(BkContext context, Transit transit) {
        // BkDeviceDate is returned as a plain Date.
        return getTimeFor(context, transit);
    }

    /** A unit sent now arrives before the transit when it is not slower than its slowest unit. */
    public boolean isAvailableAt(BkContext context, Transit transit) {
        Date arrival = transit.getArrivalDate();
        // A transit without an arrival date accepts any unit, and arriving at the same moment
        // counts as in time.
        return arrival == null || !getTimeFor(context, transit).after(arrival);
    }

    public boolean isTooSlow(BkContext context, Transit transit) {
        // Exact inverse of isAvailableAt.
        return !isAvailableAt(context, transit);
    }

    public boolean isEnabledFor(BkContext context, Transit transit) {
        // A null transit is never enabled.
        return transit != null && isAvailableAt(context, transit);
    }

    /** Battle values with the modifiers of this unit's corps applied. */
    public BattleValues getModifiedBattleValues(BkContext context, ModifierList modifiers) {
        // A new map is built, so the unit's own battleValues stay unchanged.
        BattleValues values = new BattleValues();
        for (java.util.Map.Entry<String, java.util.Map<String, Integer>> entry : battleValues.entrySet()) {
            // Each inner map is copied before it is scaled.
            HashMap<String, Integer> byKind = new HashMap<>(entry.getValue());
            if (modifiers != null) {
                for (HabitatModifier modifier : modifiers) {
                    if (corpsType != null && corpsType.equals(modifier.corps)
                            && modifier.percentage != null && modifier.percentage.signum() > 0) {
                        // Each matching modifier multiplies every value and truncates it to int,
                        // so several modifiers compound on truncated values. Example: 10 × 1.15 =
                        // 11.5 becomes 11. Putting to existing keys is not a structural change, so
                        // iterating keySet is not disturbed.
                        for (String kind : byKind.keySet()) {
                            byKind.put(kind, modifier.percentage.multiply(BigDecimal.valueOf(byKind.get(kind))).intValue());
                        }
                    }
                }
            }
            values.put(entry.getKey(), byKind);
        }
        return values;
    }

    /** Orders units by their order in the game data, then name. */
    public String getSortKey(android.content.Context context) {
        // Zero padding to five digits makes string order match numeric order. Example: order 7 and
        // name "Archer" give "00007_Archer".
        return String.format(java.util.Locale.US, "%05d_%s", order, getName(context));
    }

    /** Seconds per field in the habitat, with its modifiers. */
    public BigDecimal getSpeed(BkContext context, Habitat habitat) {
        // Same product as getCostFor.
        return BigDecimal.valueOf(speed).multiply(getSpeedModifier(context, habitat));
    }
}
