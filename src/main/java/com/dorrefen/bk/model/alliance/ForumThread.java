/*
 * Keeps a thread's metadata and the raw list of its message references from the server. update
 * then resolves those references to forum entries stored in the database. load must run first,
 * since update does nothing without messages.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.IDatabase;

import java.util.concurrent.CopyOnWriteArrayList;

import app.pelnefen.ForumMessage;
import app.pelnefen.ForumThread2;
import forum.ForumEntry;

/**
 * A thread of the alliance forum with its posts.
 */
public class ForumThread implements java.io.Serializable {

    private String id;
    private String title;
    private boolean closed;
    private BkDeviceDate lastPostDate;
    /** A thread not read yet on this device: every post is new. */
    private BkDeviceDate lastReadDate = new BkDeviceDate(0);
    /**
     * Raw references; the elements may be ForumMessage objects or values whose string form is the
     * id.
     */
    private java.util.List messages;
    /**
     * The same instance for the thread's whole life; update refills it in place, so callers
     * holding it see the changes.
     */
    private final CopyOnWriteArrayList<ForumEntry> entries = new CopyOnWriteArrayList<>();

    public void load(ForumThread2 data) {
        this.id = data.id;
        this.title = data.topic;
        this.closed = data.closed;
        this.lastPostDate = BkDeviceDate.fromServerDate(data.lastMessageDate, data.model);
        // Absent messages keep the previously loaded list.
        if (data.messages != null) {
            this.messages = data.messages;
        }
    }

    /** Resolves the posts from the database, oldest first. */
    public void update(IDatabase database, ForumThread2 data) {
        if (messages == null) {
            return;
        }
        CopyOnWriteArrayList<ForumEntry> list = new CopyOnWriteArrayList<>();
        for (Object message : messages) {
            String messageId = message instanceof ForumMessage ? ((ForumMessage) message).id : String.valueOf(message);
            ForumEntry entry = database.getForumEntry(messageId);
            // References with no stored entry are skipped.
            if (entry != null) {
                list.add(entry);
            }
        }
        // An iterator over the copy-on-write list keeps the snapshot it started with.
        entries.clear();
        entries.addAll(list);
    }

    public String getId() {
        return id;
    }

    public String getThreadId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isClosed() {
        return closed;
    }

    public BkDeviceDate getLastPostDate() {
        return lastPostDate;
    }

    public BkDeviceDate getLastReadDate() {
        return lastReadDate;
    }

    public CopyOnWriteArrayList<ForumEntry> getEntries() {
        return entries;
    }

    public void clearMessages() {
        // Nulling the references makes update do nothing until a load brings them back.
        entries.clear();
        messages = null;
    }
}
