/*
 * Maps the integer role that a server record gives a unit group to an enum constant and the
 * drawable that shows it; any number not listed falls back to UNDEFINED.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.R;

/**
 * The role of a unit group in a habitat: its own garrison, support from elsewhere, or attackers.
 */
public enum BattleType {
    UNDEFINED(-1, R.drawable.transit_defense),
    HABITAT(0, R.drawable.button_castle),
    EXTERNAL_DEFENSE(1, R.drawable.transit_defense),
    ATTACKER(2, R.drawable.transit_attack);

    public final int type;
    private final int iconResId;

    BattleType(int value, int iconResId) {
        this.type = value;
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * Scans every constant for a matching number: 2 gives ATTACKER, while 5 or any other unlisted
     * value gives UNDEFINED, never null.
     */
    public static BattleType fromType(int value) {
        for (BattleType battleType : values()) {
            if (battleType.type == value) {
                return battleType;
            }
        }
        return UNDEFINED;
    }

    /**
     * Overloads the enum's built-in valueOf(String) with an int version that does the same lookup
     * as fromType.
     */
    public static BattleType valueOf(int value) {
        return fromType(value);
    }
}
