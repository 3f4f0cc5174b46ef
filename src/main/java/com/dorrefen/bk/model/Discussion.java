/*
 * Builds a discussion in two passes. load copies ids, subject and dates from a thread record, and
 * update later resolves those ids into post and member-change objects through the database. Until
 * update runs, getEntries and getMemberChanges return empty collections. The array fields start
 * empty, so ids missing from the record leave them usable without null checks.
 */
package com.dorrefen.bk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.pelnefen.DiscussionThread;

/**
 * A discussion between players: members, posts and member changes.
 */
public class Discussion extends AbstractMessage implements java.io.Serializable {

    private int[] memberIds = new int[0];
    private int[] listenerIds = new int[0];
    private int[] memberChangeIds = new int[0];
    /**
     * Unlike the other id arrays, this one stays null until load finds posts, and while it is null
     * update leaves the current entries as they are.
     */
    private String[] entryIds;
    private ArrayList<DiscussionEntry> entries = new ArrayList<>();
    private DiscussionMemberChange[] memberChanges = new DiscussionMemberChange[0];

    public void load(DiscussionThread data) {
        this.id = data.id;
        this.subject = data.title;
        if (data.playerArray != null) {
            this.memberIds = data.playerArray;
        }
        if (data.discussionListenerArray != null) {
            this.listenerIds = data.discussionListenerArray;
        }
        if (data.discussionMemberChangeArray != null) {
            this.memberChangeIds = data.discussionMemberChangeArray;
        }
        if (data.discussionEntryArray != null) {
            this.entryIds = data.discussionEntryArray;
        }
        // Both dates are moved onto the device clock with the thread's model offset; a null server
        // date stays null.
        this.lastEntryDate = BkDeviceDate.fromServerDate(data.lastEntryDate, data.model);
        this.lastReadDate = BkDeviceDate.fromServerDate(data.lastReadDate, data.model);
    }

    /** Resolves the posts and member changes, oldest post first. */
    public void update(IDatabase database, DiscussionThread data) {
        if (entryIds != null) {
            ArrayList<DiscussionEntry> list = new ArrayList<>(entryIds.length);
            for (String entryId : entryIds) {
                // Ids the database cannot resolve are dropped rather than kept as null.
                DiscussionEntry entry = database.getDiscussionEntry(entryId);
                if (entry != null) {
                    list.add(entry);
                }
            }
            Collections.sort(list, new Comparator<DiscussionEntry>() {
                @Override
                public int compare(DiscussionEntry lhs, DiscussionEntry rhs) {
                    // A post without a date compares equal to every other post, so the stable sort
                    // leaves it where it was found.
                    if (lhs.getDate() == null || rhs.getDate() == null) {
                        return 0;
                    }
                    return lhs.getDate().compareTo(rhs.getDate());
                }
            });
            this.entries = list;
        }
        List<DiscussionMemberChange> changes = new ArrayList<>(memberChangeIds.length);
        // Member changes keep the record's id order; they are not sorted.
        for (int changeId : memberChangeIds) {
            DiscussionMemberChange change = database.getDiscussionMemberChange(changeId);
            if (change != null) {
                changes.add(change);
            }
        }
        this.memberChanges = changes.toArray(new DiscussionMemberChange[0]);
    }

    public ArrayList<DiscussionEntry> getEntries() {
        return entries;
    }

    public DiscussionMemberChange[] getMemberChanges() {
        return memberChanges;
    }

    public int[] getMembers() {
        return memberIds;
    }

    public int[] getParticipantIds() {
        // Falls back to the member ids when the thread has no listeners.
        return listenerIds.length > 0 ? listenerIds : memberIds;
    }

    public Players<PublicPlayer> getParticipants(IDatabase database) {
        int[] ids = getParticipantIds();
        Players<PublicPlayer> players = new Players<>(ids.length);
        for (int playerId : ids) {
            PublicPlayer player = database.getPlayer(playerId);
            // Players who cannot be found are skipped, so the result can be smaller than the id
            // array.
            if (player != null) {
                players.addPlayer(player);
            }
        }
        return players;
    }

    public String getTitle() {
        return subject;
    }

    public void setReadDate(BkDeviceDate date) {
        this.lastReadDate = date;
    }
}
