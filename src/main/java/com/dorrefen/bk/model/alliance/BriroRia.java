/*
 * Converts one server alliance event into a serializable entry with resolved players and copied
 * values; its display text comes from its BriroRiaType.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.PublicPlayer;

import app.pelnefen.AllianceEvent;
import app.pelnefen.RankingEntry;

/**
 * An entry of the alliance newsfeed: who did what to whom, and when.
 */
public class BriroRia implements java.io.Serializable {

    /** The values an entry changed. */
    public static class Variables implements java.io.Serializable {
        public RankingEntry alliance;
        public int newDiplomacy;
        public int oldDiplomacy;
        public int newValue;
        public int oldValue;
        public int newRankingPosition;
        public int oldRankingPosition;
    }

    public int id;
    /**
     * UNKNOWN until fill runs; it is also the result for unrecognised server types.
     */
    public BriroRiaType type = BriroRiaType.UNKNOWN;
    public BkDeviceDate date;
    public PublicPlayer sendingPlayer;
    public PublicPlayer receivingPlayer;
    /**
     * Final and reused: fill copies into it instead of replacing it.
     */
    public final Variables variables = new Variables();

    public void fill(AllianceEvent event, BkSession session) {
        this.id = event.eventId;
        this.type = BriroRiaType.fromId(event.type);
        this.date = BkDeviceDate.fromServerDate(event.date, session);
        // Players are looked up by id in the session database and are null when absent.
        this.sendingPlayer = session.database.getPlayer(event.sendingPlayer);
        this.receivingPlayer = session.database.getPlayer(event.receivingPlayer);
        // Without variables, the values of any earlier fill stay in place.
        if (event.variables != null) {
            variables.alliance = event.variables.alliance;
            variables.newDiplomacy = event.variables.newDiplomaticRelation;
            variables.oldDiplomacy = event.variables.oldDiplomaticRelation;
            // The permission values are stored under the generic newValue and oldValue.
            variables.newValue = event.variables.newAlliancePermission;
            variables.oldValue = event.variables.oldAlliancePermission;
            variables.newRankingPosition = event.variables.newRankingPosition;
            variables.oldRankingPosition = event.variables.oldRankingPosition;
        }
    }

    public String getTitle(BkContext context) {
        // The title text depends on the type alone.
        return type.getTitle(context, this);
    }
}
