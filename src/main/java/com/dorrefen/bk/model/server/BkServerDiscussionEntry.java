/*
 * Parses a discussion entry from a plist dictionary and treats two entries as equal exactly when
 * their ids are equal, with hashCode built from the id alone to match.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.Board;

import java.io.Serializable;
import java.util.Date;

import model.Identifiable;

import static plist.PlistReader.readDate;
import static plist.PlistReader.readInt;
import static plist.PlistReader.readString;

public class BkServerDiscussionEntry implements Serializable, Identifiable {
    public String id;
    public Date creationDate;
    /**
     * Starts at -1 and keeps that value when the dictionary has no "player" key.
     */
    public Integer player = -1;
    public String content;
    /**
     * Transient, so Java serialization drops it; parsing never sets it.
     */
    public transient Board board;

    public static BkServerDiscussionEntry fromDictionary(NSObject d) {
        BkServerDiscussionEntry entry = new BkServerDiscussionEntry();
        fillFromDictionary(entry, d);
        return entry;
    }

    /**
     * Input that is not a dictionary leaves the entry untouched. Each read passes the field's
     * current value as its default, so an existing entry can be filled again.
     */
    public static void fillFromDictionary(BkServerDiscussionEntry entry, NSObject d) {
        if (d instanceof NSDictionary) {
            NSDictionary plist = (NSDictionary) d;

            entry.id = readString(plist, "id", entry.id);
            entry.creationDate = readDate(plist, "creationDate", entry.creationDate);
            entry.player = readInt(plist, "player", entry.player);
            entry.content = readString(plist, "content", entry.content);
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof BkServerDiscussionEntry))
            return false;
        BkServerDiscussionEntry other = (BkServerDiscussionEntry) obj;
        // Two entries with null ids compare equal.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null id hashes to 31 (31 * 1 + 0), consistent with equals treating null ids as equal.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }
}
