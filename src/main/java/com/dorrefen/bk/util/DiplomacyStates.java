/*
 * Defines the integer codes for the diplomacy states used by AllianceUtils.
 */
package com.dorrefen.bk.util;

public class DiplomacyStates {
    /*
     * DIPLOMACY RELATIONS
     */
    public static final int DIPLOMACY_STATE_NEUTRAL               = 0;
    /**
     * NAP, ALLIED_ALLIANCES, VASSAL and ENEMY equal the raw relation values 1, 2, 3 and -1 that
     * AllianceUtils reads from an alliance's diplomacy table.
     */
    public static final int DIPLOMACY_STATE_NAP                   = 1;
    public static final int DIPLOMACY_STATE_ALLIED_ALLIANCES      = 2;
    public static final int DIPLOMACY_STATE_VASSAL                = 3;
    public static final int DIPLOMACY_STATE_DIRECT_ALLIANCES      = 4;
    public static final int DIPLOMACY_STATE_OWN                   = 5;
    public static final int DIPLOMACY_STATE_FREE                  = 6;
    public static final int DIPLOMACY_STATE_SELECTED              = 7;
    public static final int DIPLOMACY_STATE_ENEMY                 = -1;
}
