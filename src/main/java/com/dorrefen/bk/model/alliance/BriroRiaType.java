/*
 * Maps each server event type to an icon and a title resource, and supplies the text and tap
 * behaviour for newsfeed entries.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;

/**
 * The kinds of alliance newsfeed entries; the id is the server's event type.
 */
public enum BriroRiaType {
    UNKNOWN(-1, R.drawable.alliance_neutral, R.string.diplomacy),
    INVITATION_SENT(0, R.drawable.alliance_member, R.string.invitations),
    PLAYER_DISMISSED(1, R.drawable.alliance_enemy, R.string.dismiss_member),
    PERMISSION_CHANGED(2, R.drawable.alliance_member, R.string.change_permission),
    DIPLOMACY_CHANGED(3, R.drawable.alliance_ally, R.string.diplomacy_relationship),
    CASTLE_CAPTURED(4, R.drawable.castle_conquest_black, R.string.castle_captured),
    /**
     * Shares its icon and title with UNKNOWN.
     */
    INFO(5, R.drawable.alliance_neutral, R.string.diplomacy);

    /**
     * Matches the server's event type; the ids run from -1 to 5.
     */
    public final int id;
    private final int iconResId;
    private final int titleResId;

    BriroRiaType(int id, int iconResId, int titleResId) {
        this.id = id;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
    }

    /**
     * Linear search over the values; an id without a constant, such as 9, gives UNKNOWN.
     */
    public static BriroRiaType fromId(int id) {
        for (BriroRiaType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getIcon(BriroRia report) {
        // The icon depends on the type only.
        return iconResId;
    }

    public String getTitle(BkContext context, BriroRia report) {
        // The report is not read; the title comes from the type's resource.
        return context.getString(titleResId);
    }

    public String getTitle(BriroRia report, BkContext context) {
        // Gives the same result as the other overload, with the arguments swapped.
        return getTitle(context, report);
    }

    /** Who did it (and to whom). */
    public String getDescription(BkContext context, BriroRia report) {
        // With both players the result is "A - B"; with only the sender it is "A"; with neither it
        // is an empty string.
        StringBuilder text = new StringBuilder();
        if (report.sendingPlayer != null) {
            text.append(report.sendingPlayer.getName(context));
        }
        if (report.receivingPlayer != null) {
            if (text.length() > 0) {
                text.append(" - ");
            }
            text.append(report.receivingPlayer.getName(context));
        }
        return text.toString();
    }

    /** Opens the profile of the player the entry is about. */
    public void handleSelection(BriroRia report, Controller controller) {
        // The receiving player is preferred. The sender is used only if the receiver is missing or
        // invalid, and with neither nothing opens.
        if (report.receivingPlayer != null && report.receivingPlayer.isValid()) {
            PlayerProfileController.show(controller, report.receivingPlayer.getId());
        } else if (report.sendingPlayer != null && report.sendingPlayer.isValid()) {
            PlayerProfileController.show(controller, report.sendingPlayer.getId());
        }
    }
}
