/*
 * Models one battle round of a support bridge as a target round plus a status. parseEntries turns
 * a plist answer into entries, mapping unknown state numbers to UNCERTAIN. An entry's identity is
 * its target's round id only, so two entries for the same round are equal whatever their status or
 * date. Maps and sets of entries therefore hold one entry per round.
 */
package com.dorrefen.bk.ui.alliance.welvera;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;

import plist.PlistReader;

import java.util.ArrayList;
import java.util.List;

/**
 * One battle round of a support bridge: the round it stands for and how safe the habitat is in
 * it. Entries are equal when they stand for the same round.
 */
public class WelveRaEntry {

    /** How a round looks for the defender; value is the server's state number. */
    public enum Status {
        SAFE(0, R.drawable.event_header_green),
        IN_DANGER(1, R.drawable.event_header_red),
        UNCERTAIN(2, R.drawable.event_header_yellow);

        public final int value;
        private final int icon;

        Status(int value, int icon) {
            this.value = value;
            this.icon = icon;
        }

        public int getIcon() {
            return icon;
        }

        /**
         * A linear search over the three values. Any number without a match, such as 7, gives
         * UNCERTAIN rather than an exception.
         */
        public static Status fromValue(int value) {
            for (Status status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return UNCERTAIN;
        }
    }

    /** The battle round an entry stands for: its id and when it is fought. */
    public static class Target {
        private final int id;
        private final BkDeviceDate date;

        public Target(int id, BkDeviceDate date) {
            this.id = id;
            this.date = date;
        }

        /**
         * Returns the stored id and does not use the session.
         */
        public int resolveId(BkSession session) {
            return id;
        }

        public String describe(BkContext context) {
            // With a date the round is shown as a formatted date and time. Without one it falls
            // back to the battle_round_x1_d string filled with the id.
            return date != null ? date.formatDateTime(context) : context.getString(R.string.battle_round_x1_d, id);
        }

        @Override
        public boolean equals(Object o) {
            // Only the id counts, so two targets with the same id but different dates are equal,
            // in line with hashCode returning the id.
            return o instanceof Target && ((Target) o).id == id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    private Target target;
    /**
     * New entries default to SAFE. The no-argument constructor also leaves the target null.
     */
    private Status status = Status.SAFE;

    public WelveRaEntry() {
    }

    public WelveRaEntry(Target target, Status status) {
        this.target = target;
        this.status = status;
    }

    /** Reads the rounds of a bridge answer: "entries", each {id, state, date}. */
    public static List parseEntries(NSObject plist, BkSession session) {
        List entries = new ArrayList();
        // Anything other than a dictionary with an array under "entries" gives an empty list
        // instead of an error.
        if (!(plist instanceof NSDictionary)) {
            return entries;
        }
        NSObject array = ((NSDictionary) plist).objectForKey("entries");
        if (!(array instanceof NSArray)) {
            return entries;
        }
        for (NSObject o : ((NSArray) array).getArray()) {
            // Each array element is cast to a dictionary, so a non-dictionary element throws
            // ClassCastException.
            NSDictionary d = (NSDictionary) o;
            BkDeviceDate date = BkDeviceDate.fromServerDate(PlistReader.readDate(d, "date", null), session);
            // A missing id reads as 0, and a missing state reads as SAFE's value, so it becomes
            // SAFE.
            entries.add(new WelveRaEntry(new Target(PlistReader.readInt(d, "id", 0), date),
                    Status.fromValue(PlistReader.readInt(d, "state", Status.SAFE.value))));
        }
        return entries;
    }

    public Target getTarget() {
        return target;
    }

    public Target getDescribable() {
        return target;
    }

    public Status getStatus() {
        return status;
    }

    public Status getState() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        // An entry without a target is never equal to another entry, and its hash is 0.
        return o instanceof WelveRaEntry && target != null && target.equals(((WelveRaEntry) o).target);
    }

    @Override
    public int hashCode() {
        return target != null ? target.hashCode() : 0;
    }
}
