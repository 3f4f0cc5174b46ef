/*
 * A copy-on-write list of message threads with lookups by string id, an unread count, newest-first
 * sorting and id subsets. Iteration works on a snapshot, so readers do not see a half-made change,
 * while each write copies the whole array.
 */
package com.dorrefen.bk.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Message threads (discussions or system messages); safe to read while an update changes it.
 */
public class Messages<T extends AbstractMessage> extends CopyOnWriteArrayList<T> {

    public Messages() {
        super();
    }

    public Messages(Collection<? extends T> messages) {
        super(messages);
    }

    /**
     * A linear scan that returns the first match; a null id answers null without scanning.
     */
    public T findById(String id) {
        if (id == null) {
            return null;
        }
        for (T message : this) {
            if (id.equals(message.getId())) {
                return message;
            }
        }
        return null;
    }

    public boolean removeById(String id) {
        T message = findById(id);
        // Removes only the first message with that id, and answers false when no message has it.
        return message != null && remove(message);
    }

    public int getUnreadCount() {
        int count = 0;
        for (T message : this) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    /** Newest first. */
    public void sort() {
        sort(new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                return AbstractMessage.compareNewestFirst(lhs, rhs);
            }
        });
    }

    /** The messages whose (numeric) ids are among the ids. */
    public Messages<T> subset(int[] ids) {
        // Keeps this list's order rather than the order of ids, and adds each message once even if
        // its id appears twice in ids: ids {15, 12} over messages 12 and 15 give 12, 15.
        Messages<T> result = new Messages<>();
        List<T> found = new ArrayList<>();
        for (T message : this) {
            for (int id : ids) {
                if (String.valueOf(id).equals(message.getId())) {
                    found.add(message);
                    break;
                }
            }
        }
        result.addAll(found);
        return result;
    }

    /** The ids as a property-list array, e.g. "(12,15)". */
    public String toIdString() {
        StringBuilder builder = new StringBuilder("(");
        for (T message : this) {
            // A length above 1 means an id was already written after the opening bracket, so a
            // comma goes first; an empty list gives "()".
            if (builder.length() > 1) {
                builder.append(',');
            }
            builder.append(message.getId());
        }
        return builder.append(')').toString();
    }
}
