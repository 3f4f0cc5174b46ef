/*
 * A discussion or system message, read field by field from JSON together with its listener ids,
 * member players and entries. Equality and hashing use only the id. The nested Messages list
 * rebuilds itself from a JSON array, sets each unread flag from the two dates and keeps the newest
 * entry first.
 */
package com.dorrefen.bk.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Message implements Serializable {

    public Integer id;
    public String title;
    public String content;
    public Date lastReadDate;
    public Date lastEntryDate;

    /**
     * The annotation names the JSON key when Gson maps this class directly. update reads the same
     * key by hand.
     */
    @SerializedName(value = "discussionListenerArray")
    public DiscussionListeners listeners = new DiscussionListeners();

    public Players discussionMembers = new Players();

    public DiscussionEntries entries = new DiscussionEntries();

    public Boolean unread = false;

    /**
     * The reader must be at the start of an object. Unknown keys are skipped, so extra fields do
     * not break parsing.
     */
    public void update(JsonReader reader, Gson gson) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("id")) {
                this.id = reader.nextInt();
            } else if (key.equals("title")) {
                this.title = reader.nextString();
            } else if (key.equals("content")) {
                this.content = reader.nextString();
            } else if (key.equals("lastReadDate")) {
                // Dates go through gson, so the date format configured on it applies.
                this.lastReadDate = gson.fromJson(reader, Date.class);
            } else if (key.equals("lastEntryDate")) {
                this.lastEntryDate = gson.fromJson(reader, Date.class);
            } else if (key.equals("discussionEntryArray")) {
                this.entries.update(reader, gson);
            } else if ("discussionListenerArray".equals(key)) {
                this.listeners.update(reader);
            } else if (key.equals("discussionMemberArray")) {
                // Members are appended to the existing list rather than replacing it.
                this.discussionMembers.addAll(Arrays.asList(gson.fromJson(reader, Player[].class)));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses only the id, to match equals. Two messages with null ids are equal and hash alike.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Message))
            return false;
        Message other = (Message) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    /**
     * Returns one entry per listener id, in listener order, each looked up among the discussion
     * members.
     */
    public List<Player> getListenerPlayers() {
        List<Player> listenerPlayers = new ArrayList<Player>();
        for (Integer listenerId : this.listeners) {
            listenerPlayers.add((Player) this.discussionMembers.findByPlayerId(listenerId));
        }
        return listenerPlayers;
    }

    /**
     * The messages of one kind (discussions or system messages) as the older screens keep them.
     */
    public static class Messages extends ArrayList<Message> {

        public Messages() {
        }

        public Messages(Collection<Message> messages) {
            super(messages);
        }

        /** Replaces the list with the messages of a JSON array; unread where newer than last read. */
        public void update(JsonReader reader, Gson gson) throws IOException {
            // Clears the list first, so messages missing from the array are dropped.
            clear();
            reader.beginArray();
            while (reader.hasNext()) {
                Message message = new Message();
                message.update(reader, gson);
                // A message with no entry date is never unread, and one with entries but no read
                // date is. For example, an entry at 10:00 with a read at 09:00 is unread.
                message.unread = message.lastEntryDate != null
                        && (message.lastReadDate == null || message.lastEntryDate.after(message.lastReadDate));
                add(message);
            }
            reader.endArray();
            // Sorts once after all messages are added, so the list ends up newest first.
            sort();
        }

        public Message findById(Integer id) {
            for (Message message : this) {
                // Calls equals on the argument, so a null id throws NullPointerException.
                if (id.equals(message.id)) {
                    return message;
                }
            }
            return null;
        }

        public int getUnreadMessagesCount() {
            int count = 0;
            for (Message message : this) {
                // Boolean.TRUE.equals also counts a null unread flag as read.
                if (Boolean.TRUE.equals(message.unread)) {
                    count++;
                }
            }
            return count;
        }

        /** Newest entry first. */
        public void sort() {
            Collections.sort(this, new Comparator<Message>() {
                @Override
                public int compare(Message lhs, Message rhs) {
                    if (lhs.lastEntryDate == null || rhs.lastEntryDate == null) {
                        // Messages without an entry date sort after dated ones, and two undated
                        // messages compare equal.
                        return lhs.lastEntryDate == null ? (rhs.lastEntryDate == null ? 0 : 1) : -1;
                    }
                    // Reversing the operands gives descending order: a 12:00 entry comes before an
                    // 11:00 entry.
                    return rhs.lastEntryDate.compareTo(lhs.lastEntryDate);
                }
            });
        }

        /** The ids as "(1,2,3)". */
        public String keysToUrlString() {
            // An empty list gives "()".
            StringBuilder sb = new StringBuilder("(");
            for (int i = 0; i < size(); i++) {
                sb.append(i > 0 ? "," : "").append(get(i).id);
            }
            return sb.append(")").toString();
        }
    }
}
