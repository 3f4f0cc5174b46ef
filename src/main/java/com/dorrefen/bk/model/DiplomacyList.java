/*
 * A list of relation records that can be filtered by the kind of relationship each one reports or
 * searched by alliance id.
 */
package com.dorrefen.bk.model;

import java.util.ArrayList;

/**
 * The own alliance's relations to other alliances.
 */
public class DiplomacyList extends ArrayList<HabitatUpgrade> {

    /** The relations of one kind (see DiplomacyStates). */
    public ArrayList<HabitatUpgrade> getRelations(int relationship) {
        ArrayList<HabitatUpgrade> result = new ArrayList<>();
        for (HabitatUpgrade relation : this) {
            if (relation.getRelationship() == relationship) {
                result.add(relation);
            }
        }
        return result;
    }

    /** The relation to the alliance, or the fallback when there is none. */
    public int getRelation(int allianceId, int fallback) {
        // Returns the first record for the alliance, so any later duplicates are ignored; if there
        // is no record, the caller's fallback comes back.
        for (HabitatUpgrade relation : this) {
            if (relation.getAllianceId() == allianceId) {
                return relation.getRelationship();
            }
        }
        return fallback;
    }
}
