// Stand-in for MoPub's Amazon interstitial adapter: holds the Amazon app id.
package com.mopub.mobileads;

public class AmazonInterstitial {
    public static String amazonAppId;
}
