/*
 * Extends the public alliance with data only members see, filled in two phases. load copies raw
 * ids and counts from the server data. update runs once the database holds the rest of the
 * response and turns those ids into players, clash objects and relations. update must follow load,
 * since it reads the ids load stored. Sharings are not resolved in update; they are looked up in
 * the kept database each time they are asked for.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.DiplomacyList;
import com.dorrefen.bk.model.HabitatUpgrade;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;

import java.util.ArrayList;
import java.util.List;

import app.pelnefen.AllianceBattleClashData;
import app.pelnefen.AllianceData;

/**
 * The own alliance: besides the public part its invitations, applicants, diplomacy and sharings.
 */
public class Alliance extends PublicAlliance {

    /**
     * Empty rather than null, so players() never receives null, even before any load.
     */
    private int[] invitedIds = new int[0];
    private int[] applicantIds = new int[0];
    private final DiplomacyList diplomacy = new DiplomacyList();
    private String[] sharingIds = new String[0];
    private String[] helpRequestHabitatIds = new String[0];
    /**
     * Set by update; until then getSharings returns an empty list.
     */
    private IDatabase database;
    private Players<PublicPlayer> invitations = new Players<>(0);
    private Players<PublicPlayer> applications = new Players<>(0);
    /**
     * These defaults stay while the server sends negative values for the two settings.
     */
    private int maxReservations = 1;
    private int reservationPeriod = 7;
    private int helpCount;
    private int forumThreadCount;
    /**
     * Null until an update carries clashes of that period.
     */
    private AllianceClash[] dailyClashes;
    private AllianceClash[] weeklyClashes;
    private AllianceClash[] periodClashes;

    public static Alliance none(int id) {
        Alliance alliance = new Alliance();
        alliance.id = id;
        return alliance;
    }

    @Override
    public void load(AllianceData data) {
        super.load(data);
        if (data.invitedPlayerIds != null) {
            invitedIds = data.invitedPlayerIds;
        }
        if (data.applicantIds != null) {
            applicantIds = data.applicantIds;
        }
        if (data.sharingIds != null) {
            sharingIds = data.sharingIds;
        }
        if (data.helpRequestHabitatIds != null) {
            helpRequestHabitatIds = data.helpRequestHabitatIds;
        }
        // A negative value means the field was not sent: -1 keeps the current 1, while 3 replaces
        // it.
        maxReservations = data.reservationsPerPlayer >= 0 ? data.reservationsPerPlayer : maxReservations;
        reservationPeriod = data.reservationDays >= 0 ? data.reservationDays : reservationPeriod;
        // These two counts are overwritten on every load, with no check.
        helpCount = data.helpCount;
        forumThreadCount = data.forumThreadCount;
    }

    @Override
    public void update(IDatabase database, AllianceData data) {
        super.update(database, data);
        this.database = database;
        invitations = players(database, invitedIds);
        applications = players(database, applicantIds);
        // A response without a clash array keeps the previous one.
        dailyClashes = clashes(database, data.dailyClashes, dailyClashes);
        weeklyClashes = clashes(database, data.weeklyClashes, weeklyClashes);
        periodClashes = clashes(database, data.periodClashes, periodClashes);
        // The relation list is rebuilt only when the response carries the key list; keys with no
        // stored relation are skipped.
        if (data.memberIds != null) {
            diplomacy.clear();
            for (String key : data.memberIds) {
                HabitatUpgrade relation = database.getHabitatUpgrade(key);
                if (relation != null) {
                    diplomacy.add(relation);
                }
            }
        }
    }

    /**
     * Players missing from the database are dropped, so the result can be shorter than the id
     * array.
     */
    private static Players<PublicPlayer> players(IDatabase database, int[] ids) {
        Players<PublicPlayer> list = new Players<>(ids.length);
        for (int id : ids) {
            PublicPlayer player = database.getPlayer(id);
            if (player != null) {
                list.addPlayer(player);
            }
        }
        return list;
    }

    /**
     * Returns current for null data. Otherwise it returns a new array of battle clashes, each
     * loaded and then resolved: two entries give two clashes, and an empty array gives an empty
     * array.
     */
    private static AllianceClash[] clashes(IDatabase database, AllianceBattleClashData[] data, AllianceClash[] current) {
        if (data == null) {
            return current;
        }
        AllianceClash[] clashes = new AllianceClash[data.length];
        for (int i = 0; i < data.length; i++) {
            AllianceBattleClash clash = new AllianceBattleClash();
            clash.load(data[i]);
            clash.update(database, data[i]);
            clashes[i] = clash;
        }
        return clashes;
    }

    public Players<PublicPlayer> getInvitations() {
        return invitations;
    }

    public Players<PublicPlayer> getApplications() {
        return applications;
    }

    public DiplomacyList getDiplomacy() {
        return diplomacy;
    }

    public DiplomacyList getDiplomacies() {
        return diplomacy;
    }

    /** The sharings of the alliance, as stored once the whole update is applied. */
    public List<AllianceSharing> getSharings() {
        // Built fresh on each call from the ids of the last load, so it reflects the database as
        // it is now.
        List<AllianceSharing> sharings = new ArrayList<>();
        for (String id : sharingIds) {
            AllianceSharing sharing = database != null ? database.getAllianceSharing(id) : null;
            if (sharing != null) {
                sharings.add(sharing);
            }
        }
        return sharings;
    }

    public int getMaxReservations() {
        return maxReservations;
    }

    public String[] getHelpRequestIds() {
        return new String[0];
    }

    public String[] getSharedAttackIds() {
        return new String[0];
    }

    public int getHelpCount() {
        return helpCount;
    }

    public int getForumThreadCount() {
        return forumThreadCount;
    }

    public AllianceClash[] getDailyClashes() {
        return dailyClashes;
    }

    public AllianceClash[] getWeeklyClashes() {
        return weeklyClashes;
    }

    public AllianceClash[] getPeriodClashes() {
        return periodClashes;
    }

    public List<AllianceSharing> getAllianceSharings() {
        return getSharings();
    }

    /**
     * Linear scan of the inherited member ids; false before any load supplies them.
     */
    public boolean hasMember(int playerId) {
        if (memberIds == null) {
            return false;
        }
        for (int memberId : memberIds) {
            if (memberId == playerId) {
                return true;
            }
        }
        return false;
    }

    public boolean isMember(int playerId) {
        return hasMember(playerId);
    }

    /** The habitat belongs to a member. */
    public boolean contains(com.dorrefen.bk.model.habitat.PublicHabitat habitat) {
        // True when the habitat's alliance is this one and the id is positive, so id 0 never
        // matches that way, or when its owner is a member; a null habitat is false.
        return habitat != null && habitat.getAllianceId() == id && id > 0 || habitat != null && hasMember(habitat.getOwnerId());
    }

    /** The relation to the alliance with this id, or null. */
    public HabitatUpgrade findById(int allianceId) {
        // The first relation with that alliance id wins.
        for (HabitatUpgrade relation : diplomacy) {
            if (relation.getAllianceId() == allianceId) {
                return relation;
            }
        }
        return null;
    }

    public String[] getHelpRequestHabitatIds() {
        return helpRequestHabitatIds;
    }

    public int getReservationsPerPlayer() {
        return maxReservations;
    }

    public int getReservationPeriod() {
        return reservationPeriod;
    }
}
