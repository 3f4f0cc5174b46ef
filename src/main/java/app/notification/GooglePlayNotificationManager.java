/*
 * Registers a player with the notification system of the GOOGLE_PLAY type when a result arrives.
 * isAvailable reports true only when a check on the application context returns 0. handleResult
 * registers and stores a non-empty player id, and reports failure otherwise.
 */
package app.notification;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.c_2;
import com.dorrefen.bk.store.notification.BkNotificationManager;

import game.achievements.api.AchievementProvider;

import resource.ResourceEntry;

import network.ResultCallback;

public class GooglePlayNotificationManager extends BkNotificationManager {

    private final Context context;

    public GooglePlayNotificationManager(Activity activity, ResultCallback listener) {
        super(listener, BkNotificationManager.Type.GOOGLE_PLAY);

        // The application context is kept instead of the activity passed in.
        this.context = activity.getApplicationContext();
    }

    @Override
    public boolean isAvailable() {
        // 0 is the success result of the availability check
        return c_2.n()
                .g(context) == 0;
    }

    @Override
    public void handleResult(AchievementProvider achievementProvider, String playerId) {
        // TextUtils.isEmpty treats both null and an empty string as missing, so either goes to
        // onRegistrationFailed.
        if (!TextUtils.isEmpty(playerId)) {
            register(playerId, achievementProvider, false);
            // The id is stored only after register is called with it, and only when it is
            // non-empty.
            ResourceEntry.store(playerId);
        } else {
            onRegistrationFailed();
        }
    }

}
