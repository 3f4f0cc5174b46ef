/*
 * Holds one membership change of a discussion. load copies the ids, type and date from a
 * PlayerAction, and update must follow it, because update turns the stored actor and target ids
 * into players through the database. Before update runs, getActor is null and getTargets is empty.
 */
package com.dorrefen.bk.model;

import app.pelnefen.PlayerAction;

/**
 * A player joining, leaving or being added to a discussion.
 */
public class DiscussionMemberChange implements java.io.Serializable {

    private int id;
    private int type;
    private int actorId = -1;
    /**
     * Starts empty and is replaced only by a non-null array, so update can always size its loop
     * from it.
     */
    private int[] targetIds = new int[0];
    private BkDeviceDate date;
    private PublicPlayer actor;
    private PublicPlayer[] targets = new PublicPlayer[0];

    public void load(PlayerAction data) {
        this.id = data.id;
        this.type = data.actionType;
        this.actorId = data.performingPlayer;
        if (data.targetPlayerArray != null) {
            this.targetIds = data.targetPlayerArray;
        }
        this.date = BkDeviceDate.fromServerDate(data.date, data.model);
    }

    public void update(IDatabase database, PlayerAction data) {
        this.actor = database.getPlayer(actorId);
        PublicPlayer[] players = new PublicPlayer[targetIds.length];
        for (int i = 0; i < players.length; i++) {
            players[i] = database.getPlayer(targetIds[i]);
        }
        this.targets = players;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public PublicPlayer getActor() {
        return actor;
    }

    public PublicPlayer[] getTargets() {
        return targets;
    }

    public BkDeviceDate getDate() {
        return date;
    }
}
