package com.dorrefen.bk.model;

import java.util.Date;

/**
 * A message thread in the message list: a discussion between players or a system message.
 * It is unread while its last entry is newer than the time it was last read.
 */
public abstract class AbstractMessage implements java.io.Serializable {

    protected String id;
    protected String subject;
    protected BkDeviceDate lastEntryDate;
    protected BkDeviceDate lastReadDate;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    /** Date of the newest entry. */
    public BkDeviceDate getDate() {
        return lastEntryDate;
    }

    public BkDeviceDate getReadDate() {
        return lastReadDate;
    }

    public boolean isUnread() {
        return lastEntryDate != null && (lastReadDate == null || lastReadDate.before(lastEntryDate));
    }

    /** Marks the message read as of now. */
    public void markRead() {
        lastReadDate = BkDeviceDate.now();
        if (lastEntryDate != null && lastReadDate.before(lastEntryDate)) {
            lastReadDate = new BkDeviceDate(lastEntryDate.getTime());
        }
    }

    protected static int compareNewestFirst(AbstractMessage lhs, AbstractMessage rhs) {
        Date a = lhs.getDate();
        Date b = rhs.getDate();
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        return b.compareTo(a);
    }
}
