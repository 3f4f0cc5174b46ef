package com.dorrefen.appsflyer;

import com.dorrefen.common.AppContext;
import com.dorrefen.tracking.GameEvent;
import com.dorrefen.tracking.Purchase;
import com.dorrefen.tracking.TrackingListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The install-attribution tracker. The attribution service is not part of this build, so it only
 * keeps the settings it was given and reports nothing.
 */
public class AppsFlyerTracker implements TrackingListener {

    private final Map<String, Object> settings = new HashMap<String, Object>();

    @Override
    public void onSettingsChanged(Map<String, Object> newSettings) {
        settings.clear();
        if (newSettings != null) {
            settings.putAll(newSettings);
        }
    }

    @Override
    public void onCreate(AppContext context) {
    }

    @Override
    public void onStart(AppContext context) {
    }

    @Override
    public void onResume(AppContext context) {
    }

    @Override
    public void onStop(AppContext context) {
    }

    @Override
    public void onDestroy(AppContext context) {
    }

    @Override
    public void onGameEvent(GameEvent event) {
    }

    @Override
    public void onPurchase(Purchase purchase) {
    }

    @Override
    public void onAction(AppContext appContext, String type) {
    }
}
