// Stand-in for MoPub's error codes.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * Only NO_FILL exists here, while MoPub's own enum has many more error codes.
     */
    NO_FILL
}
