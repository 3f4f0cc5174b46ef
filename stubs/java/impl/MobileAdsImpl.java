// Stand-in for the mobile ads SDK's implementation (ads are not available here): nothing to show.
package impl;

import android.content.Context;

import consent.provider.MobileAds;

public class MobileAdsImpl implements MobileAds {

    public MobileAdsImpl(Context context) {
    }
}
