/*
 * Enum mapping the server's modifier codes 1 to 13 to constants and icons, looked up by code
 * through fromValue.
 */
package com.dorrefen.bk.util;

import com.dorrefen.bk.R;

/**
 * Kinds of modifiers (and artifact effects) by the server's type code.
 */
public enum ModifierType {
    MODIFIER_BUILDSPEED(1, R.drawable.build_speedup),
    MODIFIER_RESOURCE_PRODUCTION(2, R.drawable.trade),
    MODIFIER_MOVEMENT_SPEED(3, R.drawable.duration),
    MODIFIER_BATTLE_OFFENSE(4, R.drawable.transit_attack),
    MODIFIER_BATTLE_DEFENSE(5, R.drawable.modifier_icon_5),
    /**
     * The unit-class modifiers from here on carry icon 0.
     */
    UNIT_OFFENSE(6, 0),
    UNIT_DEFENSE(7, 0),
    INFANTRY_OFFENSE(8, 0),
    INFANTRY_DEFENSE(9, 0),
    CAVALRY_OFFENSE(10, 0),
    CAVALRY_DEFENSE(11, 0),
    ARTILLERY_OFFENSE(12, 0),
    ARTILLERY_DEFENSE(13, 0);

    public final int value;
    /** Icon of the modifier kind, 0 when it has none. */
    public final int iconId;

    ModifierType(int value, int iconId) {
        this.value = value;
        this.iconId = iconId;
    }

    /** The type with this code, or null for an unknown code. */
    public static ModifierType fromValue(int value) {
        // Linear search over all constants. An unknown code returns null, so callers must check
        // the result.
        for (ModifierType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * Overloads the compiler-made valueOf(String): an int finds a constant by code, and a String
     * finds it by constant name.
     */
    public static ModifierType valueOf(int value) {
        return fromValue(value);
    }
}
