/*
 * Converts push extras into the map that PushNotificationParser turns into a notification bundle.
 */
package com.dorrefen.bk.receiver;

import android.content.Context;
import android.os.Bundle;

import app.push2.PushNotificationParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the extras of a push message into a notification bundle (type, messageTitle, message,
 * bigMessage, worldName, habitatName) for the {@link NotificationSender}.
 */
public final class NotificationFactory {

    private NotificationFactory() {
    }

    public static Bundle createNotification(Context context, Bundle extras) {
        Map<String, Object> data = new HashMap<String, Object>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Every non-null value is passed in its String.valueOf form, e.g. an Integer 105
                // becomes "105". Null values stay as null entries, and null extras give an empty
                // map.
                data.put(key, value != null ? String.valueOf(value) : null);
            }
        }
        return PushNotificationParser.buildNotificationBundle(context, data);
    }
}
