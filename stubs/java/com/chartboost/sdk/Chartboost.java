// Stand-in for the Chartboost SDK (ad networks have nothing to show here): lifecycle calls do nothing and there are no "more apps" to show.
package com.chartboost.sdk;

import android.app.Activity;

/**
 * Every method is empty here, while the SDK starts sessions and shows content.
 */
public final class Chartboost {
    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void cacheMoreApps(String location) {
    }

    public static void showMoreApps(String location) {
    }
}
