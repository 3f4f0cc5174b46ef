/*
 * A post built in two steps: load copies the id, text, sender id and device-clock date from the
 * server record, and update then looks up the sender player by that id.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.server.BkServerDiscussionEntry;

/**
 * One post in a discussion.
 */
public class DiscussionEntry implements TextSource, java.io.Serializable {

    private String id;
    private String content;
    private int senderId = -1;
    private BkDeviceDate date;
    private PublicPlayer sender;

    public void load(BkServerDiscussionEntry data) {
        this.id = data.id;
        this.content = data.content;
        // A missing sender becomes -1, and update still passes that value to the database lookup.
        this.senderId = data.player != null ? data.player : -1;
        this.date = BkDeviceDate.fromServerDate(data.creationDate, data.board);
    }

    public void update(IDatabase database, BkServerDiscussionEntry data) {
        this.sender = database.getPlayer(senderId);
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public BkDeviceDate getDate() {
        return date;
    }

    public PublicPlayer getSender() {
        return sender;
    }
}
