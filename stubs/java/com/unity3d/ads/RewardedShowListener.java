// Stand-in for Unity Ads' rewarded show listener.
package com.unity3d.ads;

public interface RewardedShowListener {
    void onRewarded(RewardedAd ad);

    void onClicked(RewardedAd ad);

    void onCompleted(RewardedAd ad, ShowFinishState state);

    void onFailed(RewardedAd ad, UnityAdsError error);

    void onStarted(RewardedAd ad);
}
