/*
 * Holds one relation between two alliances by id. load fills it from the server relation, then
 * update looks up both alliances and the selected player's alliance in the database. The getters
 * for the alliances never return null; they fall back to an object that carries only the id.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.IDatabase;

import app.pelnefen.AllianceRelation;

/**
 * A sharing of the map view between two alliances; active once the receiver accepted it.
 */
public class AllianceSharing {

    private String id;
    private int senderAllianceId;
    private int receiverAllianceId;
    private boolean accepted;
    private int type;
    private PublicAlliance sourceAlliance;
    private PublicAlliance targetAlliance;
    /**
     * 0 until update runs, or when the selected player is missing, which makes isOutgoing false.
     */
    private int ownAllianceId;

    public void load(AllianceRelation relation) {
        this.id = relation.relationId;
        this.senderAllianceId = relation.sourceAlliance;
        this.receiverAllianceId = relation.destinationAlliance;
        this.accepted = relation.accepted;
        this.type = relation.type;
    }

    public void update(IDatabase database, AllianceRelation relation) {
        this.sourceAlliance = database.getAlliance(senderAllianceId);
        this.targetAlliance = database.getAlliance(receiverAllianceId);
        com.dorrefen.bk.model.PublicPlayer own = database.getPlayer(database.getSelectedPlayerId());
        this.ownAllianceId = own != null ? own.getAllianceId() : 0;
    }

    public String getId() {
        return id;
    }

    public String getSharingId() {
        return id;
    }

    public int getSenderAllianceId() {
        return senderAllianceId;
    }

    public int getSourceAllianceId() {
        return senderAllianceId;
    }

    public int getReceiverAllianceId() {
        return receiverAllianceId;
    }

    public int getTargetAllianceId() {
        return receiverAllianceId;
    }

    public PublicAlliance getSourceAlliance() {
        // Returns a fresh object on each call when the alliance was not found.
        return sourceAlliance != null ? sourceAlliance : PublicAlliance.none(senderAllianceId);
    }

    public PublicAlliance getTargetAlliance() {
        return targetAlliance != null ? targetAlliance : PublicAlliance.none(receiverAllianceId);
    }

    public boolean isActive() {
        // Mirrors the accepted flag of the last load.
        return accepted;
    }

    public int getType() {
        return type;
    }

    /** Sent by the own alliance. */
    public boolean isOutgoing() {
        // With no own alliance known, even a sender id of 0 does not count as outgoing.
        return ownAllianceId != 0 && senderAllianceId == ownAllianceId;
    }

    public boolean involves(PublicAlliance alliance) {
        // Matches by id on either side; a null alliance is false.
        return alliance != null && (alliance.getId() == senderAllianceId || alliance.getId() == receiverAllianceId);
    }
}
