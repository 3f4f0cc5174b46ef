package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.BkContext;

/**
 * Alliance questions about the logged in player.
 */
public final class AllianceUtils {

    private AllianceUtils() {
    }

    /** Whether the player of the running session belongs to an alliance. */
    public static boolean isInAlliance(BkContext context) {
        return context.session != null && context.session.player != null && context.session.player.hasAlliance();
    }
}
