/*
 * Holds one reservation, filled in two steps. load copies the ids, status and clash flag and
 * converts the server dates to device dates. update then resolves the player and habitat objects
 * from the database using the ids load stored. Status and expiry are combined in isConfirmable,
 * and several getters return the same field.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.PublicPlayer;

import app.pelnefen.HabitatReservation2;
import app.util.TimeUtils;

/**
 * A player's request to reserve a habitat for the alliance, until it expires.
 */
public class HabitatReservation {

    /** The state of a reservation request. */
    public enum Type {
        REQUESTED(0), ACCEPTED(1), DECLINED(2);

        public final int id;

        Type(int id) {
            this.id = id;
        }

        public static Type fromId(int id) {
            for (Type type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            // Unknown ids fall back to REQUESTED, e.g. fromId(7) gives REQUESTED.
            return REQUESTED;
        }
    }

    /**
     * Stays -1 until load runs.
     */
    private int id = -1;
    private int playerId = -1;
    private int habitatId;
    private Type status = Type.REQUESTED;
    private boolean hasClash;
    private BkDeviceDate reservationDate;
    private BkDeviceDate expirationDate;
    private PublicPlayer player;
    private PublicHabitat habitat;

    public void load(HabitatReservation2 data) {
        this.id = data.reservationId;
        this.playerId = data.playerId;
        this.habitatId = data.habitat;
        this.status = Type.fromId(data.status);
        this.hasClash = data.hasClash;
        this.reservationDate = BkDeviceDate.fromServerDate(data.reservationDate, data.habitatModel);
        this.expirationDate = BkDeviceDate.fromServerDate(data.expirationDate, data.habitatModel);
    }

    public void update(IDatabase database, HabitatReservation2 data) {
        // The lookups use the ids stored by load, so load has to run first; before it, they look
        // up player -1 and habitat 0.
        this.player = database.getPlayer(playerId);
        this.habitat = database.getHabitat(habitatId);
    }

    public int getId() {
        return id;
    }

    public Type getStatus() {
        return status;
    }

    public PublicPlayer getPlayer() {
        return player;
    }

    public PublicPlayer getOwner() {
        return player;
    }

    public PublicHabitat getHabitat() {
        return habitat;
    }

    public int getHabitatId() {
        return habitatId;
    }

    /** When the reservation ends: the lists count down to it. */
    public BkDeviceDate getDate() {
        return expirationDate;
    }

    public BkDeviceDate getRequestDate() {
        return reservationDate;
    }

    public BkDeviceDate getExpirationDate() {
        return expirationDate;
    }

    public BkDeviceDate getEndDate() {
        return expirationDate;
    }

    public boolean isAccepted() {
        return status == Type.ACCEPTED;
    }

    public boolean isDeclined() {
        return status == Type.DECLINED;
    }

    /** Still waiting for the alliance's answer. */
    public boolean isConfirmable() {
        // A request past its expiry is not confirmable even though its status still reads
        // REQUESTED.
        return status == Type.REQUESTED && !isExpired();
    }

    /** The habitat is in a clash. */
    public boolean isAttention() {
        return hasClash;
    }

    public boolean isExpired() {
        // A missing expiry date never counts as expired, and a reservation expires as soon as
        // timeUntil reaches zero.
        return expirationDate != null && TimeUtils.timeUntil(expirationDate) <= 0;
    }
}
