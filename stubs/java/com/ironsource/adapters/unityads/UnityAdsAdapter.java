// Stand-in for ironSource's Unity Ads adapter (ad networks have nothing to show here): a failed load is a no fill.
package com.ironsource.adapters.unityads;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.unity3d.ads.UnityAdsError;

public class UnityAdsAdapter {
    public static AdapterErrorType getLoadErrorType(UnityAdsError error) {
        return AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL;
    }
}
