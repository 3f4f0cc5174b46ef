/*
 * Maps alliance permissions to bit values and tests a member's permission int against them.
 * isGranted does the test, and the other instance methods are aliases of it. The static icon and
 * title helpers pass the whole int to PermissionUtils.
 */
package com.dorrefen.bk.util;

/**
 * The permissions an alliance member can hold, as bits of the member's permission value; -1 means
 * every permission (the alliance leader). Listed in the order the permission screens show them.
 */
public enum AlliancePermission {
    /**
     * Declaration order differs from bit order, so ordinal() is not the bit position; use value
     * instead.
     */
    PERMISSION_INVITE_PLAYER(1),
    PERMISSION_MASS_MAIL(8),
    PERMISSION_MODERATE_FORUM(4),
    PERMISSION_DIPLOMATIC_RELATIONS(16),
    PERMISSION_DISMISS_PLAYER(2),
    PERMISSION_CHANGE_PERMISSION(32),
    PERMISSION_DISBAND_ALLIANCE(64);

    public final int value;

    AlliancePermission(int value) {
        this.value = value;
    }

    /** True when the given permission value contains this permission. */
    public boolean isGranted(int permissions) {
        // Example: 5 is 1|4, so INVITE_PLAYER and MODERATE_FORUM are granted and DISMISS_PLAYER
        // (2) is not. A value of 0 grants nothing.
        return permissions == -1 || (permissions & value) != 0;
    }

    public boolean isGrantedBy(int permissions) {
        return isGranted(permissions);
    }

    public boolean isAllowedFor(int permissions) {
        return isGranted(permissions);
    }

    public boolean isGrantedIn(int permissions) {
        return isGranted(permissions);
    }

    /** Icon of the highest permission in the value (or of a single permission). */
    public static int getIcon(int permissions) {
        return PermissionUtils.getPermissionPictureResource(permissions);
    }

    public static int getIconResource(int permissions) {
        return getIcon(permissions);
    }

    public static int iconOf(int permissions) {
        return getIcon(permissions);
    }

    /** Title of the highest permission in the value (or of a single permission). */
    public static int getTitleRes(int permissions) {
        return PermissionUtils.getPermissionStringResource(permissions);
    }

    public static int titleOf(int permissions) {
        return getTitleRes(permissions);
    }
}
