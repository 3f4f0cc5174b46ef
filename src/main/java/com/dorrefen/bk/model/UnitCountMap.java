/*
 * Sends one app-local broadcast per update, stamped with the device's wall-clock time, to
 * receivers registered with the same LocalBroadcastManager.
 */
package com.dorrefen.bk.model;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorrefen.bk.BkContext;

/**
 * Tells the rest of the app that the session applied a server response: each update sends the
 * local broadcast {@link #ACTION_MODEL_UPDATE} with the time of the update.
 */
public class UnitCountMap {

    public static final String ACTION_MODEL_UPDATE = "com.dorrefen.bk:ModelUpdate";
    public static final String EXTRA_TIME = "time";

    private final LocalBroadcastManager broadcasts;

    public UnitCountMap(BkContext context) {
        // The manager is fetched once and reused for every update.
        this.broadcasts = LocalBroadcastManager.getInstance(context);
    }

    public void update(BkContext context) {
        Intent intent = new Intent(ACTION_MODEL_UPDATE);
        // Milliseconds since the epoch from System.currentTimeMillis; receivers read them under
        // EXTRA_TIME.
        intent.putExtra(EXTRA_TIME, System.currentTimeMillis());
        broadcasts.sendBroadcast(intent);
    }
}
