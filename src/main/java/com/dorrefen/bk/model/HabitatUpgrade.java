/*
 * Holds one diplomatic relation read from a DiplomacyStatus: load copies its partner id, target
 * alliance and relationship, and the getters return them unchanged.
 */
package com.dorrefen.bk.model;

import app.pelnefen.DiplomacyStatus;

/**
 * One diplomatic relation of the own alliance to another alliance, as the server's Diplomacy
 * entries give it.
 */
public class HabitatUpgrade {

    private String id;
    private int allianceId;
    private int relationship;

    public void load(DiplomacyStatus status) {
        this.id = status.partnerId;
        this.allianceId = status.targetAlliance;
        this.relationship = status.relationship;
    }

    public String getId() {
        return id;
    }

    /** The other alliance. */
    public int getAllianceId() {
        return allianceId;
    }

    /** The id shown when the other alliance is not known. */
    public int getPlayerId() {
        // Returns the same alliance id as getAllianceId; no player id is stored.
        return allianceId;
    }

    public int getRelationship() {
        return relationship;
    }
}
