/*
 * Provides four static entry points, one each for the interstitial ready, opened, show-failed and
 * closed events. Each takes the LevelPlay listener and the ad info, and the show-failed one also
 * takes the error. Their bodies are empty, so calling them changes nothing.
 */
package app.ads.interstitial

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

// Default no-op handlers for interstitial ad events.
abstract class InterstitialAdEvents {

    companion object {

        @JvmStatic
        fun onAdReady(listener: LevelPlayInterstitialAdListener, adInfo: LevelPlayAdInfo) {
        }

        @JvmStatic
        fun onAdOpened(listener: LevelPlayInterstitialAdListener, adInfo: LevelPlayAdInfo) {
        }

        @JvmStatic
        fun onAdShowFailed(
            listener: LevelPlayInterstitialAdListener, error: LevelPlayAdError,
            adInfo: LevelPlayAdInfo
        ) {
        }

        @JvmStatic
        fun onAdClosed(listener: LevelPlayInterstitialAdListener, adInfo: LevelPlayAdInfo) {
        }
    }
}
