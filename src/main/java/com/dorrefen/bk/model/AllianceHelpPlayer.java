/*
 * update copies one AccountStatus into the inherited player fields and the help fields, converting
 * the four server timer ends to device dates with the session. The getters return the values as
 * last copied.
 */
package com.dorrefen.bk.model;

import app.pelnefen.AccountStatus;

/**
 * An alliance member in the alliance help list, with when free, reduced-cost and premium help
 * can next be given.
 */
public class AllianceHelpPlayer extends PublicPlayer {

    /** Help status: the member has been helped. */
    public static final int STATUS_HELPED = 2;

    /**
     * Only compared with STATUS_HELPED; any other value is kept exactly as received.
     */
    private int helpStatus;
    private int helpPoints;
    private int helpPointsLimit;
    private boolean participant;
    private BkDeviceDate helpDate;
    private BkDeviceDate freeHelpDate;
    private BkDeviceDate reducedCostDate;
    private BkDeviceDate premiumHelpDate;

    /**
     * Until this runs, the getters return 0 counts, a false participant flag and null dates.
     */
    public void update(AccountStatus status, BkSession session) {
        this.id = status.playerId;
        this.nick = status.nick;
        this.points = status.points;
        this.alliancePermission = status.alliancePermission;
        this.helpStatus = status.helpState;
        this.helpPoints = status.helpPoints;
        this.helpPointsLimit = status.helpPointsLimit;
        this.participant = status.participant;
        this.helpDate = BkDeviceDate.fromServerDate(status.endDate, session);
        this.freeHelpDate = BkDeviceDate.fromServerDate(status.freeTimerEnd, session);
        this.reducedCostDate = BkDeviceDate.fromServerDate(status.goldTimerEnd, session);
        this.premiumHelpDate = BkDeviceDate.fromServerDate(status.premiumTimerEnd, session);
    }

    public int getHelpStatus() {
        return helpStatus;
    }

    /** A participant below the help point limit who has not been helped yet. */
    public boolean canBeHelped() {
        // For example, a participant with status 1 and 3 of 5 points can be helped; at 5 of 5, or
        // with status 2, they cannot.
        return participant && helpStatus != STATUS_HELPED && helpPoints < helpPointsLimit;
    }

    public BkDeviceDate getHelpDate() {
        return helpDate;
    }

    public BkDeviceDate getFreeHelpAvailableDate() {
        return freeHelpDate;
    }

    public BkDeviceDate getReducedCostDate() {
        return reducedCostDate;
    }

    public BkDeviceDate getPremiumHelpAvailableDate() {
        return premiumHelpDate;
    }

    /** Help points collected out of the limit. */
    public String getInfo() {
        // For example, 3 points against a limit of 5 gives "3/5".
        return helpPoints + "/" + helpPointsLimit;
    }
}
