/*
 * Maps Unity Ads interstitial show events one to one onto the mediation listener. Started becomes
 * opened, clicked stays clicked and completed becomes closed. Failed becomes a logged show failure
 * that carries Unity's error code and message.
 */
package com.ironsource.adapters.unityads.interstitial

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.logger.IronLog
import com.unity3d.ads.InterstitialAd
import com.unity3d.ads.InterstitialShowListener
import com.unity3d.ads.ShowFinishState
import com.unity3d.ads.UnityAdsError

class UnityAdsInterstitialShowListener(private val listener: InterstitialAdListener) : InterstitialShowListener {

    override fun onClicked(unityAd: InterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    /**
     * The finish state is ignored, so every completion produces the same close callback.
     */
    override fun onCompleted(unityAd: InterstitialAd, state: ShowFinishState) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    override fun onFailed(unityAd: InterstitialAd, error: UnityAdsError) {
        // A null message is replaced with empty text in both the log line and the forwarded
        // failure.
        IronLog.ADAPTER_CALLBACK.error("Failed to show, errorCode = %s, errorMessage = %s".format(error.code, error.message ?: ""))
        listener.onAdShowFailed(error.code, error.message ?: "")
    }

    override fun onStarted(unityAd: InterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

}
