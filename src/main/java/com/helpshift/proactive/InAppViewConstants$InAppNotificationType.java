/*
 * Maps in-app notification type strings to constants. fromValue matches case-insensitively, so
 * "Banner" gives BANNER. It returns null for null or unknown text instead of throwing like
 * valueOf.
 */
package com.helpshift.proactive;

public enum InAppViewConstants$InAppNotificationType {
    MODAL("modal"),
    BANNER("banner"),
    CARD("card");

    private final String value;

    InAppViewConstants$InAppNotificationType(String str) {
        this.value = str;
    }

    public static InAppViewConstants$InAppNotificationType fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (InAppViewConstants$InAppNotificationType layout : values()) {
            if (layout.value.equalsIgnoreCase(value)) {
                return layout;
            }
        }
        return null;
    }
}
