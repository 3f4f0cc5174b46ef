// Stand-in for ironSource's Unity Ads interstitial adapter: holds the loaded interstitial.
package com.ironsource.adapters.unityads.interstitial;

import com.unity3d.ads.InterstitialAd;

public class UnityAdsInterstitialAdapter {
    private InterstitialAd interstitialAd;

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}
