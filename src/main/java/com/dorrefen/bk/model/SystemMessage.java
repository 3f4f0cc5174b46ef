/*
 * Fills a message from server data and turns its dates into device dates, using the data's owner
 * as the clock context.
 */
package com.dorrefen.bk.model;

import app.pelnefen.SystemMessage2;

/**
 * A message from the game to the player.
 */
public class SystemMessage extends AbstractMessage {

    private String content;

    public void load(SystemMessage2 data) {
        this.id = data.id;
        this.subject = data.title;
        // A missing body keeps the content loaded earlier.
        if (data.content != null) {
            this.content = data.content;
        }
        this.lastEntryDate = BkDeviceDate.fromServerDate(data.lastEntryDate, data.owner);
        this.lastReadDate = BkDeviceDate.fromServerDate(data.lastReadDate, data.owner);
    }

    public String getContent() {
        return content;
    }
}
