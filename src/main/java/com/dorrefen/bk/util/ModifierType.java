package com.dorrefen.bk.util;

/**
 * Kinds of modifiers (and artifact effects) by the server's type code.
 */
public enum ModifierType {
    MODIFIER_BUILDSPEED(1),
    MODIFIER_RESOURCE_PRODUCTION(2),
    MODIFIER_MOVEMENT_SPEED(3),
    MODIFIER_BATTLE_OFFENSE(4),
    MODIFIER_BATTLE_DEFENSE(5),
    UNIT_OFFENSE(6),
    UNIT_DEFENSE(7),
    INFANTRY_OFFENSE(8),
    INFANTRY_DEFENSE(9),
    CAVALRY_OFFENSE(10),
    CAVALRY_DEFENSE(11),
    ARTILLERY_OFFENSE(12),
    ARTILLERY_DEFENSE(13);

    public final int value;

    ModifierType(int value) {
        this.value = value;
    }

    /** The type with this code, or null for an unknown code. */
    public static ModifierType fromValue(int value) {
        for (ModifierType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    public static ModifierType valueOf(int value) {
        return fromValue(value);
    }
}
