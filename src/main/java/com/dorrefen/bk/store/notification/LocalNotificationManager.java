/*
 * Reports push notifications as unavailable and answers every registration result with a failure,
 * so only local alarms remain.
 */
package com.dorrefen.bk.store.notification;

import android.app.Activity;

import com.dorrefen.engine.net.NetworkClient;

import game.achievements.api.AchievementProvider;

/**
 * The manager used when push notifications are off: only local alarms are shown, so there is
 * nothing to register.
 */
public class LocalNotificationManager extends BkNotificationManager {

    private final Activity activity;

    public LocalNotificationManager(Activity activity, NetworkClient networkClient) {
        // No result listener is passed, and the type is LOCAL rather than NONE as in the manager
        // without notifications.
        super(null, Type.LOCAL);
        this.activity = activity;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void handleResult(AchievementProvider achievementProvider, String playerId) {
        // The achievement provider and player id are ignored.
        onRegistrationFailed();
    }
}
