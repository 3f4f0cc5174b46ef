// Stand-in for Unity Ads' rewarded ad (ad networks have nothing to show here, so none is ever loaded).
package com.unity3d.ads;

public class RewardedAd {
}
