/*
 * Describes one tutorial step read from JSON and decides whether that step still applies to the
 * player's selected habitat.
 */
package com.dorrefen.bk.tutorial;

import com.google.gson.annotations.SerializedName;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.Knowledge;

public class Step {
    public enum Type {
        BUILDING, UNIT, KNOWLEDGE, MISSION, TRANSIT, NONE_TYPE, COMPLETED, ARTIFACT
    }

    public Type type;

    public String baseIdentifier;
    public String buildingBaseIdentifier;
    /**
     * Gson fills this field from the JSON key fileName.
     */
    @SerializedName("fileName")
    public String filename;

    public boolean shown = false;

    /**
     * Only KNOWLEDGE steps can fail: such a step is skipped when the selected habitat already
     * holds the knowledge named by baseIdentifier. Every other type passes.
     */
    public boolean preconditionsMet(Session session) {
        if (type.equals(Type.KNOWLEDGE)) {
            Knowledge knowledge = session.model.knowledges.findByIdentifier(baseIdentifier);
            if (session.selectedHabitat().knowledges.contains(knowledge)) {
                return false;
            }
        }
        return true;
    }
}
