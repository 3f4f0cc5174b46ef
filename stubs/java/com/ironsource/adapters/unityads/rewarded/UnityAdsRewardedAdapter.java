// Stand-in for ironSource's Unity Ads rewarded adapter: holds the loaded rewarded ad.
package com.ironsource.adapters.unityads.rewarded;

import com.unity3d.ads.RewardedAd;

public class UnityAdsRewardedAdapter {
    private RewardedAd rewardedAd;

    public RewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
