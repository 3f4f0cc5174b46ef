/*
 * The base for push providers. A subclass reports availability and either passes the provider's
 * registration id to register or calls onRegistrationFailed; each outcome reaches the
 * ResultCallback as onResult(null, true or false). PushService sends the device id, token and
 * enabled-type bitmap to the server on a background thread and posts the answer to the
 * AchievementListener on the main thread. createNotification builds the bundle keys that
 * NotificationSender reads.
 */
package com.dorrefen.bk.store.notification;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.alliance2.ServerRequest;
import app.util.AppLogger;

import com.dorrefen.engine.net.NetworkException;

import game.achievements.api.AchievementListener;
import game.achievements.api.AchievementProvider;
import game.achievements.api.TransitEntry;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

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

    /**
     * May be null; every call checks it first.
     */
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
        // Needs both an available provider and a kept registration id, so a failed registration
        // turns push off.
        return isAvailable() && registrationId != null;
    }

    /** Keeps the registration id; {@code silent} skips telling the listener. */
    protected void register(String registrationId, AchievementProvider achievementProvider, boolean silent) {
        // The id is kept even when silent; only the listener call is skipped.
        this.registrationId = registrationId;
        this.provider = achievementProvider;
        if (!silent && listener != null) {
            listener.onResult(null, true);
        }
    }

    /**
     * The id is cleared before the listener is told, so isPushEnabled already returns false when
     * the listener hears false.
     */
    protected void onRegistrationFailed() {
        registrationId = null;
        if (listener != null) {
            listener.onResult(null, false);
        }
    }

    /** Tells the game's login server the device's push token and which push types it wants. */
    public PushService getPushService() {
        // Each call returns a new PushService bound to this manager; the service keeps no state of
        // its own.
        return new PushService(this);
    }

    /**
     * Sends push registrations to the login server ("wa/NotificationAction/setDeviceToken"); the
     * listener gets the accepted registration, or {@code onLoaded()} when it failed.
     */
    public static class PushService {
        private static final String ACTION = "wa/NotificationAction/setDeviceToken";

        private final BkNotificationManager manager;

        PushService(BkNotificationManager manager) {
            this.manager = manager;
        }

        public void register(ServerRequest request, AchievementListener listener, int pushBit, String deviceId,
                             String token) throws BkNoPushAvailableException {
            // Only this first registration checks availability; updateSettings sends without it.
            if (!manager.isAvailable()) {
                throw new BkNoPushAvailableException();
            }
            // Token and device id swap places here to match the parameter order of send.
            send(request, listener, pushBit, token, deviceId);
        }

        public void updateSettings(ServerRequest request, AchievementListener listener, int pushBit,
                                   String registrationId, String deviceId) {
            send(request, listener, pushBit, registrationId, deviceId);
        }

        private void send(final ServerRequest request, final AchievementListener listener, final int pushBit,
                          final String token, final String deviceId) {
            // The Handler is bound to the main looper, so send can be called from any thread and
            // the answer still reaches the main thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("deviceId", deviceId);
                    // A null token leaves "deviceToken" out of the parameters.
                    if (token != null) {
                        params.put("deviceToken", token);
                    }
                    // The bitmap goes as a decimal string, e.g. 5 becomes "5".
                    params.put("notificationEnabledBitmap", String.valueOf(pushBit));
                    boolean ok;
                    try {
                        // The response body is closed unread, so any answer that comes back
                        // without an exception counts as success.
                        InputStream in = request.fetch(ACTION, params);
                        if (in != null) {
                            in.close();
                        }
                        ok = true;
                    } catch (NetworkException | java.io.IOException e) {
                        AppLogger.logDebug("PushService", "push registration failed: " + e.getMessage());
                        ok = false;
                    }
                    final boolean success = ok;
                    // The listener runs on the main thread, exactly once per send.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                // The success entry carries the token that was sent, which is null
                                // for an update without one.
                                listener.onAchievementUnlocked(new TransitEntry(token, pushBit));
                            } else {
                                listener.onLoaded();
                            }
                        }
                    });
                }
            }, "PushService").start();
        }
    }

    /** A notification bundle in the form the notification sender shows. */
    public static Bundle createNotification(int type, String title, String message, String worldName, String habitatName) {
        // "message" is copied to "bigMessage", so the expanded text equals the short one.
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
