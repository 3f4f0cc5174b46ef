/*
 * Collects the buyer's player, world and client details from the current session and world profile
 * into a purchase payload.
 */
package com.dorrefen.bk.pay;

import app.pelnefen.PlayerProfile;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkSession;

/**
 * Builds the payload a purchase carries: who buys (player, world) and with which client.
 */
public final class PayloadFactory {

    private PayloadFactory() {
    }

    /** The payload for the session's player, or null without a session. */
    public static PurchasePayload createPayload(BkContext context) {
        BkSession session = context.session;
        // A session without a player also yields null.
        if (session == null || session.player == null) {
            return null;
        }
        // Without a world manager or current profile, the world id and name stay null and the
        // payload is still built.
        PlayerProfile world = context.worldManager != null ? context.worldManager.getCurrentProfile() : null;
        return PurchasePayload.Builder.create()
                .setPlayerId(String.valueOf(session.player.getId()))
                .setPlayerName(session.player.getName(context))
                .setWorldId(world != null ? world.id : null)
                .setWorldName(world != null ? world.name : null)
                .setClientVersion(context.getAppVersion())
                .setDeviceType(context.getDeviceType())
                .build();
    }
}
