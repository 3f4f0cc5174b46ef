// Stand-in for Unity LevelPlay's interstitial listener (ad networks have nothing to show here).
package com.unity3d.mediation.interstitial;

public interface LevelPlayInterstitialAdListener {
}
