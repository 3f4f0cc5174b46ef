/*
 * Holds one page-tutorial step as Gson reads it from JSON, plus a per-session seen flag, and
 * decides whether a game action ends the step.
 */
package com.dorrefen.bk.tutorial;

import com.google.gson.annotations.SerializedName;

/**
 * A step of the page tutorial (assets "tutorial.json"): its page name, and the action that ends
 * it (type, and the identifier of the building, unit, ... or null for any).
 */
public class LegacyTutorialStep {

    public enum Type {
        BUILDING, UNIT, KNOWLEDGE, MISSION, TRANSIT, NONE_TYPE, COMPLETED, ARTIFACT
    }

    public Type type;
    public String baseIdentifier;
    /**
     * The JSON key is "fileName", not "name".
     */
    @SerializedName("fileName")
    public String name;
    /**
     * Gson skips transient fields, so this is never read from JSON and starts false for every
     * loaded step.
     */
    private transient boolean seen;

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    /** Whether the action ends this step: same type and, if the step names one, same identifier. */
    public boolean matches(Type actionType, String identifier) {
        // A null baseIdentifier matches any identifier, including null; a set one must equal the
        // action's identifier, so a null identifier never matches it.
        return type == actionType && (baseIdentifier == null || baseIdentifier.equals(identifier));
    }
}
