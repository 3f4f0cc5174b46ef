/*
 * Holds the world's rules for a session as server constants layered over the defaults set in the
 * field initialisers and the constructor. parse builds a fresh instance and runs applyConstants.
 * That method takes either a property-list object, read key by key with the current value as
 * fallback, or a GameConfig, copied field by field, and in every case marks the instance loaded.
 * mergeFrom fills a few strings from older settings when this instance lacks them. The nested
 * holder objects are created with the instance, so their fields start reachable without a null
 * check.
 */
package com.dorrefen.bk.model;

import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.HashMap;
import java.util.Map;

import plist.PlistReader;

/**
 * The world configuration the session works with: the start data's configuration plus the
 * feature switches and limits of the client. Keys the server leaves out keep the defaults.
 */
public class GameSettings extends GameConfig {

    /** How artifact bonuses are combined ("add" or "multiply"). */
    public static class ArtifactRules {
        /**
         * Both modes default to "multiply"; the dictionary keys applyConstants reads do not
         * include them.
         */
        public String bonusMode = "multiply";
        public String multiplierMode = "multiply";
    }

    /** Where the alliance chat runs. */
    public static class ChatConfig {
        /**
         * Null until the "chatHost" constant or mergeFrom supplies one; mergeFrom copies an
         * earlier host only while this one is still null.
         */
        public String host;
        /**
         * Default port 5222, replaced by "chatPort" when that key is present.
         */
        public int port = 5222;
        public int maxMessageLength = 500;
    }

    public static class FeatureToggle {
        public boolean enabled = true;
    }

    public static class WorldConfig {
        public int speedupLimit = 1;
    }

    public static class WelveRaConfig {
        /**
         * Filled from the "roundsPerLevel" dictionary by applyConstants; the array object itself
         * is not replaced there.
         */
        public SparseIntArray roundsPerLevel = new SparseIntArray();
    }

    /**
     * Set by applyConstants whatever the argument was, including null or an unsupported type;
     * isLoaded reports it.
     */
    private boolean loaded;

    public boolean allianceEnabled = true;
    public boolean allianceStatisticsEnabled = true;
    public boolean allianceNewsfeedEnabled = true;
    public boolean allianceNewsfeedLinkEnabled = true;
    public boolean allianceShareEnabled = true;
    public int allianceHelpReducedCost;
    public String adsVideoParameter;
    public ArtifactRules artifactRules = new ArtifactRules();
    public int battleRoundOffset;
    /**
     * Starts at 1 and is replaced by "carryCapacityPerUnit"; getCapacityFor answers this value.
     */
    public int carryCapacityPerUnit = 1;
    public ChatConfig chatConfig = new ChatConfig();
    public boolean claimEnabled = true;
    public int clipboardHistorySize = 10;
    public int conquerItemExchangeValue;
    public boolean conquestEnabled = true;
    public int defaultSpeed = 1;
    public int defaultStorage;
    public boolean earliestArrivalEnabled = true;
    public FeatureToggle featureToggle = new FeatureToggle();
    public boolean helpEnabled = true;
    public boolean helpRequestsEnabled = true;
    /**
     * The unit id arrays start empty rather than null and are replaced whole by the matching
     * "...UnitArray" constants.
     */
    public int[] hiddenUnitIds = new int[0];
    public boolean legacyDialogsEnabled;
    public boolean mapChatEnabled;
    public int maxReservationDays = 7;
    public int maxReservationsPerPlayer = 3;
    public int minReservationDays = 1;
    /**
     * Recruiting slots per level 0 to 2; the constructor seeds each with 1, and a positive
     * "habitatUnitRecruitingListBoundary" overwrites all three.
     */
    public SparseIntArray maxUnitOrders = new SparseIntArray();
    public int maxKnowledgeOrders = 1;
    public int minimumPoints;
    public boolean partialUpdatesEnabled = true;
    public boolean readOnlyMode;
    public int relocationCost;
    public boolean relocationEnabled;
    public boolean reservationEnabled = true;
    public boolean sponsorPayDisabled = true;
    public int spyItemExchangeValue;
    public boolean transportEnabled = true;
    public boolean updatesDisabled;
    /**
     * Building upgrade slots per public habitat type, seeded with 1 for every type by the
     * constructor and overwritten for all types by a positive
     * "habitatBuildingUpgradeListBoundary".
     */
    public Map<PublicHabitat.Type.PublicType, Integer> upgradeSlotsByType = new HashMap<>();
    public boolean useLegacyProfile;
    public int vacationLockHours;
    public WelveRaConfig welveRaConfig = new WelveRaConfig();
    public boolean welveRaEnabled = true;
    public boolean welveRaSliderEnabled = true;
    public WorldConfig worldConfig = new WorldConfig();
    public int transitSpeedupCostPerHour = 1;
    public int freeHabitatPrice;
    public int claimPrice;
    public String forumUrl;
    public int[] attackOnlyUnitIds = new int[0];
    public boolean forumEnabled = true;
    public boolean messagesBlocked;
    public String[] offerNames = new String[0];
    public int[] transportUnitIds = new int[0];
    public double rangeFactor = 1.0;
    /**
     * Stays Integer.MAX_VALUE unless the constants give "maxTroopDistance".
     */
    public int maxTroopDistance = Integer.MAX_VALUE;

    /**
     * Seeds the per-type and per-level slot tables so that lookups find 1 before any constants
     * arrive; applyConstants overwrites them only with positive boundaries, so these seeds survive
     * missing or non-positive values.
     */
    public GameSettings() {
        for (PublicHabitat.Type.PublicType type : PublicHabitat.Type.PublicType.values()) {
            upgradeSlotsByType.put(type, 1);
        }
        for (int level = 0; level < 3; level++) {
            maxUnitOrders.put(level, 1);
        }
    }

    /**
     * The result is marked loaded even when the argument holds none of the keys.
     */
    public static GameSettings parse(NSObject plist) {
        GameSettings settings = new GameSettings();
        settings.applyConstants(plist);
        return settings;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Keeps what this instance does not set from the earlier settings. */
    public void mergeFrom(GameSettings earlier) {
        // A null earlier leaves this instance unchanged.
        if (earlier == null) {
            return;
        }
        // Only these three values are inherited, and only when they are still null here; every
        // other field keeps what this instance has, even its defaults.
        if (adsVideoParameter == null) {
            adsVideoParameter = earlier.adsVideoParameter;
        }
        if (globalForum == null) {
            globalForum = earlier.globalForum;
        }
        if (chatConfig.host == null) {
            chatConfig.host = earlier.chatConfig.host;
        }
    }

    /** Reads the world's constants (a dictionary or a parsed configuration). */
    public void applyConstants(Object constants) {
        // Any property-list object first goes through fill; the explicit key reads below run only
        // for dictionaries and use the current value as fallback, so a missing key keeps the
        // default or the value fill set.
        if (constants instanceof NSObject) {
            fill(this, (NSObject) constants);
            if (constants instanceof NSDictionary) {
                NSDictionary d = (NSDictionary) constants;
                maxReservationDays = PlistReader.getInt(d, "maxReservationDays", maxReservationDays);
                maxReservationsPerPlayer = PlistReader.getInt(d, "maxReservationsPerPlayer", maxReservationsPerPlayer);
                minReservationDays = PlistReader.getInt(d, "minReservationDays", minReservationDays);
                // The knowledge order limit comes from "habitatKnowledgeOrderListBoundary", not
                // from a key named after the field.
                maxKnowledgeOrders = PlistReader.getInt(d, "habitatKnowledgeOrderListBoundary", maxKnowledgeOrders);
                carryCapacityPerUnit = PlistReader.getInt(d, "carryCapacityPerUnit", carryCapacityPerUnit);
                battleRoundOffset = PlistReader.getInt(d, "battleRoundOffset", battleRoundOffset);
                vacationLockHours = PlistReader.getInt(d, "vacationLockHours", vacationLockHours);
                freeHabitatPrice = PlistReader.getInt(d, "freeHabitatPrice", freeHabitatPrice);
                claimPrice = PlistReader.getInt(d, "claimPrice", claimPrice);
                transitSpeedupCostPerHour = PlistReader.getInt(d, "transitSpeedupCostPerHour", transitSpeedupCostPerHour);
                // Without a "forumUrl" key, a forumUrl already set is kept; otherwise globalForum
                // is used.
                forumUrl = PlistReader.getString(d, "forumUrl", forumUrl != null ? forumUrl : globalForum);
                sponsorPayDisabled = PlistReader.getBoolean(d, "sponsorPayDisabled", sponsorPayDisabled);
                chatConfig.host = PlistReader.getString(d, "chatHost", chatConfig.host);
                chatConfig.port = PlistReader.getInt(d, "chatPort", chatConfig.port);
                hiddenUnitIds = PlistReader.getIntArray(d, "hiddenUnitArray", hiddenUnitIds);
                attackOnlyUnitIds = PlistReader.getIntArray(d, "attackOnlyUnitArray", attackOnlyUnitIds);
                transportUnitIds = PlistReader.getIntArray(d, "transportUnitArray", transportUnitIds);
                rangeFactor = PlistReader.getDouble(d, "rangeFactor", rangeFactor);
                maxTroopDistance = PlistReader.getInt(d, "maxTroopDistance", maxTroopDistance);
                defaultStorage = PlistReader.getInt(d, "defaultStorage", defaultStorage);
                conquerItemExchangeValue = PlistReader.getInt(d, "conquerItemExchangeValue", conquerItemExchangeValue);
                spyItemExchangeValue = PlistReader.getInt(d, "spyItemExchangeValue", spyItemExchangeValue);
                // The value must be a dictionary; any other type that is present makes the cast
                // throw ClassCastException.
                if (d.get("roundsPerLevel") != null) {
                    PlistReader.fillSparseIntArray((NSDictionary) d.get("roundsPerLevel"), welveRaConfig.roundsPerLevel);
                }
                // -1 marks a missing key, and only a positive boundary replaces the three level
                // slots: 4 sets levels 0, 1 and 2 to 4, while 0 leaves the seeded 1s.
                int unitOrders = PlistReader.getInt(d, "habitatUnitRecruitingListBoundary", -1);
                if (unitOrders > 0) {
                    for (int level = 0; level < 3; level++) {
                        maxUnitOrders.put(level, unitOrders);
                    }
                }
                // The same rule holds for building slots: a positive value is applied to every
                // public habitat type alike.
                int buildingOrders = PlistReader.getInt(d, "habitatBuildingUpgradeListBoundary", -1);
                if (buildingOrders > 0) {
                    for (PublicHabitat.Type.PublicType type : PublicHabitat.Type.PublicType.values()) {
                        upgradeSlotsByType.put(type, buildingOrders);
                    }
                }
            }
        } else if (constants instanceof GameConfig) {
            // A GameConfig is copied field by field; any other argument, null included, changes
            // nothing but the loaded flag.
            copyConfig((GameConfig) constants);
        }
        loaded = true;
    }

    /**
     * Copies every GameConfig value listed here, globalForum included; a GameConfig field that is
     * not listed keeps its current value, so a new field must be added to this list to be taken
     * over.
     */
    private void copyConfig(GameConfig c) {
        allianceHelpEnabled = c.allianceHelpEnabled;
        allianceHelpMinimumDays = c.allianceHelpMinimumDays;
        freeAllianceHelpEnabled = c.freeAllianceHelpEnabled;
        premiumAllianceHelpEnabled = c.premiumAllianceHelpEnabled;
        playerStatisticsEnabled = c.playerStatisticsEnabled;
        attackProtectionEnabled = c.attackProtectionEnabled;
        bannersEnabled = c.bannersEnabled;
        castleBookmarksEnabled = c.castleBookmarksEnabled;
        chatEnabled = c.chatEnabled;
        clashesEnabled = c.clashesEnabled;
        eventsEnabled = c.eventsEnabled;
        rankCategoriesEnabled = c.rankCategoriesEnabled;
        rankingsFiltered = c.rankingsFiltered;
        reportsDisabled = c.reportsDisabled;
        reservationsEnabled = c.reservationsEnabled;
        globalForum = c.globalForum;
        currentTime = c.currentTime;
        durationPercent = c.durationPercent;
        maxDurationSeconds = c.maxDurationSeconds;
        minDurationSeconds = c.minDurationSeconds;
        minimumCastleSize = c.minimumCastleSize;
        shieldDuration = c.shieldDuration;
        shieldDurationMinutes = c.shieldDurationMinutes;
        alliancePlayerLimit = c.alliancePlayerLimit;
        newbieProtectionDays = c.newbieProtectionDays;
        minimumVacationHours = c.minimumVacationHours;
        vacationDelayHours = c.vacationDelayHours;
        unitsNeededForConquest = c.unitsNeededForConquest;
        transitDistanceDivisor = c.transitDistanceDivisor;
        spySecondsPerField = c.spySecondsPerField;
        maxMessageLength = c.maxMessageLength;
        maxDiscussionTitleLength = c.maxDiscussionTitleLength;
        maxForumMessageLength = c.maxForumMessageLength;
        maxForumTopicLength = c.maxForumTopicLength;
        maxAllianceDescriptionLength = c.maxAllianceDescriptionLength;
    }

    public boolean isAllianceEnabled() {
        return allianceEnabled;
    }

    public boolean isAllianceStatisticsEnabled() {
        return allianceStatisticsEnabled;
    }

    /** Units needed to take a habitat of the kind. */
    public int getConquestUnitCount(PublicHabitat.Type.PublicType type) {
        return unitsNeededForConquest;
    }

    /**
     * Delegates to getConquestUnitCount, so both answer the same count.
     */
    public int minimumUnitsFor(PublicHabitat.Type.PublicType type) {
        return getConquestUnitCount(type);
    }

    public int getFreeHabitatPrice(PublicHabitat.Type.PublicType type) {
        return freeHabitatPrice;
    }

    public int getClaimPrice(PublicHabitat.Type.PublicType type) {
        return claimPrice;
    }

    /** How much one transport unit carries to a habitat of the kind. */
    public int getCapacityFor(PublicHabitat.Type.PublicType type) {
        return carryCapacityPerUnit;
    }
}
