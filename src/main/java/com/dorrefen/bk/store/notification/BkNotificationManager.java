package com.dorrefen.bk.store.notification;

import android.os.Bundle;

import game.achievements.api.AchievementProvider;

import network.ResultCallback;

/**
 * Registers the device for push notifications of one push provider; the outcome goes to the
 * listener ({@code onResult(null, success)}).
 */
public abstract class BkNotificationManager {

    /** The push provider a manager stands for. */
    public enum Type {
        NONE, LOCAL, GOOGLE_PLAY
    }

    /** Thrown when a push registration is asked for on a device without a push provider. */
    public static class BkNoPushAvailableException extends Exception {
        public BkNoPushAvailableException() {
            super("no push notifications available");
        }
    }

    protected final ResultCallback listener;
    private final Type type;
    private String registrationId;
    private AchievementProvider provider;

    public BkNotificationManager(ResultCallback listener, Type type) {
        this.listener = listener;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /** Whether the push provider can be used on this device. */
    public abstract boolean isAvailable();

    /** Takes the registration id the provider returned for the account of the given provider. */
    public abstract void handleResult(AchievementProvider achievementProvider, String playerId);

    public boolean isPushEnabled() {
        return isAvailable() && registrationId != null;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public AchievementProvider getProvider() {
        return provider;
    }

    /** Keeps the registration id; {@code silent} skips telling the listener. */
    protected void register(String registrationId, AchievementProvider achievementProvider, boolean silent) {
        this.registrationId = registrationId;
        this.provider = achievementProvider;
        if (!silent && listener != null) {
            listener.onResult(null, true);
        }
    }

    protected void onRegistrationFailed() {
        registrationId = null;
        if (listener != null) {
            listener.onResult(null, false);
        }
    }

    /** The registration id, or an exception when push is not available. */
    public String requireRegistrationId() throws BkNoPushAvailableException {
        if (!isPushEnabled()) {
            throw new BkNoPushAvailableException();
        }
        return registrationId;
    }

    /** A notification bundle in the form the notification sender shows. */
    public static Bundle createNotification(int type, String title, String message, String worldName, String habitatName) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("messageTitle", title);
        bundle.putString("message", message);
        bundle.putString("bigMessage", message);
        bundle.putString("worldName", worldName);
        bundle.putString("habitatName", habitatName);
        return bundle;
    }
}
