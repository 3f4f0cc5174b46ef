/*
 * Holds one move of units and resources between two habitats and answers questions about it for
 * the selected player. loadFrom copies the server record, and update then attaches the database
 * and the player id. After that, origin and target are fetched from the database on each call, and
 * ownership checks compare their owners with that id. Direction, help, recall and speed-up cost
 * all come from the type, these two habitats and the arrival time.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.GameSettings;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.PublicPlayer;

import java.util.Date;

import app.pelnefen.TransitData;
import app.util.TimeUtils;

/**
 * Units (and resources) on their way from one habitat to another.
 */
public class Transit {

    /** Each outbound kind has an even id; its way back is the next odd id. */
    public enum Type {
        UNKNOWN(-1, R.drawable.transit_defense),
        DEFENSE(0, R.drawable.transit_defense),
        RETURN_DEFENSE(1, R.drawable.transit_defense_return),
        ATTACKER(2, R.drawable.transit_attack),
        RETURN_ATTACKER(3, R.drawable.transit_attack_return),
        TRANSPORT(4, R.drawable.transit_transport),
        RETURN_TRANSPORT(5, R.drawable.transit_transport_return),
        SPY(6, R.drawable.transit_spy),
        RETURN_SPY(7, R.drawable.transit_spy_return),
        /** Names under which the move screens send attacks and support. */
        ATTACKING(2, R.drawable.transit_attack),
        DEFENDING(0, R.drawable.transit_defense);

        public final int id;
        private final int iconResId;

        Type(int id, int iconResId) {
            this.id = id;
            this.iconResId = iconResId;
        }

        /**
         * Scans in declaration order, so id 2 gives ATTACKER and id 0 gives DEFENSE; ATTACKING and
         * DEFENDING never come back from here. An id with no match gives UNKNOWN.
         */
        public static Type fromId(int id) {
            for (Type type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        public static Type fromValue(int id) {
            return fromId(id);
        }

        public int getIconResId() {
            return iconResId;
        }

        /** Text for a report of this transit; takes the two habitat names. */
        public int getMessageResId() {
            // UNKNOWN, DEFENDING and both defense kinds fall through to the defenders text.
            switch (this) {
                case ATTACKER:
                case ATTACKING:
                case RETURN_ATTACKER:
                    return R.string.attack_from_xs;
                case SPY:
                case RETURN_SPY:
                    return R.string.spy_captured_at_x1_s;
                case TRANSPORT:
                case RETURN_TRANSPORT:
                    return R.string.a_transport_from_arrived_at;
                default:
                    return R.string.defenders_from_arrived_at;
            }
        }

        public boolean isReturn() {
            // Odd positive ids are the way back: 3 is a return, 2 is not. UNKNOWN's -1 fails the
            // first test.
            return id > 0 && id % 2 == 1;
        }
    }

    private String id;
    private Type type = Type.UNKNOWN;
    /**
     * These start empty and stay empty when the record has no counts, so the getters never hand
     * out null.
     */
    private SparseIntArray units = new SparseIntArray();
    private SparseIntArray resources = new SparseIntArray();
    private int sourceHabitatId = -1;
    private int destinationHabitatId = -1;
    private BkDeviceDate arrival;
    private int slowestUnit = -1;
    private PublicHabitat origin;
    private PublicHabitat target;
    /**
     * Stays -1 until update sets it from the database.
     */
    private int ownPlayerId = -1;
    private IDatabase database;

    public void loadFrom(TransitData data) {
        this.id = data.id;
        this.type = data.transitType != null ? data.transitType : Type.UNKNOWN;
        if (data.units != null) {
            this.units = data.units;
        }
        if (data.resources != null) {
            this.resources = data.resources;
        }
        this.sourceHabitatId = data.sourceHabitat;
        this.destinationHabitatId = data.destinationHabitat;
        // With no ETA the arrival stays null, and hasArrived then treats the transit as arrived.
        this.arrival = data.destinationETA == null ? null
                : BkDeviceDate.fromServerTime(data.destinationETA.getTime(), data.model);
        this.slowestUnit = data.slowestUnitId;
    }

    public void update(IDatabase database, TransitData data) {
        this.database = database;
        this.origin = database.getHabitat(sourceHabitatId);
        this.target = database.getHabitat(destinationHabitatId);
        this.ownPlayerId = database.getSelectedPlayerId();
    }

    public String getId() {
        return id;
    }

    public String getIdentifier() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public SparseIntArray getUnits() {
        return units;
    }

    public SparseIntArray getResources() {
        return resources;
    }

    public int getSlowestUnit() {
        return slowestUnit;
    }

    /** Looked up again: transits are stored before the habitats of the same update. */
    public PublicHabitat getOrigin() {
        // Before update both the database and the cached origin are null, so this returns null.
        return database != null ? database.getHabitat(sourceHabitatId) : origin;
    }

    public PublicHabitat getTarget() {
        return database != null ? database.getHabitat(destinationHabitatId) : target;
    }

    public PublicHabitat getDestination() {
        return getTarget();
    }

    public PublicHabitat getHabitat() {
        return getTarget();
    }

    /** The habitat on the other side of the own one. */
    public PublicHabitat getClashHabitat() {
        return isIncoming() ? getOrigin() : getTarget();
    }

    public BkDeviceDate getArrival() {
        return arrival;
    }

    public BkDeviceDate getArrivalDate() {
        return arrival;
    }

    public boolean hasArrived(Date now) {
        // A transit arriving exactly at now counts as arrived.
        return arrival == null || !arrival.after(now);
    }

    public boolean isFinished(BkDeviceDate now) {
        return hasArrived(now);
    }

    /** Starts or ends in the habitat. */
    public boolean concerns(int habitatId) {
        return sourceHabitatId == habitatId || destinationHabitatId == habitatId;
    }

    private boolean isOwn(PublicHabitat habitat) {
        if (habitat == null) {
            return false;
        }
        PublicPlayer owner = habitat.getPlayer();
        // A habitat without an owner is never counted as own.
        return owner != null && owner.getId() == ownPlayerId;
    }

    /** Heads for an own habitat from someone else's, or comes back home. */
    public boolean isIncoming() {
        // An enemy attack on an own castle is incoming. An own transport between two own castles
        // is not incoming, but its return leg is.
        return isOwn(getTarget()) && (!isOwn(getOrigin()) || type.isReturn());
    }

    /** An attack on an own habitat, for which alliance members may be asked for help. */
    public boolean isHelpable() {
        // Only ATTACKER counts here, not ATTACKING.
        return type == Type.ATTACKER && isOwn(getTarget()) && !isOwn(getOrigin());
    }

    public boolean isReturningFor(GameSettings settings) {
        // Decided by the type's id alone.
        return type.isReturn();
    }

    /** An own outbound move that can be called back. */
    public boolean isReturnable(BkContext context) {
        // Needs an outbound type, an own origin and an arrival still in the future.
        return !type.isReturn() && isOwn(getOrigin()) && !hasArrived(BkDeviceDate.now());
    }

    /** Gold to finish the transit now: the configured price per started hour left. */
    public int getSpeedUpCost(GameSettings settings) {
        long left = TimeUtils.timeUntil(arrival);
        if (left <= 0) {
            return 0;
        }
        int perHour = settings != null ? settings.transitSpeedupCostPerHour : 1;
        // Rounds up to started hours. With 90 minutes left, 5,400,000 ms plus 3,599,999, divided
        // by 3,600,000, gives 2, so the cost is 2 × perHour. Without settings each hour costs 1.
        return (int) ((left + 3599999L) / 3600000L) * perHour;
    }

    /** The icon of the transit's kind (outbound or on its way back). */
    public int getIcon(int kind, int habitatId) {
        // The icon depends on the type alone.
        return type.getIconResId();
    }
}
