/*
 * Holds the player and world identity carried as a purchase's developer payload; instances are
 * built only through Builder or parsed from the payload JSON. parse requires playerId, playerName,
 * worldId and worldName and treats clientVersion and deviceType as optional. Equality and hashing
 * look only at playerId and worldId, which is what BillingManager relies on when it compares a
 * store purchase's payload with a product's expected one.
 */
package com.dorrefen.bk.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasePayload {
    public final String playerId;
    public final String worldId;
    public final String playerName;
    public final String worldName;
    public final String clientVersion;
    public final String deviceType;

    /**
     * Each getString throws JSONException when its key is missing, so one absent required key
     * fails the whole parse, while absent optional keys leave those fields null. For example,
     * {"playerId":"p1","playerName":"A","worldId":"w1","worldName":"W"} yields a payload with null
     * clientVersion and deviceType.
     */
    public static PurchasePayload parse(String payload) throws JSONException {
        PurchasePayload.Builder builder = PurchasePayload.Builder.create();
        JSONObject json = new JSONObject(payload);
        builder.setPlayerId(json.getString("playerId"));
        builder.setPlayerName(json.getString("playerName"));
        builder.setWorldId(json.getString("worldId"));
        builder.setWorldName(json.getString("worldName"));
        if(json.has("clientVersion")) {
            builder.setClientVersion(json.getString("clientVersion"));
        }

        if(json.has("deviceType")) {
            builder.setDeviceType(json.getString("deviceType"));
        }

        return builder.build();
    }

    /**
     * Names, client version and device type are ignored, so payloads with playerId p1 and worldId
     * w1 are equal even if their world names differ. A null id equals only another null id.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(!(o instanceof PurchasePayload)) {
            return false;
        } else {
            PurchasePayload that = (PurchasePayload)o;
            return (this.playerId != null?this.playerId.equals(that.playerId):that.playerId == null) && (this.worldId != null?this.worldId.equals(that.worldId):that.worldId == null);
        }
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals so equal payloads hash alike; a null id
        // contributes 0.
        int result = this.playerId != null?this.playerId.hashCode():0;
        result = 31 * result + (this.worldId != null?this.worldId.hashCode():0);
        return result;
    }

    private PurchasePayload(String playerId, String playerName, String worldId, String worldName, String clientVersion, String deviceType) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.worldId = worldId;
        this.worldName = worldName;
        this.clientVersion = clientVersion;
        this.deviceType = deviceType;
    }

    /**
     * Every field starts null and is set only by the setters, each of which returns the builder
     * for chaining. build copies the current values, so one builder can produce several payloads.
     */
    public static class Builder {
        private String playerId;
        private String playerName;
        private String worldId;
        private String worldName;
        private String clientVersion;
        private String deviceType;

        private Builder() {
        }

        public static PurchasePayload.Builder create() {
            PurchasePayload.Builder builder = new PurchasePayload.Builder();
            return builder;
        }

        public PurchasePayload build() {
            return new PurchasePayload(this.playerId, this.playerName, this.worldId, this.worldName, this.clientVersion, this.deviceType);
        }

        public PurchasePayload.Builder setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public PurchasePayload.Builder setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public PurchasePayload.Builder setPlayerId(String playerId) {
            this.playerId = playerId;
            return this;
        }

        public PurchasePayload.Builder setPlayerName(String playerName) {
            this.playerName = playerName;
            return this;
        }

        public PurchasePayload.Builder setWorldId(String worldId) {
            this.worldId = worldId;
            return this;
        }

        public PurchasePayload.Builder setWorldName(String worldName) {
            this.worldName = worldName;
            return this;
        }
    }
}
