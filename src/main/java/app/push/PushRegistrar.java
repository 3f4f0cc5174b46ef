/*
 * Keeps the user's push-notification choices as a bit field in shared preferences and talks to the
 * push service to register the device and to change those choices. registerForPushNotifications
 * and updateNotificationSettings both hand this object to the push service as its callback; when
 * success comes back through onAchievementUnlocked, the device registration id, the server's
 * registration id and the server's bit field are saved, while onLoaded covers the no-result case,
 * and each forwards to an optional outer listener. The isPushTypeNEnabled checks read the stored
 * bit field, while the setPushTypeNEnabled toggles compute a new field and send it without storing
 * it; setServerPushType2Enabled instead writes a bit locally without a request. Both request paths
 * do nothing when the context has no ServerRequest.
 */
package app.push;

import android.content.SharedPreferences;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.store.notification.BkNotificationManager;

import app.alliance2.ServerRequest;
import app.util.ActivityUtils;
import app.util.AppLogger;
import game.achievements.api.AchievementListener;
import game.achievements.api.TransitEntry;

/**
 * Registers push notifications.
 */
public class PushRegistrar implements AchievementListener {

    private static final String TAG = "oa.a";
    private final BkContext context;
    /**
     * Optional outer callback; both callbacks below forward to it only when it is non-null, so the
     * registrar works without one.
     */
    private AchievementListener listener;

    public PushRegistrar(BkContext context) {
        this.context = context;
    }

    //#################################################################################//
    //  State info
    //#################################################################################//
    /**
     * Tests whether pushType bit is set (binary AND), indicating, it *is* enabled.
     */
    private boolean hasPushBit(int pushType) {
        // Reads the stored field on each call; for example, stored 0x05 (usage and diplomacy) AND
        // protection 0x02 gives 0, so protection counts as off.
        return (pushType & getServerPushBit()) != 0;
    }

    private void saveRegistrationId(String registrationId) {
        AppLogger.logFine(TAG, "setDevicePushRegistrationId");

        final SharedPreferences.Editor editor = context.getPreferences().edit();
        editor.putString(PREF_REG_ID, registrationId);
        editor.putInt(PREF_APP_VERSION, ActivityUtils.getVersionCode(context));
        // apply() writes to disk in the background, but reads through the same preferences object
        // see the new values at once.
        editor.apply();
    }

    /**
     * Get the push bit stored from the server.
     *
     * @return the push bit value indicating with which types the user wants to get informed.
     * The value defaults to the "all on" value.
     */
    public int getServerPushBit() {
        // Until a bit field has been stored, falls back to DEFAULT_PUSH_BIT (0x0F), so a fresh
        // install reports all four types as enabled.
        return context.getPreferences().getInt(PREF_PUSH_BIT, DEFAULT_PUSH_BIT);
    }

    // Masks for pushBit
    public static final int DISABLED = 0;

    /**
     * Each type is a distinct single bit, so types combine with | and are tested with &; a new
     * type needs the next free bit, 0x10. A field equal to DISABLED (0) has no type on, and
     * updateNotificationSettings then sends no device registration id.
     */
    public static final int PUSH_TYPE_USAGE_INFORMATION_BIT = 0x01;
    public static final int PUSH_TYPE_PROTECTION_BIT        = 0x02;
    public static final int PUSH_TYPE_DIPLOMACY_BIT         = 0x04;
    public static final int PUSH_TYPE_MARKETING_BIT         = 0x08;

    /**
     * Preference keys; renaming one makes previously stored values unreachable, and a stored push
     * bit would fall back to the default.
     */
    private static final String PREF_REG_ID = "device-push-registration-id";
    private static final String PREF_APP_VERSION = "app-version-code-device-push-registration";
    private static final String PREF_PUSH_BIT = "server-push-bit";
    private static final String PREF_SERVER_REG_ID = "server-push-registration-id";

    /**
     * All four bits set: 0x01 | 0x02 | 0x04 | 0x08 = 0x0F.
     */
    private final static int DEFAULT_PUSH_BIT = PUSH_TYPE_USAGE_INFORMATION_BIT
                                              | PUSH_TYPE_PROTECTION_BIT
                                              | PUSH_TYPE_DIPLOMACY_BIT
                                              | PUSH_TYPE_MARKETING_BIT;


    public boolean isPushType1Enabled() {
        return hasPushBit(PushRegistrar.PUSH_TYPE_USAGE_INFORMATION_BIT);
    }

    public boolean isPushType2Enabled() {
        return hasPushBit(PUSH_TYPE_PROTECTION_BIT);
    }

    public boolean isPushType4Enabled() {
        return hasPushBit(PUSH_TYPE_DIPLOMACY_BIT);
    }

    public boolean isPushType8Enabled() {
        return hasPushBit(PUSH_TYPE_MARKETING_BIT);
    }

    //#################################################################################//
    //  Requests
    //#################################################################################//
    public void registerForPushNotifications(String tokenPushId) {
        AppLogger.logFine(TAG, "registerForPushNotifications");
        AppLogger.logVerbose(TAG, "tokenPushId " + tokenPushId);
        final ServerRequest serverRequest = context.getServerRequest();
        if (serverRequest != null) {
            try {
                // Sends the stored bit field, the device id and the token, passing this registrar
                // as the callback for the result.
                context.getNotificationManager().getPushService().register(serverRequest, this, getServerPushBit(), context.deviceId, tokenPushId);
            } catch (BkNotificationManager.BkNoPushAvailableException e) {
                // In case there is no push available on this device, trigger the onFailure right away.
                AppLogger.logFine(TAG, "BkNoPushAvailableException");
                onLoaded();
            }
        }
   }

    /** The instance token changed: registers again with the current token, if there is one. */
    public void refreshRegistration() {
        String token = com.google.firebase.iid.FirebaseInstanceId.c().d();
        // A null token sends nothing, so no registration happens until a later call gets one.
        if (token != null) {
            registerForPushNotifications(token);
        }
    }

    /**
     * Removes the push id from preferences.
     */
    public void clearRegistrationId() {
        // Only the device id is removed; the server registration id, app version and push bit stay
        // stored.
        context.getPreferences().edit().remove(PREF_REG_ID).apply();
    }

    public void setListener(AchievementListener listener) {
        this.listener = listener;
    }

    public void storeServerRegistration(TransitEntry transitEntry) {
        final SharedPreferences.Editor editor = context.getPreferences().edit();
        // The server's registration id is kept only while the notification manager reports push as
        // enabled, otherwise null is stored; the push bit is stored either way.
        editor.putString(PREF_SERVER_REG_ID, context.getNotificationManager().isPushEnabled() ? transitEntry.registrationId : null);
        editor.putInt(PREF_PUSH_BIT, transitEntry.pushBit);
        editor.apply();

        if (context.isTrackingEnabled()) {
            // The tracker gets the server's id even when null was stored above, as long as
            // tracking is on.
            context.getTracker().setPushRegistrationId(context, transitEntry.registrationId);
        }
    }

    //#################################################################################//
    //  Local preference settings
    //#################################################################################//
    /**
     * Toggles push bit for type 8.
     */
    public void setPushType8Enabled(boolean enabled) {
        updatePushBit(enabled, PUSH_TYPE_MARKETING_BIT);
    }

    /**
     * Toggles push bit for type 1.
     */
    public void setPushType1Enabled(boolean enabled) {
        updatePushBit(enabled, PUSH_TYPE_USAGE_INFORMATION_BIT);
    }

    /**
     * Stores push type 2 in the preferences without updating the server.
     */
    public void setServerPushType2Enabled(boolean enabled) {
        setServerPushBit(enabled, PUSH_TYPE_PROTECTION_BIT);
    }

    /**
     * Toggles push bit for type 2.
     */
    public void setPushType2Enabled(boolean enabled) {
        updatePushBit(enabled, PUSH_TYPE_PROTECTION_BIT);
    }

    /**
     * Toggles push bit for type 4.
     */
    public void setPushType4Enabled(boolean enabled) {
        updatePushBit(enabled, PUSH_TYPE_DIPLOMACY_BIT);
    }

    //#################################################################################//
    //  Helpers
    //#################################################################################//
    private void setServerPushBit(boolean isPushType2Enabled, int pushTypeBit) {
        // Sets or clears pushTypeBit in the stored field and writes the result locally only; for
        // example, stored 0x0F with 0x02 cleared gives 0x0F & ~0x02 = 0x0D.
        int bitfield = isPushType2Enabled ? getServerPushBit() | pushTypeBit
                : getServerPushBit() & ~pushTypeBit;

        context.getPreferences().edit().putInt(PREF_PUSH_BIT, bitfield).apply();
    }

    /**
     * Perform bitmasking and update server data
     */
    private void updatePushBit(boolean isPushEnabled, int pushTypeBit) {
       // Starts from the stored field and stores nothing itself; for example, stored 0x0F with
       // marketing 0x08 disabled gives 0x07, which is only sent to the server.
       int bitfield = isPushEnabled ? getServerPushBit() | pushTypeBit
                : getServerPushBit() & ~pushTypeBit;
        updateNotificationSettings(bitfield);
    }


    protected void updateNotificationSettings(int pushBit) {
        AppLogger.logFine(TAG, "updateNotificationSettings. pushBit " + pushBit);
        final ServerRequest serverRequest = context.getServerRequest();
        if (serverRequest != null) {
            // When every bit is off, the device registration id is withheld (null); otherwise the
            // saved one is sent, which is null if it was never saved or was cleared.
            final String deviceRegistrationId = pushBit == DISABLED ?
                    null : this.readRegistrationId();
            // This registrar is again the callback, so a reply that reaches onAchievementUnlocked
            // stores the server's bit field.
            context.getNotificationManager().getPushService().updateSettings(serverRequest, this, pushBit, deviceRegistrationId, context.deviceId);
        }
    }

    private String readRegistrationId() {
        return context.getPreferences().getString(PREF_REG_ID, null);
    }

    //#################################################################################//
    //  Callback handling
    //#################################################################################//
    @Override
    public void onLoaded() {
        // Logged as a failure; nothing is saved, and the call only reaches the outer listener.
        AppLogger.logFine(TAG, "register push notification type onFailure");
        if (listener != null) {
            listener.onLoaded();
        }
    }

    @Override
    public void onAchievementUnlocked(TransitEntry transitEntry) {
        AppLogger.logFine(TAG, "register push notification type <" + transitEntry + "> onSuccess");
        // The device id is saved first and then the server values, so the outer listener is called
        // with preferences that already hold both.
        saveRegistrationId(transitEntry.registrationId);
        storeServerRegistration(transitEntry);
        if (listener != null) {
            listener.onAchievementUnlocked(transitEntry);
        }
    }
}
