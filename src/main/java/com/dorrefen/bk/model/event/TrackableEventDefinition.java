/*
 * Holds the client-side copy of one server event and derives a type, requirements and rewards from
 * it. load or update fill it from a TrackableEvent. A field is overwritten only when the event has
 * a value for it, so absent values keep what an earlier update stored. The getters only read this
 * state, except getRewards, which builds Reward objects with icons on every call. Requirements are
 * rebuilt from the conditions whenever the event carries conditions, so both lists come from the
 * same event.
 */
package com.dorrefen.bk.model.event;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.pelnefen.Condition;
import app.pelnefen.TrackableEvent;
import app.text.IdentifierNormalizer;
import app.util.ResourceLookup;
import model.Identifiable;
import requirement.Requirement;

/**
 * An event the server tracks for the player (tutorial step, task, world event): its conditions,
 * rewards and deadline.
 */
public class TrackableEventDefinition {

    /** What kind of event it is; events are listed in this order. */
    public enum Type {
        /**
         * The type is never read from the server; update derives it from the key, the conditions
         * and the deadline.
         */
        TUTORIAL_EVENT, WORLD_EVENT, TASK_EVENT, INFO_EVENT
    }

    /** One reward: what is given and how much. */
    public static class Reward {
        public final String identifier;
        public final int amount;
        public final int iconResId;

        public Reward(String identifier, int amount, int iconResId) {
            this.identifier = identifier;
            this.amount = amount;
            this.iconResId = iconResId;
        }
    }

    private String key;
    /**
     * Only a default until the first applied event, since every branch at the end of update
     * reassigns it.
     */
    private Type type = Type.TASK_EVENT;
    private BkDeviceDate date;
    /**
     * Stays 1 unless an event sets a positive completionLimit; a zero or negative limit keeps the
     * previous value.
     */
    private int maxRepetitions = 1;
    private BkServerTrackableEventClientInfo clientInfo;
    private List<Requirement> requirements = new ArrayList<>();
    /**
     * Holds the event's own list reference, not a copy; requirements holds the same conditions
     * converted to Requirement objects.
     */
    private List conditions = new ArrayList();
    /**
     * Raw map from reward key to amount; it stays null until an event with rewards is applied.
     */
    private Map rewards;

    public void load(TrackableEvent event) {
        // A first load and later updates go through the same merge in update.
        update(event);
    }

    public void update(Identifiable source) {
        // Any other Identifiable source is ignored and leaves every field unchanged.
        if (!(source instanceof TrackableEvent)) {
            return;
        }
        TrackableEvent event = (TrackableEvent) source;
        // The key is overwritten even with null, unlike the fields below, which change only when
        // the event has a value.
        this.key = event.eventName;
        if (event.deadline != null) {
            // The deadline is converted with the event's own model into a device date.
            this.date = BkDeviceDate.fromTime(event.deadline.getTime(), event.model);
        }
        if (event.completionLimit > 0) {
            this.maxRepetitions = event.completionLimit;
        }
        if (event.clientInfo != null) {
            this.clientInfo = event.clientInfo;
        }
        if (event.rewards != null) {
            this.rewards = event.rewards;
        }
        if (event.conditions != null) {
            this.conditions = event.conditions;
            // Every element must be a Condition or the cast fails; a missing value becomes a
            // requirement amount of 0.
            List<Requirement> list = new ArrayList<>(event.conditions.size());
            for (Object o : event.conditions) {
                Condition condition = (Condition) o;
                list.add(new Requirement(condition.identifier, condition.value != null ? condition.value : 0));
            }
            this.requirements = list;
        }
        // Tested in this order: a key starting with "tutorial" wins, then no conditions gives an
        // info event, then a deadline gives a world event. The test reads this event, not the
        // stored fields. Example: key "tutorial_1" with a deadline is still TUTORIAL_EVENT.
        if (key != null && key.startsWith("tutorial")) {
            type = Type.TUTORIAL_EVENT;
        } else if (event.conditions == null || event.conditions.isEmpty()) {
            type = Type.INFO_EVENT;
        } else if (event.deadline != null) {
            type = Type.WORLD_EVENT;
        } else {
            type = Type.TASK_EVENT;
        }
    }

    /** Definitions are stored under their event name. */
    public String getId() {
        return key;
    }

    public String getKey() {
        return key;
    }

    public Type getType() {
        return type;
    }

    /** The deadline of the event, or null. */
    public BkDeviceDate getDate() {
        return date;
    }

    /**
     * Same value as getDate, the deadline, or null without one.
     */
    public BkDeviceDate getEndDate() {
        return date;
    }

    public int getMaxRepetitions() {
        return maxRepetitions;
    }

    public BkServerTrackableEventClientInfo getClientInfo() {
        return clientInfo;
    }

    /** The server's conditions (app.pelnefen.Condition). */
    public List getConditions() {
        return conditions;
    }

    /** How many times the event can be completed; more than one makes it a multi-stage event. */
    public int getStageCount() {
        return maxRepetitions;
    }

    public List<Requirement> getRequirements() {
        return requirements;
    }

    /** The rewards with their icons, or null when the event gives none. */
    public List<Reward> getRewards(Player player, BkContext context) {
        // An empty map is treated like no rewards, so callers only need a null check.
        if (rewards == null || rewards.isEmpty()) {
            return null;
        }
        List<Reward> list = new ArrayList<>(rewards.size());
        for (Object entryObject : rewards.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            // Keys are used by their string form, and a value that is not a Number counts as 0.
            // The icon is looked up under the normalized key plus "_icon".
            String identifier = String.valueOf(entry.getKey());
            int amount = entry.getValue() instanceof Number ? ((Number) entry.getValue()).intValue() : 0;
            int icon = ResourceLookup.getDrawableId(context, IdentifierNormalizer.normalize(identifier) + "_icon");
            list.add(new Reward(identifier, amount, icon));
        }
        // A new list is built on every call, in the map's iteration order.
        return list;
    }
}
