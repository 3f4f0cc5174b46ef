package com.dorrefen.bk.model;

/**
 * The role of a unit group in a habitat: its own garrison, support from elsewhere, or attackers.
 */
public enum BattleType {
    UNDEFINED(-1), HABITAT(0), EXTERNAL_DEFENSE(1), ATTACKER(2);

    public final int value;

    BattleType(int value) {
        this.value = value;
    }

    public static BattleType fromValue(int value) {
        for (BattleType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNDEFINED;
    }
}
