/*
 * Holds an alliance's public data in two steps. load copies the fields and member ids from server
 * data, and update, run after the players are stored, resolves those ids to players. Before update
 * the members are unresolved; isFullyLoaded reports this, and getMembers returns an empty list
 * instead. Equality and the hash use the id alone.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Describable;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.util.DiplomacyStates;

import app.pelnefen.AllianceData;

/**
 * An alliance as every player sees it: name, description, points, rank and members.
 */
public class PublicAlliance implements Describable, java.io.Serializable {

    protected int id;
    protected String name;
    protected String description;
    protected int points;
    protected int rank;
    protected int memberCount;
    /**
     * Kept across loads whose data has no player ids.
     */
    protected int[] memberIds;
    /**
     * Null until update runs with member ids; players missing from the database are left out.
     */
    protected Players<PublicPlayer> members;

    /** A stand-in for "no alliance" (id 0) or an alliance that is not loaded. */
    public static PublicAlliance none(int id) {
        PublicAlliance alliance = new PublicAlliance();
        alliance.id = id;
        return alliance;
    }

    public void load(AllianceData data) {
        this.id = data.id;
        this.name = data.name;
        this.description = data.descriptionText;
        this.points = data.points;
        this.rank = data.rank;
        this.memberCount = data.memberCount;
        if (data.playerIds != null) {
            this.memberIds = data.playerIds;
        }
    }

    /** Resolves the members once the players of the update are stored. */
    public void update(IDatabase database, AllianceData data) {
        if (memberIds != null) {
            Players<PublicPlayer> list = new Players<>(memberIds.length);
            for (int memberId : memberIds) {
                PublicPlayer player = database.getPlayer(memberId);
                if (player != null) {
                    list.addPlayer(player);
                }
            }
            this.members = list;
        }
    }

    public int getId() {
        return id;
    }

    public int getAllianceId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getPoints() {
        return points;
    }

    public int getRank() {
        return rank;
    }

    public int getMemberCount() {
        // The larger of the sent count and the resolved list: 10 sent and 12 resolved gives 12.
        return members != null ? Math.max(memberCount, members.size()) : memberCount;
    }

    public int getAveragePoints() {
        int count = getMemberCount();
        // Integer division: 1000 points over 3 members gives 333, and no members gives 0 instead
        // of dividing by zero.
        return count > 0 ? points / count : 0;
    }

    public Players<PublicPlayer> getMembers() {
        // Returns a new empty list on each call while the members are unresolved.
        return members != null ? members : new Players<PublicPlayer>(0);
    }

    /** A link that opens the alliance's profile. */
    @Override
    public String getShareLink(BkContext context) {
        // The resource prefix followed by the alliance id as the query, so id 42 gives the prefix
        // plus "://alliance?42".
        return context.getString(R.string.link_prefix) + "://alliance?" + id;
    }

    public boolean isFullyLoaded() {
        return members != null;
    }

    /** The relation of the player's alliance to this one (see DiplomacyStates). */
    public int getRelationship(Player player) {
        // Neutral for a missing player or one without an alliance, own for its members; otherwise
        // the relation from the player's alliance diplomacy, defaulting to neutral.
        if (player == null || !player.hasAlliance()) {
            return DiplomacyStates.DIPLOMACY_STATE_NEUTRAL;
        }
        if (player.getAllianceId() == id) {
            return DiplomacyStates.DIPLOMACY_STATE_OWN;
        }
        return player.getAlliance().getDiplomacy().getRelation(id, DiplomacyStates.DIPLOMACY_STATE_NEUTRAL);
    }

    public int getRelationTo(Player player) {
        return getRelationship(player);
    }

    @Override
    public boolean equals(Object o) {
        // Two objects with the same id are equal even if one came from none and carries nothing
        // else.
        return o instanceof PublicAlliance && ((PublicAlliance) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /** Castles of the kind owned by the members. */
    public int countHabitats(com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType type) {
        int count = 0;
        // Only resolved members count, so before update the result is 0.
        for (PublicPlayer member : getMembers()) {
            for (com.dorrefen.bk.model.habitat.PublicHabitat habitat : member.habitats) {
                if (habitat.getPublicType() == type) {
                    count++;
                }
            }
        }
        return count;
    }
}
