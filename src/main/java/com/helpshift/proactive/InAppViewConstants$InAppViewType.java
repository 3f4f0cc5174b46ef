/*
 * Maps view type names to constants. fromValue compares case-insensitively against each constant's
 * lowercase value, so "IMAGE" gives IMAGE. It returns null for null or unmatched input.
 */
package com.helpshift.proactive;

public enum InAppViewConstants$InAppViewType {
    LAYOUT("layout"),
    TEXT("text"),
    IMAGE("image"),
    BUTTON("button");

    private final String value;

    InAppViewConstants$InAppViewType(String str) {
        this.value = str;
    }

    public static InAppViewConstants$InAppViewType fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (InAppViewConstants$InAppViewType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
