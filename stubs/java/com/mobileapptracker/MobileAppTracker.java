// Stand-in for the MobileAppTracker tracking SDK (tracking keeps nothing here).
package com.mobileapptracker;

import android.content.Context;

import java.util.Map;

public class MobileAppTracker {
    public MobileAppTracker(Context context, String advertiserId, String key, boolean debugMode, boolean allowDuplicates) {
    }

    public void setCurrencyCode(String currencyCode) {
    }

    /**
     * This stub sends nothing, unlike the MobileAppTracker SDK, which reports the action.
     */
    public void trackAction(String eventName, Map<String, String> eventItems) {
    }
}
