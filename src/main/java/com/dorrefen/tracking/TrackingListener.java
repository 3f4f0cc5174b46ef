/*
 * Callbacks a tracker implements: settings changes, the life-cycle steps onCreate through
 * onDestroy, each given the AppContext, and game events, purchases and named actions.
 */
package com.dorrefen.tracking;

import com.dorrefen.common.AppContext;

import java.util.Map;

/**
 * A tracker: follows the app's life cycle and hears game events, purchases and actions.
 */
public interface TrackingListener {

    void onSettingsChanged(Map<String, Object> settings);

    void onCreate(AppContext context);

    void onStart(AppContext context);

    void onResume(AppContext context);

    void onStop(AppContext context);

    void onDestroy(AppContext context);

    void onGameEvent(GameEvent event);

    void onPurchase(Purchase purchase);

    void onAction(AppContext appContext, String type);
}
