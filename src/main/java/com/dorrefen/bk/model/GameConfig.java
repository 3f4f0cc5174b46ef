/*
 * Holds the world's feature switches and limits, read from a plist dictionary. Each field starts
 * with a default, and fill passes the current value as the fallback to every PlistReader call, so
 * a key the dictionary lacks keeps whatever the field held before. That also lets fill run again
 * on an existing config to lay a partial update over earlier values.
 */
package com.dorrefen.bk.model;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import plist.PlistReader;

/**
 * The world's configuration as the server sends it with the start data ("defaultValues"): which
 * features are on and the limits of the world. Keys the server leaves out keep the defaults.
 */
public class GameConfig {

    /**
     * Switches that default to true stay on for a world that does not mention them; switches
     * without an initializer stay off.
     */
    public boolean allianceHelpEnabled = true;
    public int allianceHelpMinimumDays;
    public boolean freeAllianceHelpEnabled = true;
    public boolean premiumAllianceHelpEnabled = true;
    public boolean playerStatisticsEnabled = true;
    public boolean attackProtectionEnabled;
    public boolean bannersEnabled;
    public boolean castleBookmarksEnabled = true;
    public boolean chatEnabled;
    public boolean clashesEnabled = true;
    public boolean eventsEnabled = true;
    public boolean rankCategoriesEnabled;
    public boolean rankingsFiltered;
    public boolean reportsDisabled;
    public boolean reservationsEnabled = true;
    /**
     * Stays null until the dictionary has a forumUrl key.
     */
    public String globalForum;
    public long currentTime;
    public int durationPercent = 100;
    /**
     * Starts at the largest int, so without a maxDurationSeconds key the bound stays at
     * Integer.MAX_VALUE.
     */
    public int maxDurationSeconds = Integer.MAX_VALUE;
    public int minDurationSeconds;
    public int minimumCastleSize;
    public int shieldDuration;
    public int shieldDurationMinutes;
    public int alliancePlayerLimit;
    public int newbieProtectionDays;
    public int minimumVacationHours;
    public int vacationDelayHours;
    /**
     * Both start at 1 rather than 0; this keeps transitDistanceDivisor nonzero when its key is
     * absent.
     */
    public int unitsNeededForConquest = 1;
    public int transitDistanceDivisor = 1;
    public int spySecondsPerField;
    public int maxMessageLength;
    public int maxDiscussionTitleLength;
    public int maxForumMessageLength;
    public int maxForumTopicLength;
    public int maxAllianceDescriptionLength;

    /**
     * Starting from a fresh config means absent keys take the field initializers; a plist that is
     * not a dictionary gives all defaults.
     */
    public static GameConfig parse(NSObject plist) {
        GameConfig config = new GameConfig();
        fill(config, plist);
        return config;
    }

    /** Reads every key that is present into the config. */
    public static void fill(GameConfig config, NSObject plist) {
        // Returns with the config unchanged, not reset, when given null or a non-dictionary.
        if (!(plist instanceof NSDictionary)) {
            return;
        }
        NSDictionary d = (NSDictionary) plist;
        // Each call reads one key and falls back to the field's own value, so the order of these
        // lines does not matter and no key depends on another.
        config.allianceHelpEnabled = PlistReader.getBoolean(d, "allianceHelpEnabled", config.allianceHelpEnabled);
        config.allianceHelpMinimumDays = PlistReader.getInt(d, "allianceHelpMinimumDays", config.allianceHelpMinimumDays);
        config.freeAllianceHelpEnabled = PlistReader.getBoolean(d, "freeAllianceHelpEnabled", config.freeAllianceHelpEnabled);
        config.premiumAllianceHelpEnabled = PlistReader.getBoolean(d, "premiumAllianceHelpEnabled", config.premiumAllianceHelpEnabled);
        config.playerStatisticsEnabled = PlistReader.getBoolean(d, "playerStatisticsEnabled", config.playerStatisticsEnabled);
        config.attackProtectionEnabled = PlistReader.getBoolean(d, "attackProtectionEnabled", config.attackProtectionEnabled);
        config.bannersEnabled = PlistReader.getBoolean(d, "bannersEnabled", config.bannersEnabled);
        config.castleBookmarksEnabled = PlistReader.getBoolean(d, "castleBookmarksEnabled", config.castleBookmarksEnabled);
        config.chatEnabled = PlistReader.getBoolean(d, "chatEnabled", config.chatEnabled);
        config.clashesEnabled = PlistReader.getBoolean(d, "clashesEnabled", config.clashesEnabled);
        config.eventsEnabled = PlistReader.getBoolean(d, "eventsEnabled", config.eventsEnabled);
        config.rankCategoriesEnabled = PlistReader.getBoolean(d, "rankCategoriesEnabled", config.rankCategoriesEnabled);
        config.rankingsFiltered = PlistReader.getBoolean(d, "rankingsFiltered", config.rankingsFiltered);
        config.reportsDisabled = PlistReader.getBoolean(d, "reportsDisabled", config.reportsDisabled);
        config.reservationsEnabled = PlistReader.getBoolean(d, "reservationsEnabled", config.reservationsEnabled);
        // The plist key is forumUrl, although the field is called globalForum.
        config.globalForum = PlistReader.getString(d, "forumUrl", config.globalForum);
        // Read as a double and cast to long, which drops any fraction toward zero, so 1234.9
        // becomes 1234. The long fallback is widened to double for the call and narrowed back when
        // the key is absent.
        config.currentTime = (long) PlistReader.getDouble(d, "currentTime", config.currentTime);
        config.durationPercent = PlistReader.getInt(d, "durationPercent", config.durationPercent);
        config.maxDurationSeconds = PlistReader.getInt(d, "maxDurationSeconds", config.maxDurationSeconds);
        config.minDurationSeconds = PlistReader.getInt(d, "minDurationSeconds", config.minDurationSeconds);
        config.minimumCastleSize = PlistReader.getInt(d, "minimumCastleSize", config.minimumCastleSize);
        config.shieldDuration = PlistReader.getInt(d, "shieldDuration", config.shieldDuration);
        // shieldDuration and shieldDurationMinutes are separate keys, each read on its own;
        // neither is worked out from the other.
        config.shieldDurationMinutes = PlistReader.getInt(d, "shieldDurationMinutes", config.shieldDurationMinutes);
        config.alliancePlayerLimit = PlistReader.getInt(d, "alliancePlayerLimit", config.alliancePlayerLimit);
        config.newbieProtectionDays = PlistReader.getInt(d, "newbieProtectionDays", config.newbieProtectionDays);
        config.minimumVacationHours = PlistReader.getInt(d, "minimumVacationHours", config.minimumVacationHours);
        config.vacationDelayHours = PlistReader.getInt(d, "vacationDelayHours", config.vacationDelayHours);
        config.unitsNeededForConquest = PlistReader.getInt(d, "unitsNeededForConquest", config.unitsNeededForConquest);
        config.transitDistanceDivisor = PlistReader.getInt(d, "transitDistanceDivisor", config.transitDistanceDivisor);
        config.spySecondsPerField = PlistReader.getInt(d, "spySecondsPerField", config.spySecondsPerField);
        config.maxMessageLength = PlistReader.getInt(d, "maxMessageLength", config.maxMessageLength);
        config.maxDiscussionTitleLength = PlistReader.getInt(d, "maxDiscussionTitleLength", config.maxDiscussionTitleLength);
        config.maxForumMessageLength = PlistReader.getInt(d, "maxForumMessageLength", config.maxForumMessageLength);
        config.maxForumTopicLength = PlistReader.getInt(d, "maxForumTopicLength", config.maxForumTopicLength);
        config.maxAllianceDescriptionLength = PlistReader.getInt(d, "maxAllianceDescriptionLength", config.maxAllianceDescriptionLength);
    }

    /**
     * Accessors for two switches; every other setting is read through its public field.
     */
    public boolean isAllianceHelpEnabled() {
        return allianceHelpEnabled;
    }

    public boolean isPlayerStatisticsEnabled() {
        return playerStatisticsEnabled;
    }
}
