/*
 * Models a habitat on the map as any player sees it. load copies the plain values from a server
 * Habitat2. update then resolves the owner and the own player's id and looks up the reservation
 * and transits in the database. Those links are re-resolved lazily: the getters that need them
 * call refresh, which compares the database's update counter with resolvedAt and runs resolveLinks
 * again only when the counter has changed. The links and the database are transient, so a
 * deserialized habitat shows no reservation or transits until update or upgrade gives it a
 * database again.
 */
package com.dorrefen.bk.model.habitat;

import android.content.Context;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.ModelContext;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.util.DiplomacyStates;

import java.util.Date;

import app.pelnefen.Habitat2;
import app.util.TimeUtils;

/**
 * A habitat (castle, fortress, city) on the map as every player sees it.
 */
public class PublicHabitat extends HabitatEntity implements com.dorrefen.bk.model.Describable {

    /** The building types of a habitat, each the same object as the public type it shows as. */
    public interface TypeConstants {
        /**
         * Both constants are PublicType instances, so BASE is the same object as CASTLE and
         * FORTRESS_CENTER the same as FORTRESS.
         */
        Type.PublicType BASE = Type.PublicType.CASTLE;
        Type.PublicType FORTRESS_CENTER = Type.PublicType.FORTRESS;
    }

    /**
     * The type of a habitat (castle, fortress, city). The building type constants (BASE, ...) and
     * the public types the map shows (CASTLE, ...) are the same objects; types are equal by id.
     */
    public static class Type implements TypeConstants, java.io.Serializable {

        public final int id;
        public final PublicType publicType;
        private final int iconResId;
        private final int descriptionResId;

        Type(int id, int iconResId, int descriptionResId) {
            this.id = id;
            this.iconResId = iconResId;
            this.descriptionResId = descriptionResId;
            // Every instance is a PublicType, so publicType is the object itself; building a plain
            // Type would throw ClassCastException here.
            this.publicType = (PublicType) this;
        }

        /** The type with the id; a castle for unknown ids. */
        public static Type fromValue(int value) {
            // Delegates to PublicType.byId, so unknown ids give CASTLE and never null.
            return PublicType.byId(value);
        }

        public int getIconResId() {
            return iconResId;
        }

        public int getIcon() {
            return iconResId;
        }

        public int getIconId() {
            return iconResId;
        }

        public String getDescription(Context context) {
            return context.getString(descriptionResId);
        }

        @Override
        public boolean equals(Object o) {
            // Equal by id only, which matches hashCode returning the id.
            return o instanceof Type && ((Type) o).id == id;
        }

        @Override
        public int hashCode() {
            return id;
        }

        /** What the map shows of a habitat. */
        public static final class PublicType extends Type {
            public static final PublicType CASTLE = new PublicType(0, R.drawable.button_castle, R.string.castle);
            public static final PublicType FORTRESS = new PublicType(1, R.drawable.fortress_construction_icon, R.string.fortress);
            public static final PublicType CITY = new PublicType(2, R.drawable.city_construction_icon, R.string.castle);

            private static final PublicType[] VALUES = {CASTLE, FORTRESS, CITY};

            private PublicType(int id, int iconResId, int descriptionResId) {
                super(id, iconResId, descriptionResId);
            }

            public static PublicType[] values() {
                // Returns a copy, so callers cannot change the lookup table used by byId.
                return VALUES.clone();
            }

            public static PublicType byId(int id) {
                // A linear scan over the three entries: id 2 gives CITY, and an id such as 7 gives
                // CASTLE.
                for (PublicType type : VALUES) {
                    if (type.id == id) {
                        return type;
                    }
                }
                return CASTLE;
            }

            public int getLostIconResId() {
                return R.drawable.castle_conquest_black;
            }

            public int getCopyIcon() {
                return R.drawable.copy_support_bridge_link;
            }

            public int getCopyTitle() {
                return R.string.copy_castle_link;
            }

            public int getShowOnMapIcon() {
                return R.drawable.center_habitat;
            }

            public int getShowOnMapTitle() {
                // Only FORTRESS gets its own title; CASTLE and CITY share the castle title.
                return this == FORTRESS ? R.string.fortress : R.string.castle;
            }

            public int getBookmarkTitle() {
                return this == FORTRESS ? R.string.fortress : R.string.castle;
            }

            public int getReserveIcon() {
                return R.drawable.reservation_ask;
            }

            public int getWithdrawIcon() {
                return R.drawable.reservation_decline;
            }

            @Override
            public String toString() {
                return this == FORTRESS ? "FORTRESS" : this == CITY ? "CITY" : "CASTLE";
            }
        }
    }

    protected String name;
    protected int mapX;
    protected int mapY;
    protected int points;
    /**
     * -1 until loaded. Any value of 0 or below counts as free in isFree.
     */
    protected int playerId = -1;
    protected int allianceId;
    protected int relationship;
    protected int blinkStatus;
    /**
     * Stays at the castle type until load receives a type other than -1.
     */
    protected Type habitatType = Type.BASE;
    protected Type.PublicType publicType = Type.PublicType.CASTLE;
    protected BkDeviceDate creationDate;
    protected BkDeviceDate nextBattleDate;
    protected BkDeviceDate protectionEnd;
    /**
     * Looked up again from the ids by update and resolveLinks and not kept across serialization.
     */
    protected transient PublicPlayer owner;
    protected transient HabitatReservation reservation;
    /**
     * Starts empty, so getTransits never returns null before resolveLinks has run.
     */
    protected transient Transits transits = new Transits(0);
    /** Where the links (reservation, transits, ...) are looked up again after each update. */
    protected transient IDatabase database;
    /**
     * The update counter the links were last resolved at. -2 differs from every counter, including
     * -1, which refresh treats as unknown, so the first known counter always triggers a resolve.
     */
    private transient int resolvedAt = -2;
    /**
     * Kept across updates whose data has no transit array.
     */
    protected String[] transitIds;
    /**
     * Kept when an update sends a negative count.
     */
    protected int transitCount;
    /**
     * The database's selected player id, -1 until update; isOwn stays false while it is not
     * positive.
     */
    protected int ownPlayerId = -1;
    protected boolean reservedByForeignAlliance;

    /** Level of the castle image on the map, from the points. */
    public int level;

    protected static BkDeviceDate date(Date serverDate, ModelContext context) {
        return BkDeviceDate.fromServerDate(serverDate, context);
    }

    public void load(Habitat2 data) {
        this.primaryKey = data.id;
        this.name = data.name;
        this.mapX = data.mapX;
        this.mapY = data.mapY;
        // A negative value keeps the previous points.
        if (data.points >= 0) {
            this.points = data.points;
        }
        this.playerId = data.player;
        this.allianceId = data.allianceId;
        this.relationship = data.relationship;
        this.blinkStatus = data.blinkStatus;
        // -1 keeps the previous building type.
        if (data.habitatType != -1) {
            this.habitatType = Type.fromValue(data.habitatType);
        }
        // The public type comes from publicHabitatType when it is set, otherwise from the building
        // type, which is the same object. When neither is set the old value stays.
        if (data.publicHabitatType != -1) {
            this.publicType = Type.PublicType.byId(data.publicHabitatType);
        } else if (data.habitatType != -1) {
            this.publicType = habitatType.publicType;
        }
        // The three dates are overwritten on every load, unlike the fields above.
        this.creationDate = date(data.creationDate, data.model);
        this.nextBattleDate = date(data.nextBattleDate, data.model);
        this.protectionEnd = date(data.noobProtectionEndDate, data.model);
        if (data.habitatTransitArray != null) {
            this.transitIds = data.habitatTransitArray;
        }
        if (data.transitCount >= 0) {
            this.transitCount = data.transitCount;
        }
        this.reservedByForeignAlliance = data.reservedByForeignAlliance;
        // The level follows the points as they stand after this load: 250 points give level 1, and
        // 5000 give level 3.
        this.level = levelFor(points);
    }

    private static int levelFor(int points) {
        // Bands: below 100 is 0, below 1000 is 1, below 5000 is 2, and anything higher is 3.
        return points < 100 ? 0 : points < 1000 ? 1 : points < 5000 ? 2 : 3;
    }

    /** Resolves owner, reservation and transits once the objects of the update are stored. */
    public void update(IDatabase database, Habitat2 data) {
        this.database = database;
        // Only positive player ids are looked up, so free habitats get no owner object.
        this.owner = playerId > 0 ? database.getPlayer(playerId) : null;
        this.ownPlayerId = database.getSelectedPlayerId();
        resolveLinks();
    }

    /** Looks the linked objects up again in the database. */
    protected void resolveLinks() {
        // Without a database (before update, or after deserialization) the links stay as they are.
        if (database == null) {
            return;
        }
        // Cleared first, so a withdrawn reservation disappears. The first reservation carrying
        // this habitat's id wins.
        this.reservation = null;
        for (HabitatReservation candidate : database.getHabitatReservations()) {
            if (candidate.getHabitatId() == getId()) {
                this.reservation = candidate;
                break;
            }
        }
        // Without ids the previous transits stay. Unknown ids are skipped, so the list can be
        // shorter than transitIds.
        if (transitIds != null) {
            Transits list = new Transits(transitIds.length);
            for (String transitId : transitIds) {
                Transit transit = database.getTransit(transitId);
                if (transit != null) {
                    list.add(transit);
                }
            }
            list.sort();
            this.transits = list;
        }
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        // Default deserialization leaves transient fields at Java defaults, which would make
        // transits null; restoring an empty list and -2 keeps getTransits and refresh working.
        in.defaultReadObject();
        transits = new Transits(0);
        resolvedAt = -2;
    }

    /** Re-resolves the links once per database update, so later updates show here too. */
    protected final void refresh() {
        if (database == null) {
            return;
        }
        int counter = database.getUpdateCounter(null);
        // A counter of -1 never triggers a resolve. A counter equal to resolvedAt means nothing
        // changed since the last resolve.
        if (counter != -1 && counter != resolvedAt) {
            resolvedAt = counter;
            resolveLinks();
        }
    }

    /** The same habitat as an own Habitat, for when the own player got it. */
    public Habitat upgrade(IDatabase database, int ownPlayer) {
        // Copies every field, then makes ownPlayer the owner. The database, transits list and
        // reservation are shared with this object, and the new object's resolvedAt starts fresh,
        // so its first refresh resolves again.
        Habitat habitat = new Habitat();
        habitat.copyFrom(this);
        habitat.playerId = ownPlayer;
        habitat.owner = database.getPlayer(ownPlayer);
        habitat.ownPlayerId = ownPlayer;
        habitat.database = database;
        return habitat;
    }

    /**
     * ownPlayerId and resolvedAt are not copied here; upgrade sets ownPlayerId itself.
     */
    protected void copyFrom(PublicHabitat other) {
        this.primaryKey = other.primaryKey;
        this.identifier = other.identifier;
        this.name = other.name;
        this.mapX = other.mapX;
        this.mapY = other.mapY;
        this.points = other.points;
        this.playerId = other.playerId;
        this.allianceId = other.allianceId;
        this.relationship = other.relationship;
        this.blinkStatus = other.blinkStatus;
        this.habitatType = other.habitatType;
        this.publicType = other.publicType;
        this.creationDate = other.creationDate;
        this.nextBattleDate = other.nextBattleDate;
        this.protectionEnd = other.protectionEnd;
        this.owner = other.owner;
        this.reservation = other.reservation;
        this.transits = other.transits;
        this.transitIds = other.transitIds;
        this.transitCount = other.transitCount;
        this.level = other.level;
        this.reservedByForeignAlliance = other.reservedByForeignAlliance;
        this.database = other.database;
    }

    public int getId() {
        return primaryKey;
    }

    public int getHabitatId() {
        return primaryKey;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getName(Context context) {
        // A null or empty name gives the fortress or castle string, a space and the id; CITY uses
        // the castle string.
        if (name != null && !name.isEmpty()) {
            return name;
        }
        return context.getString(publicType == Type.PublicType.FORTRESS ? R.string.fortress : R.string.castle) + " " + getId();
    }

    public String getName(BkContext context) {
        return getName((Context) context);
    }

    /** Name and position, e.g. "Castle (12|34)". */
    public String getDisplayName(BkContext context) {
        return getName(context) + " (" + mapX + "|" + mapY + ")";
    }

    public String getLink(BkContext context) {
        // For position (12, 34) this gives the link prefix string followed by
        // "://coordinates?12,34".
        return context.getString(R.string.link_prefix) + "://coordinates?" + mapX + "," + mapY;
    }

    public int getMapX() {
        return mapX;
    }

    public int getMapY() {
        return mapY;
    }

    public int getPoints() {
        return points;
    }

    public Type getHabitatType() {
        return habitatType;
    }

    public Type getBuildingType() {
        return habitatType;
    }

    public Type.PublicType getPublicType() {
        return publicType;
    }

    public Type.PublicType getType() {
        return publicType;
    }

    public int getKind() {
        return publicType.id;
    }

    public int getDiplomacy() {
        // Own comes first, then free, and only then the relationship value from the server.
        if (ownPlayerId > 0 && playerId == ownPlayerId) {
            return DiplomacyStates.DIPLOMACY_STATE_OWN;
        }
        if (isFree()) {
            return DiplomacyStates.DIPLOMACY_STATE_FREE;
        }
        return relationship;
    }

    /** The colour a blinking habitat is drawn with on the map, or -1. */
    public int getHighlightColor() {
        // Any non-zero blink status gives the same fixed colour.
        return blinkStatus != 0 ? 0xFFFF0000 : -1;
    }

    /** The owner; an ownerless placeholder for a free castle. */
    public PublicPlayer getPlayer() {
        // Free or unresolved habitats get a new PublicPlayer on every call, so callers never get
        // null but should compare players by id and not by identity.
        return owner != null ? owner : new PublicPlayer();
    }

    public PublicPlayer getOwner() {
        return getPlayer();
    }

    public int getOwnerId() {
        return playerId;
    }

    public int getAllianceId() {
        return allianceId;
    }

    public HabitatReservation getReservation() {
        refresh();
        return reservation;
    }

    public BkDeviceDate getNextBattle() {
        return nextBattleDate;
    }

    /** While a battle is due, the habitat cannot be claimed or moved. */
    public BkDeviceDate getAttackedUntil() {
        // Returns the date only while TimeUtils.timeUntil reports it as still ahead; a past or
        // absent date gives null.
        return nextBattleDate != null && TimeUtils.timeUntil(nextBattleDate) > 0 ? nextBattleDate : null;
    }

    public BkDeviceDate getNewbieProtectionEnd() {
        return protectionEnd;
    }

    public boolean hasNewbieProtection() {
        // True whenever a protection end was sent, even after it has passed; isProtectionExpired
        // checks the time.
        return protectionEnd != null;
    }

    public boolean isProtectionExpired() {
        return protectionEnd == null || TimeUtils.timeUntil(protectionEnd) <= 0;
    }

    /** Fields between the habitats on the map grid (larger of the two axis distances). */
    public int distanceTo(PublicHabitat other) {
        // For example, (10,10) to (13,17) is max(3, 7) = 7.
        return Math.max(Math.abs(mapX - other.mapX), Math.abs(mapY - other.mapY));
    }

    public int getDistance(PublicHabitat other) {
        return distanceTo(other);
    }

    public boolean isValid() {
        // Ids of 0 or below count as not loaded.
        return getId() > 0;
    }

    /** Nobody owns it. */
    public boolean isFree() {
        return playerId <= 0;
    }

    public boolean isOwn() {
        // Uses the own player id captured at update, whereas the BkContext overload reads the
        // session player at call time.
        return ownPlayerId > 0 && playerId == ownPlayerId;
    }

    public boolean isOwn(BkContext context) {
        BkSession session = context.session;
        // Returns false when there is no session or no player.
        return session != null && session.player != null && playerId == session.player.getId();
    }

    public boolean belongsTo(BkSession session) {
        // session must not be null; without a player the result is false.
        return session.player != null && playerId == session.player.getId();
    }

    /** Owned by a member of the own alliance or an allied one. */
    public boolean isFriendly() {
        int diplomacy = getDiplomacy();
        return diplomacy == DiplomacyStates.DIPLOMACY_STATE_OWN
                || diplomacy == DiplomacyStates.DIPLOMACY_STATE_ALLIED_ALLIANCES
                || diplomacy == DiplomacyStates.DIPLOMACY_STATE_DIRECT_ALLIANCES;
    }

    public boolean isAllyOf(PublicHabitat other) {
        return other != null && allianceId > 0 && allianceId == other.allianceId;
    }

    /** Units may be sent there: it has an owner or is free, and is known. */
    public boolean isAccessible() {
        return isValid();
    }

    public boolean isVisible() {
        return isValid() && mapX >= 0 && mapY >= 0;
    }

    public boolean isSelectable() {
        return isValid();
    }

    /** Locked while under newbie protection. */
    public boolean isLocked() {
        return !isProtectionExpired();
    }

    public boolean isUnderAttack(HabitatUnderAttackSet underAttack) {
        return underAttack != null && underAttack.isUnderAttack(getId());
    }

    /** A free castle no one is attacking can be claimed. */
    public boolean canBeClaimed(HabitatUnderAttackSet underAttack) {
        // The habitat must be free, absent from the under-attack set and without a battle date
        // still ahead.
        return isFree() && !isUnderAttack(underAttack) && getAttackedUntil() == null;
    }

    public boolean canReceiveResources(BkSession session) {
        // Free habitats never qualify. Own habitats always do, and others only when friendly.
        return !isFree() && (belongsTo(session) || isFriendly());
    }

    public boolean isRelocationPossible() {
        return getAttackedUntil() == null;
    }

    /** A free castle can be claimed. */
    public boolean isGateAvailable(GameConfig config) {
        // A null config gives false.
        return publicType == Type.PublicType.CASTLE && isFree() && config != null && config.bannersEnabled;
    }

    public boolean isDamAvailable(GameConfig config) {
        return publicType == Type.PublicType.FORTRESS && isFree() && config != null && config.bannersEnabled;
    }

    public boolean isReservedByPlayer() {
        refresh();
        // Compares against the ownPlayerId captured at update, not the session player. An expired
        // reservation counts as none.
        return reservation != null && !reservation.isExpired() && reservation.getPlayer() != null
                && reservation.getPlayer().getId() == ownPlayerId;
    }

    public boolean isReservedByAlliance() {
        refresh();
        // Any live reservation that is not the own player's.
        return reservation != null && !reservation.isExpired() && !isReservedByPlayer();
    }

    public boolean isReservedByForeignAlliance() {
        // A flag sent by the server in load, not derived from the reservation.
        return reservedByForeignAlliance;
    }

    /** The reservation's player, who sends for the habitat. */
    public PublicPlayer getSender() {
        refresh();
        return reservation != null ? reservation.getPlayer() : null;
    }

    /** Transits of the own player that start or end here; the server counts them when it leaves them out. */
    public int countOwnTransits(Player player) {
        refresh();
        int count = 0;
        // Counts only the transits whose origin belongs to the player, whatever their destination,
        // and the server's transitCount acts as a lower bound: 2 matching transits and a
        // transitCount of 3 give 3.
        for (Transit transit : transits) {
            PublicHabitat origin = transit.getOrigin();
            if (origin != null && origin.getOwnerId() == player.getId()) {
                count++;
            }
        }
        return Math.max(count, transitCount);
    }

    public Transits getTransits() {
        refresh();
        return transits;
    }

    /** The same habitat, whether seen as own or public. */
    @Override
    public boolean equals(Object o) {
        return o instanceof PublicHabitat && ((PublicHabitat) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        // Uses the id only, consistent with equals.
        return getId();
    }

    @Override
    public String toString() {
        return name + " (" + getId() + ") " + mapX + "|" + mapY;
    }

    /** The reservation of the habitat when its status is one of those given. */
    public java.util.List<HabitatReservation> getReservations(HabitatReservation.Type... statuses) {
        refresh();
        java.util.List<HabitatReservation> result = new java.util.ArrayList<>(1);
        // At most one entry, because the habitat holds one reservation; passing no statuses gives
        // an empty list.
        if (reservation != null && !reservation.isExpired()) {
            for (HabitatReservation.Type status : statuses) {
                if (reservation.getStatus() == status) {
                    result.add(reservation);
                    break;
                }
            }
        }
        return result;
    }

    /** Habitats of nobody are not listed when the other habitat is one as well. */
    public boolean isIgnored(BkContext context, PublicHabitat other) {
        // True when the other habitat is absent or invalid, and for two different free habitats; a
        // free habitat compared with itself is not ignored.
        return other == null || !other.isValid() || (isFree() && other.isFree() && other.getId() != getId());
    }

    /** The name of the habitat with the id, or a generic one when it is not known. */
    public static String resolveName(BkContext context, int habitatId, Type.PublicType type) {
        // Without a session, or when the database does not know the id, falls back to the castle
        // or fortress string plus the id, as getName does.
        PublicHabitat habitat = context.session != null ? context.session.database.getHabitat(habitatId) : null;
        if (habitat != null) {
            return habitat.getName(context);
        }
        return context.getString(type == Type.PublicType.FORTRESS ? R.string.fortress : R.string.castle) + " " + habitatId;
    }

    /** A link that shows the habitat on the map. */
    @Override
    public String getShareLink(BkContext context) {
        return getLink(context);
    }

    /** The habitat's transits as the player sees them. */
    public Transits getTransits(Player player) {
        // Returns the same list as getTransits().
        return getTransits();
    }
}
