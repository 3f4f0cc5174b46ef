/*
 * A serializable chat message that ChatManager builds for sending and receives back from
 * ChatClient inside a Bundle.
 */
package com.dorrefen.bk.service.chat;

import com.dorrefen.bk.model.TextSource;

import java.io.Serializable;

/**
 * One chat message: packet id, text, sender player id and send time in milliseconds.
 */
public class Record implements Serializable, TextSource {

    /**
     * Records pass through Bundle.getSerializable, and a fixed id keeps the serialized form
     * readable when the class changes.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String content;
    /**
     * The player id, which ChatManager.getSenderName resolves to a name.
     */
    private int senderId;
    private long timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSender(int senderId) {
        this.senderId = senderId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Same as {@link #getSenderId()}. */
    public int a() {
        return senderId;
    }

    /** Same as {@link #getTimestamp()}. */
    public long b() {
        return timestamp;
    }

    @Override
    public String toString() {
        // For example, sender 42 with content "hi" gives "42: hi".
        return senderId + ": " + content;
    }
}
