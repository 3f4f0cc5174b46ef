package com.dorrefen.tracking.achievement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The achievements of a store's achievement service and the counts of actions toward them;
 * subclasses count the actions, send changed progress to the service and store it.
 */
public abstract class AchievementStats {

    public final List<AchievementEntry> entries = new ArrayList<AchievementEntry>();
    protected final Map<String, Integer> counts = new HashMap<String, Integer>();

    public synchronized int getCount(String identifier) {
        Integer count = counts.get(identifier);
        return count != null ? count.intValue() : 0;
    }

    /** Sends the entry's progress to the service. */
    public abstract void update(AchievementEntry entry);

    /** Keeps the progress of all entries. */
    public abstract void save();
}
