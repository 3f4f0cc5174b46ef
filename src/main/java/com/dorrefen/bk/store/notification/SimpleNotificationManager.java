/*
 * Reports push notifications as unavailable under type NONE and answers every registration result
 * with a failure.
 */
package com.dorrefen.bk.store.notification;

import game.achievements.api.AchievementProvider;

import network.ResultCallback;

/**
 * The manager of a store without push notifications: it never registers.
 */
public class SimpleNotificationManager extends BkNotificationManager {

    public SimpleNotificationManager(ResultCallback listener) {
        super(listener, Type.NONE);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void handleResult(AchievementProvider achievementProvider, String playerId) {
        // The inputs are ignored, and onRegistrationFailed runs on every call.
        onRegistrationFailed();
    }
}
