/*
 * Handles the outcome of a Unity Ads rewarded load for the mediation rewarded listener. A non-null
 * ad is kept on the adapter and then reported as loaded. A null ad is turned into a failure whose
 * type, code and message come from the Unity error.
 */
package com.ironsource.adapters.unityads.rewarded

import com.ironsource.adapters.unityads.UnityAdsAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.logger.IronLog
import com.unity3d.ads.LoadListener
import com.unity3d.ads.RewardedAd
import com.unity3d.ads.UnityAdsError

import java.lang.ref.WeakReference

/**
 * A weak reference is used, so the listener never keeps the rewarded adapter alive.
 */
class UnityAdsRewardedLoadListener(
    private val listener: RewardedVideoAdListener,
    private val adapter: WeakReference<UnityAdsRewardedAdapter>
) : LoadListener<RewardedAd> {

    override fun onAdLoaded(rewardedAd: RewardedAd?, unityAdsError: UnityAdsError?) {
        if (rewardedAd != null) {
            IronLog.ADAPTER_CALLBACK.verbose()
            // If the adapter was collected, the ad is not kept, yet onAdLoadSuccess still fires.
            adapter.get()?.rewardedAd = rewardedAd
            listener.onAdLoadSuccess()
        } else {
            // A missing error yields code 1000 and an empty message. getLoadErrorType receives the
            // possibly null error unchanged.
            val errorCode = unityAdsError?.code ?: 1000
            val errorMessage = unityAdsError?.message ?: ""
            IronLog.ADAPTER_CALLBACK.error("Failed to load, errorCode = %s, errorMessage = %s".format(errorCode, errorMessage))
            listener.onAdLoadFailed(UnityAdsAdapter.getLoadErrorType(unityAdsError), errorCode, errorMessage)
        }
    }

}
