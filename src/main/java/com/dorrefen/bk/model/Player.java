/*
 * Extends the public player record with the data only the own player gets, read by load from
 * PlayerData and tied to the store by update. Castles, artifacts, alliances and reservations are
 * not kept as objects from the server data. They are looked up in the IDatabase by the ids load
 * stored, so update or updateHabitats must have supplied a database before castle and alliance
 * lookups return anything. The castle list is cached against the store's Habitat update counter,
 * and most totals and icons are computed on each call from that list or from the alliance.
 */
package com.dorrefen.bk.model;

import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatReservationList;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.ResourceMap;
import com.dorrefen.bk.util.DiplomacyStates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import app.pelnefen.PlayerData;
import app.tracking.TimedTrackableEvent;
import app.util.IconFactory;
import app.util.TimeUtils;

/**
 * The own player: gold, castles, alliance membership, invitations, artifacts and reservations.
 */
public class Player extends PublicPlayer {

    /** Resource id of silver. */
    private static final int SILVER_ID = 6;

    /**
     * Overwritten by every load; setGold and the several gold getters all read and write this one
     * field.
     */
    public int gold;
    private BkDeviceDate vacationEnd;
    private int vacationHoursLeft;
    /**
     * The id arrays start empty, and load replaces them only when the server sends a non-null
     * array, so a missing array keeps the previous ids.
     */
    private int[] invitationIds = new int[0];
    private int[] applicationIds = new int[0];
    private String[] artifactIds = new String[0];
    private int[] welveRaIds = new int[0];
    private boolean hasData;
    /**
     * -1 has every bit set, so before any setting is known getReportSettings reports all kinds.
     */
    private int reportSettings = -1;
    private int conquestPoints;
    private int tradeBonus = 1;
    /**
     * Integer.MAX_VALUE until the first load overwrites it.
     */
    private int attackLimit = Integer.MAX_VALUE;
    private int protectionDays;
    private boolean inChampionship;
    private BkDeviceDate championshipsExpiryDate;
    private BkDeviceDate predictedScoreDate;
    private boolean relocating;
    private BkDeviceDate relocationDate;
    private boolean allianceHelpOffer;
    private int welveRaLevel;
    /** The session's game data, as of the last update of the player. */
    public com.dorrefen.bk.model.game.GameModel gameModel;
    private IDatabase database;
    private HabitatList habitatList;
    /**
     * -2 is the sentinel that forces getHabitats to rebuild; update, updateHabitats and refresh
     * set it.
     */
    private int habitatListVersion = -2;
    /**
     * Rebuilt by update from artifactIds; the object itself stays the same, so holders of
     * getArtifacts see the refreshed content.
     */
    private final PlayerArtifacts artifacts = new PlayerArtifacts();
    private final ReservationSettings reservationSettings = new ReservationSettings();
    private final List<Integer> missionIds = new ArrayList<>();

    /** How many castles the player wants reserved and for how many days. */
    public static class ReservationSettings {
        private int duration;
        private int count;

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /** Counts of what the player takes part in; the forum is kept only while it is above zero. */
    public class Statistics {
        public int getCount() {
            // Counts only alliance membership: 1 with an alliance, 0 without.
            return hasAlliance() ? 1 : 0;
        }
    }

    /** The alliances the own alliance shares its view with. */
    public class Sharings {
        public int[] getIds() {
            // Each sharing has the own alliance on one side, and the id kept is the other side:
            // with own id 7, both 7 to 12 and 12 to 7 give 12.
            List<AllianceSharing> sharings = getAlliance().getSharings();
            int[] ids = new int[sharings.size()];
            for (int i = 0; i < ids.length; i++) {
                AllianceSharing sharing = sharings.get(i);
                ids[i] = sharing.getSenderAllianceId() == getAllianceId() ? sharing.getReceiverAllianceId() : sharing.getSenderAllianceId();
            }
            return ids;
        }
    }

    /** Alliances by id. */
    public static class AllianceList extends ArrayList<PublicAlliance> {
        /**
         * A linear scan that answers the first alliance with the id, or null.
         */
        public PublicAlliance findByAllianceId(int allianceId) {
            for (PublicAlliance alliance : this) {
                if (alliance.getId() == allianceId) {
                    return alliance;
                }
            }
            return null;
        }
    }

    @Override
    public void load(PlayerData data) {
        // The PublicPlayer part is loaded first, then the own-player fields on top of it.
        super.load(data);
        this.gold = data.gold;
        this.vacationHoursLeft = data.remainingVacationHours;
        if (data.allianceInvitationIds != null) {
            this.invitationIds = data.allianceInvitationIds;
        }
        if (data.allianceApplicationIds != null) {
            this.applicationIds = data.allianceApplicationIds;
        }
        if (data.playerArtifactIds != null) {
            this.artifactIds = data.playerArtifactIds;
        }
        if (data.diplomacyFilterIds != null) {
            this.welveRaIds = data.diplomacyFilterIds;
        }
        this.conquestPoints = data.conquestPoints;
        this.tradeBonus = data.tradeBonus;
        this.attackLimit = data.attackLimit;
        this.protectionDays = data.protectionDays;
        this.inChampionship = data.inChampionship;
        this.championshipsExpiryDate = BkDeviceDate.fromServerDate(data.championshipsExpiryDate, data.context);
        this.predictedScoreDate = BkDeviceDate.fromServerDate(data.predictedScoreDate, data.context);
        this.relocating = data.relocating;
        this.relocationDate = BkDeviceDate.fromServerDate(data.relocationDate, data.context);
        this.allianceHelpOffer = data.allianceHelpOffer;
        this.welveRaLevel = data.requiredUnitAmountOffset;
        // hasData turns true on the first load and is never reset in this class.
        this.hasData = true;
        // gameModel is refreshed only when the context is the session; otherwise the previous
        // model stays.
        if (data.context instanceof BkSession) {
            this.gameModel = ((BkSession) data.context).gameModel;
        }
    }

    @Override
    public void update(IDatabase database, PlayerData data) {
        super.update(database, data);
        this.database = database;
        // Forces a castle rebuild, since the database or its castles may have changed.
        this.habitatListVersion = -2;
        // Artifacts are rebuilt from the ids of the last load, so load must run before update for
        // new ids to count; ids the database does not know are skipped.
        artifacts.clear();
        for (String artifactId : artifactIds) {
            if (database.getArtifact(artifactId) != null) {
                artifacts.add(database.getArtifact(artifactId));
            }
        }
    }

    /** Called when the own castles were rebuilt with other classes. */
    public void updateHabitats(IDatabase database, int[] habitatIds) {
        this.database = database;
        // Replaces the inherited castle ids and the database together, then marks the cache stale.
        this.habitatIds = habitatIds;
        this.habitatListVersion = -2;
    }

    public boolean hasData() {
        return hasData;
    }

    /** The own castles, rebuilt from the database whenever its castles changed. */
    public HabitatList getHabitats() {
        // -1 stands for no database. With a counter of 5 cached as 5 the list is reused; after
        // refresh the cached -2 differs, so the list is rebuilt and 5 is stored.
        int version = database != null ? database.getUpdateCounter(Habitat.class) : -1;
        if (habitatList == null || version == -2 || version != habitatListVersion) {
            HabitatList.HabitatListBuilder builder = HabitatList.HabitatListBuilder.create();
            if (database != null) {
                for (int id : habitatIds) {
                    PublicHabitat habitat = database.getHabitat(id);
                    // Only own Habitat objects are kept; ids the store lacks, or holds as public
                    // habitats, are dropped.
                    if (habitat instanceof Habitat) {
                        builder.addHabitat((Habitat) habitat);
                    }
                }
            }
            habitatList = builder.build();
            // Without a database the version is not stored, so the next call rebuilds again.
            if (version != -1) {
                habitatListVersion = version;
            }
        }
        return habitatList;
    }

    /**
     * An alias of getHabitats, with the same caching.
     */
    public HabitatList getHabitatList() {
        return getHabitats();
    }

    public List<Habitat> getHabitatArray() {
        // A plain copy, so changing it does not touch the cached list.
        List<Habitat> list = new ArrayList<>();
        for (Habitat habitat : getHabitats()) {
            list.add(habitat);
        }
        return list;
    }

    /** The first own castle. */
    public Habitat getHabitat() {
        HabitatList habitats = getHabitats();
        // Null when the player has no castle in the store.
        return habitats.size() > 0 ? habitats.getHabitat(0) : null;
    }

    @Override
    public Alliance getAlliance() {
        PublicAlliance alliance = super.getAlliance();
        // A stored alliance that is not a full Alliance, or no alliance at all, is replaced by
        // Alliance.none for the player's alliance id, so callers get the own-alliance type.
        return alliance instanceof Alliance ? (Alliance) alliance : Alliance.none(getAllianceId());
    }

    public Alliance getAllianceData() {
        return getAlliance();
    }

    public PublicAlliance getPublicAlliance() {
        return super.getAlliance();
    }

    public int getPermissions() {
        return getAlliancePermission();
    }

    /** Permission bits as the alliance screens test them. */
    private boolean hasPermission(int bit) {
        // Tests one bit of the alliance permission: permission 96 (64 + 32) passes both the
        // reservation bit 1 << 6 and the sharing bit 1 << 5.
        return (getAlliancePermission() & bit) != 0;
    }

    public boolean hasAllianceRights() {
        return hasAlliance() && getAlliancePermission() != 0;
    }

    public boolean hasFullAccess() {
        // -1 has all bits set, so only a player with every permission bit counts.
        return hasAlliance() && getAlliancePermission() == -1;
    }

    public boolean canApply() {
        return !hasAlliance();
    }

    public boolean canManageReservations() {
        return hasAlliance() && hasPermission(1 << 6);
    }

    /** The reservation is the player's own, or the player may manage the alliance's reservations. */
    public boolean isManageable(HabitatReservation reservation) {
        // && binds tighter than ||, so managers pass for any reservation and others only for
        // reservations whose player id equals theirs.
        return canManageReservations() || reservation.getPlayer() != null && reservation.getPlayer().getId() == getId();
    }

    public boolean canManageSharing() {
        return hasAlliance() && hasPermission(1 << 5);
    }

    public boolean canReadNewsfeed() {
        return hasAlliance();
    }

    private List<PublicAlliance> alliances(int[] ids) {
        AllianceList list = new AllianceList();
        if (database != null) {
            for (int id : ids) {
                PublicAlliance alliance = database.getAlliance(id);
                // Unknown alliance ids get a PublicAlliance.none placeholder, so the list has one
                // entry per id whenever a database is set; without one the list is empty.
                list.add(alliance != null ? alliance : PublicAlliance.none(id));
            }
        }
        return list;
    }

    public AllianceList getInvitations() {
        // The cast holds because alliances always builds an AllianceList.
        return (AllianceList) alliances(invitationIds);
    }

    public AllianceList getApplications() {
        return (AllianceList) alliances(applicationIds);
    }

    public List<PublicAlliance> getAllianceApplications() {
        return getApplications();
    }

    /** Alliance icon of another player as seen by this one. */
    public int getAllianceIcon(PublicPlayer other) {
        if (other == null || !other.hasAlliance()) {
            // No other player, or another player without an alliance, falls back to the neutral
            // relationship icon.
            return IconFactory.getRelationshipIcon(DiplomacyStates.DIPLOMACY_STATE_NEUTRAL);
        }
        return IconFactory.getRelationshipIcon(other.getAlliance().getRelationship(this));
    }

    /** Icon of the relation to the alliance with this id. */
    public int getDiplomacyIcon(int allianceId, int fallbackRelation) {
        int relation = fallbackRelation;
        // The own alliance shows as own, another alliance is looked up in the alliance's diplomacy
        // with the fallback, and without an alliance the fallback is used as given.
        if (hasAlliance() && allianceId == getAllianceId()) {
            relation = DiplomacyStates.DIPLOMACY_STATE_OWN;
        } else if (hasAlliance()) {
            relation = getAlliance().getDiplomacy().getRelation(allianceId, fallbackRelation);
        }
        return IconFactory.getRelationshipIcon(relation);
    }

    public PlayerArtifacts getArtifacts() {
        return artifacts;
    }

    public PlayerArtifacts.States getArtifactStates() {
        return artifacts.getStateMap();
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getGoldAmount() {
        return gold;
    }

    public int getGoldCoins() {
        return gold;
    }

    public int getCurrencyAmount() {
        return gold;
    }

    /** Silver held over all castles. */
    public int getSilver() {
        int total = 0;
        for (Habitat habitat : getHabitats()) {
            // A castle without a silver entry adds 0; the same holds for getSilverLimit with the
            // capacity.
            Resource silver = habitat.getResources().get(SILVER_ID);
            total += silver != null ? silver.getAmount() : 0;
        }
        return total;
    }

    public int getSilverLimit() {
        int total = 0;
        for (Habitat habitat : getHabitats()) {
            Resource silver = habitat.getResources().get(SILVER_ID);
            total += silver != null ? silver.getCapacity() : 0;
        }
        return total;
    }

    public int getGoldCapacity() {
        return getSilverLimit();
    }

    public int getSharedResourceAmount() {
        return getSilver();
    }

    /** All resources of all castles summed. */
    public int getResourceTotal() {
        // Adds every resource kind together, silver included, across all castles.
        int total = 0;
        for (Habitat habitat : getHabitats()) {
            ResourceMap resources = habitat.getResources();
            for (int i = 0; i < resources.size(); i++) {
                total += resources.valueAt(i).getAmount();
            }
        }
        return total;
    }

    /** Resource counts of the castles of the given kind, by resource id. */
    public SparseIntArray getResourceCounts(PublicHabitat.Type.PublicType type) {
        SparseIntArray counts = new SparseIntArray();
        for (Habitat habitat : getHabitats()) {
            // A null type takes every castle. SparseIntArray.get answers 0 for a missing key, so
            // amounts 300 and 200 of one resource sum to 500.
            if (type == null || type == habitat.getPublicType()) {
                ResourceMap resources = habitat.getResources();
                for (int i = 0; i < resources.size(); i++) {
                    counts.put(resources.keyAt(i), counts.get(resources.keyAt(i)) + resources.valueAt(i).getAmount());
                }
            }
        }
        return counts;
    }

    /** Free storage per castle (capacity of silver minus what is held), by castle id. */
    public SparseIntArray getResourceAmountsByHabitat() {
        SparseIntArray amounts = new SparseIntArray();
        for (Habitat habitat : getHabitats()) {
            Resource silver = habitat.getResources().get(SILVER_ID);
            // The free room for silver: capacity 1000 with 750 held gives 250, and a castle
            // without silver maps to 0.
            amounts.put(habitat.getId(), silver != null ? silver.getCapacity() - silver.getAmount() : 0);
        }
        return amounts;
    }

    /** Own units stationed in each castle, by unit id. */
    public SparseIntArray getStationedCounts() {
        SparseIntArray counts = new SparseIntArray();
        for (Habitat habitat : getHabitats()) {
            // Sums each unit id across castles, relying on get answering 0 for ids not yet
            // counted.
            SparseIntArray units = habitat.getUnits().getCounts();
            for (int i = 0; i < units.size(); i++) {
                counts.put(units.keyAt(i), counts.get(units.keyAt(i)) + units.valueAt(i));
            }
        }
        return counts;
    }

    public int getConquestPoints() {
        return conquestPoints;
    }

    public int getTradeBonus() {
        return tradeBonus;
    }

    public int getAttackLimit() {
        return attackLimit;
    }

    public int getProtectionDays() {
        return protectionDays;
    }

    public List<Integer> getMissionIds() {
        return missionIds;
    }

    public Statistics getStatistics() {
        // Statistics and Sharings are inner views over this player, made new on each call and
        // reading live data.
        return new Statistics();
    }

    public Sharings getSharings() {
        return new Sharings();
    }

    public ReservationSettings getReservationSettings() {
        return reservationSettings;
    }

    /** Reservations the player holds. */
    public HabitatReservationList getReservations(IDatabase database) {
        // Filtered from all reservations in the given database, not the stored one; a reservation
        // without a player is skipped.
        HabitatReservationList own = new HabitatReservationList(0);
        for (HabitatReservation reservation : database.getHabitatReservations()) {
            if (reservation.getPlayer() != null && reservation.getPlayer().getId() == getId()) {
                own.add(reservation);
            }
        }
        return own;
    }

    /** Ids of the alliance's reserved castles that are start castles (castle type). */
    public List<Integer> getStartCastleReservations(IDatabase database) {
        List<Integer> ids = new ArrayList<>();
        for (HabitatReservation reservation : database.getHabitatReservations()) {
            // Takes every reservation whose habitat is of castle type, whichever player holds it.
            if (reservation.getHabitat() != null && reservation.getHabitat().getPublicType() == PublicHabitat.Type.PublicType.CASTLE) {
                ids.add(reservation.getHabitat().getId());
            }
        }
        return ids;
    }

    public List<Integer> getMaxCastleReservations(IDatabase database) {
        List<Integer> ids = new ArrayList<>();
        for (HabitatReservation reservation : database.getHabitatReservations()) {
            // Takes every reservation that has a habitat, with no type or player filter.
            if (reservation.getHabitat() != null) {
                ids.add(reservation.getHabitat().getId());
            }
        }
        return ids;
    }

    public List<TimedTrackableEvent> getTimedEvents() {
        List<TimedTrackableEvent> events = new ArrayList<>();
        // A copy of the store's events, empty when there is no database or no events.
        Collection<TimedTrackableEvent> all = database != null ? database.getTrackingEvents() : null;
        if (all != null) {
            events.addAll(all);
        }
        return events;
    }

    public List<TimedTrackableEvent> getTrackableEvents() {
        return getTimedEvents();
    }

    public void setVacationEnd(BkDeviceDate vacationEnd) {
        this.vacationEnd = vacationEnd;
    }

    public BkDeviceDate getVacationDate() {
        return vacationEnd;
    }

    public int getVacationHoursLeft() {
        return vacationHoursLeft;
    }

    public boolean canStartVacation() {
        // vacationStart comes from PublicPlayer, and a vacation can start only when neither date
        // is set.
        return vacationEnd == null && vacationStart == null;
    }

    @Override
    public boolean isProtected() {
        // Protection lasts only while the vacation end is still in the future by
        // TimeUtils.timeUntil.
        return vacationEnd != null && TimeUtils.timeUntil(vacationEnd) > 0;
    }

    public boolean hasActiveShield() {
        return isProtected();
    }

    /** The next time a castle of the player changes (an order completes). */
    public Date getNextTimerDate() {
        Date next = null;
        for (Habitat habitat : getHabitats()) {
            Date date = habitat.getNextChangeDate();
            // Keeps the earliest next change over all castles; null when no castle reports one.
            if (date != null && (next == null || date.before(next))) {
                next = date;
            }
        }
        return next;
    }

    public Date getNextDeadline() {
        return vacationEnd;
    }

    public BkDeviceDate getRelocationDate() {
        return relocationDate;
    }

    public boolean isRelocating() {
        return relocating;
    }

    public BkDeviceDate getChampionshipsExpiryDate() {
        return championshipsExpiryDate;
    }

    public boolean isInChampionship() {
        return inChampionship;
    }

    public BkDeviceDate getPredictedScoreDate() {
        return predictedScoreDate;
    }

    public boolean isNewbie() {
        // One castle and 80 points counts as a newbie; a second castle or 100 points does not.
        return getHabitats().size() <= 1 && getPoints() < 100;
    }

    public boolean hasAllianceHelpOffer() {
        return allianceHelpOffer;
    }

    public boolean hasHelped(AllianceHelpPlayer player) {
        // True only for a non-null player whose help status is exactly 2.
        return player != null && player.getHelpStatus() == 2;
    }

    /** The player has been in the game long enough to help others. */
    public boolean meetsHelpRequirement(int minimumDaysAlive) {
        // A non-positive minimum always passes; otherwise only points above zero are checked, not
        // the number of days.
        return minimumDaysAlive <= 0 || getPoints() > 0;
    }

    public boolean hasRankingEntry() {
        return getRank() > 0;
    }

    public PublicPlayer getRankingEntry() {
        return this;
    }

    public int[] getWelveRaIds() {
        return welveRaIds;
    }

    public int getWelveRaLevel() {
        return welveRaLevel;
    }

    /** Forces the castle list to be rebuilt on the next access. */
    public void refresh() {
        habitatListVersion = -2;
    }

    /** Own castles of the kind. */
    public int countHabitats(PublicHabitat.Type.PublicType type) {
        int count = 0;
        for (Habitat habitat : getHabitats()) {
            if (habitat.getPublicType() == type) {
                count++;
            }
        }
        return count;
    }

    /** A free habitat of the kind can be claimed while no claim cooldown runs. */
    public boolean canClaim(PublicHabitat.Type.PublicType type) {
        return getClaimCooldownEnd(type) == null;
    }

    public BkDeviceDate getClaimCooldownEnd(PublicHabitat.Type.PublicType type) {
        return null;
    }

    /** When the gate (castle) or dam (fortress) can be built next; null when it can now. */
    public Date getBuildDate(PublicHabitat.Type.PublicType type) {
        return null;
    }

    /** Units available for a conquest from castles of the building type, by unit id. */
    public SparseIntArray getConquestCosts(PublicHabitat.Type type) {
        SparseIntArray counts = new SparseIntArray();
        for (Habitat habitat : getHabitats()) {
            // Castles are matched by equals on the full habitat type, not by public type, and
            // their home units are summed per unit id.
            if (habitat.getHabitatType().equals(type)) {
                SparseIntArray units = habitat.getUnits().getCounts();
                for (int i = 0; i < units.size(); i++) {
                    counts.put(units.keyAt(i), counts.get(units.keyAt(i)) + units.valueAt(i));
                }
            }
        }
        return counts;
    }

    public int getIconFor(PublicHabitat.Type type) {
        // The icon comes from the type alone; the player's state plays no part.
        return type.getIconResId();
    }

    /** The report kinds the player gets, as a bit mask; all by default. */
    public int getReportSettings() {
        return reportSettings;
    }

    /** The player's own game options. */
    public class Settings {
        /** Whether there are units to disband: the player's castles hold some at home. */
        public boolean isAutoDrinkEnabled() {
            for (Habitat habitat : getHabitats()) {
                // Any unit entry counts, even one whose count is zero, since only the size of the
                // count table is checked.
                if (habitat.getUnits().getCounts().size() > 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * One Settings view per player; it reads getHabitats on each call, so it reflects the current
     * castle list.
     */
    private final Settings settings = new Settings();

    public Settings getSettings() {
        return settings;
    }
}
