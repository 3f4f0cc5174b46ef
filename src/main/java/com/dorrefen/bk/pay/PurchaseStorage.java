/*
 * Persists at most one pending purchase as a JSON string under a single preferences key.
 * savePending overwrites it, loadPending parses it back into a PurchasePayload, and clearPending
 * removes it.
 */
package com.dorrefen.bk.pay;

import android.content.SharedPreferences;

import com.dorrefen.bk.BkContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the payload of a purchase that was started but not yet credited, so that it can be
 * finished at the next start.
 */
public final class PurchaseStorage {

    private static final String KEY = "pending-purchase-payload";

    private PurchaseStorage() {
    }

    /**
     * Returns null when nothing is stored. A stored string that PurchasePayload.parse rejects is
     * removed, so a broken entry is dropped once instead of failing again at every start.
     */
    public static PurchasePayload loadPending(BkContext context) {
        String json = context.getPreferences().getString(KEY, null);
        if (json == null) {
            return null;
        }
        try {
            return PurchasePayload.parse(json);
        } catch (JSONException e) {
            clearPending(context);
            return null;
        }
    }

    public static void savePending(BkContext context, PurchasePayload payload) {
        if (payload == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("playerId", payload.playerId);
            json.put("playerName", payload.playerName);
            json.put("worldId", payload.worldId);
            json.put("worldName", payload.worldName);
            // Optional fields are left out when null rather than written as JSON null.
            if (payload.clientVersion != null) {
                json.put("clientVersion", payload.clientVersion);
            }
            if (payload.deviceType != null) {
                json.put("deviceType", payload.deviceType);
            }
            // apply() writes asynchronously, so the call returns before the preferences reach
            // disk.
            context.getPreferences().edit().putString(KEY, json.toString()).apply();
        } catch (JSONException e) {
            // a payload that cannot be written is not kept
        }
    }

    public static void clearPending(BkContext context) {
        SharedPreferences.Editor editor = context.getPreferences().edit();
        editor.remove(KEY).apply();
    }
}
