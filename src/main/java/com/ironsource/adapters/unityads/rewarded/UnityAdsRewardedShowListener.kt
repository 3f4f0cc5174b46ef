/*
 * Forwards Unity Ads rewarded show callbacks to the mediation rewarded listener without keeping
 * any state. Reward, click, start and completion each map to a single listener call. A failure is
 * logged and then reported with Unity's code and message.
 */
package com.ironsource.adapters.unityads.rewarded

import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.logger.IronLog
import com.unity3d.ads.RewardedAd
import com.unity3d.ads.RewardedShowListener
import com.unity3d.ads.ShowFinishState
import com.unity3d.ads.UnityAdsError

class UnityAdsRewardedShowListener(private val listener: RewardedVideoAdListener) : RewardedShowListener {

    /**
     * The reward is forwarded on its own. No ordering against onCompleted is enforced here, so the
     * mediation layer sees them in whatever order Unity Ads calls them.
     */
    override fun onRewarded(rewardedAd: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdRewarded()
    }

    override fun onClicked(unityAd: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    /**
     * Completion always reports closed, whatever the finish state.
     */
    override fun onCompleted(unityAd: RewardedAd, state: ShowFinishState) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    override fun onFailed(unityAd: RewardedAd, error: UnityAdsError) {
        // A null message becomes empty text before it is logged and forwarded.
        IronLog.ADAPTER_CALLBACK.error("Failed to show, errorCode = %s, errorMessage = %s".format(error.code, error.message ?: ""))
        listener.onAdShowFailed(error.code, error.message ?: "")
    }

    override fun onStarted(unityAd: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

}
