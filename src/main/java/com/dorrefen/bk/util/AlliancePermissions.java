/*
 * Alliance permissions as single-bit flags, with a test of whether a combined permission mask
 * contains a given flag.
 */
package com.dorrefen.bk.util;

public enum AlliancePermissions {
    PERMISSION_INVITE_PLAYER(1),
    PERMISSION_MASS_MAIL(8),
    PERMISSION_MODERATE_FORUM(4),
    PERMISSION_DIPLOMATIC_RELATIONS(16),
    PERMISSION_DISMISS_PLAYER(2),
    PERMISSION_CHANGE_PERMISSION(32),
    PERMISSION_DISBAND_ALLIANCE(64);
    public final int value;

    private AlliancePermissions(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }

    public boolean hasPermission(int permissions)
    {
        // Tests one bit: for permissions 10 (8 + 2), PERMISSION_MASS_MAIL and
        // PERMISSION_DISMISS_PLAYER are true and PERMISSION_INVITE_PLAYER is false.
        return (this.value & permissions) > 0;
    }
}
