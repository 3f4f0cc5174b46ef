/*
 * Plain mutable record read and written through its public fields; AchievementStats keeps such
 * entries in its list and hands one to update.
 */
package com.dorrefen.tracking.achievement;

/**
 * One achievement and the player's progress on it (0 to 100): the value it watches (keyPath) and
 * the condition to reach (predicate, e.g. "player.artifacts >= 3").
 */
public class AchievementEntry {
    public String identifier;
    public String keyPath;
    public String predicate;
    public float progress;
    public boolean completed;
}
