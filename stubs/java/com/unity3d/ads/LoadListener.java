// Stand-in for Unity Ads' load listener: the loaded ad, or null and the error.
package com.unity3d.ads;

public interface LoadListener<T> {
    void onAdLoaded(T ad, UnityAdsError error);
}
