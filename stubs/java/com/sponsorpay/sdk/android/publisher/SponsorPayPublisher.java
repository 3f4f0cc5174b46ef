// Stand-in for the SponsorPay offer wall SDK (not available here): the offer wall intent names the SDK's absent activity.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class SponsorPayPublisher {
    private static Map<String, String> customParameters = new HashMap<>();

    private SponsorPayPublisher() {
    }

    public static void setCustomParameters(Map<String, String> params) {
        customParameters = params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    public static Intent getIntentForOfferWallActivity(Context context, String userId) {
        Intent intent = new Intent().setClassName(context.getPackageName(), "com.sponsorpay.sdk.android.publisher.OfferWallActivity");
        intent.putExtra("EXTRA_USERID_KEY", userId);
        for (Map.Entry<String, String> e : customParameters.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        return intent;
    }
}
