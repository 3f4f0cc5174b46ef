/*
 * Holds the alliance's habitat reservations as a list and builds the sorted view for the
 * reservation screen. getList takes the reservations from the session database. For OWN it keeps
 * only the session player's reservations. It then sorts by nickname (PLAYER only) and after that
 * by date, newest first. getIds turns any list into its ids in list order.
 */
package com.dorrefen.bk.model.habitat;

import java.util.ArrayList;

/**
 * Reservations of the alliance.
 */
public class HabitatReservationList extends ArrayList<HabitatReservation> {

    /** How the reservation list is shown: by date, by player, or the own ones only. */
    public enum FilterType {
        DATE, PLAYER, OWN
    }

    public HabitatReservationList() {
        super();
    }

    public HabitatReservationList(int capacity) {
        super(capacity);
    }

    /**
     * Index i of the result matches get(i); an empty list gives an empty array.
     */
    public int[] getIds() {
        int[] ids = new int[size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = get(i).getId();
        }
        return ids;
    }

    /** The alliance's reservations for the list view: by date, by player, or the own ones. */
    public static HabitatReservationList getList(com.dorrefen.bk.BkContext context, FilterType filterType) {
        HabitatReservationList list = context.session.database.getHabitatReservations();
        // For OWN a new list holds only the reservations whose player id equals the session
        // player's id, so reservations without a player are dropped.
        if (filterType == FilterType.OWN) {
            HabitatReservationList own = new HabitatReservationList();
            for (HabitatReservation reservation : list) {
                if (reservation.getPlayer() != null && reservation.getPlayer().getId() == context.session.player.getId()) {
                    own.add(reservation);
                }
            }
            list = own;
        }
        // DATE and OWN sort by date alone. PLAYER first compares nicknames ignoring case, and uses
        // the date when they tie or when either player is null.
        java.util.Collections.sort(list, new java.util.Comparator<HabitatReservation>() {
            @Override
            public int compare(HabitatReservation lhs, HabitatReservation rhs) {
                if (filterType == FilterType.PLAYER && lhs.getPlayer() != null && rhs.getPlayer() != null) {
                    // String.valueOf turns a null nick into the text "null", so it sorts among
                    // names starting with n instead of throwing.
                    int c = String.valueOf(lhs.getPlayer().getNick()).compareToIgnoreCase(String.valueOf(rhs.getPlayer().getNick()));
                    if (c != 0) {
                        return c;
                    }
                }
                // A reservation without a date compares as equal to any other, so it has no fixed
                // place in the order.
                if (lhs.getDate() == null || rhs.getDate() == null) {
                    return 0;
                }
                // rhs is compared against lhs, which gives descending order: the later date sorts
                // first.
                return rhs.getDate().compareTo(lhs.getDate());
            }
        });
        return list;
    }
}
