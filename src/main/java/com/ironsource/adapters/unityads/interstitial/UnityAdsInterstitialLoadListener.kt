/*
 * Receives the result of a Unity Ads interstitial load and passes it on to the mediation
 * interstitial listener. When an ad arrives, it is stored on the adapter before success is
 * reported. When no ad arrives, the result becomes a logged load failure.
 */
package com.ironsource.adapters.unityads.interstitial

import com.ironsource.adapters.unityads.UnityAdsAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.logger.IronLog
import com.unity3d.ads.InterstitialAd
import com.unity3d.ads.LoadListener
import com.unity3d.ads.UnityAdsError

import java.lang.ref.WeakReference

/**
 * The adapter is held only weakly, so a pending load does not keep it reachable.
 */
class UnityAdsInterstitialLoadListener(
    private val listener: InterstitialAdListener,
    private val adapter: WeakReference<UnityAdsInterstitialAdapter>
) : LoadListener<InterstitialAd> {

    override fun onAdLoaded(interstitialAd: InterstitialAd?, unityAdsError: UnityAdsError?) {
        if (interstitialAd != null) {
            IronLog.ADAPTER_CALLBACK.verbose()
            // When the weak reference is already empty, nothing is stored, but success is still
            // reported on the next line.
            adapter.get()?.interstitialAd = interstitialAd
            listener.onAdLoadSuccess()
        } else {
            // Without an error object, the code falls back to 1000 and the message to empty text.
            // The nullable error itself still goes to getLoadErrorType.
            val errorCode = unityAdsError?.code ?: 1000
            val errorMessage = unityAdsError?.message ?: ""
            IronLog.ADAPTER_CALLBACK.error("Failed to load, errorCode = %s, errorMessage = %s".format(errorCode, errorMessage))
            listener.onAdLoadFailed(UnityAdsAdapter.getLoadErrorType(unityAdsError), errorCode, errorMessage)
        }
    }

}
