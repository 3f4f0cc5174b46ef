// Stand-in for Unity Ads' error: a code and a message.
package com.unity3d.ads;

public class UnityAdsError {
    private final int code;
    private final String message;

    public UnityAdsError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
