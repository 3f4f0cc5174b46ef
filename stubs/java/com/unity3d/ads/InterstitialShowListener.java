// Stand-in for Unity Ads' interstitial show listener.
package com.unity3d.ads;

public interface InterstitialShowListener {
    void onClicked(InterstitialAd ad);

    void onCompleted(InterstitialAd ad, ShowFinishState state);

    void onFailed(InterstitialAd ad, UnityAdsError error);

    void onStarted(InterstitialAd ad);
}
