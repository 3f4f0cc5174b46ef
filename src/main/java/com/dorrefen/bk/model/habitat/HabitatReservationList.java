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

    public int[] getIds() {
        int[] ids = new int[size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = get(i).getId();
        }
        return ids;
    }
}
