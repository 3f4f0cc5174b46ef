// Stand-in for Google's User Messaging Platform consent information (its implementation comes from the app's consentapi.ConsentPlatform).
package com.google.android.ump;

import android.app.Activity;

import consentapi.RequestParameters;
import consentapi.VideoResult;

public interface ConsentInformation {
    /**
     * Takes consentapi types in this stub, where UMP takes ConsentRequestParameters and reports a
     * FormError on failure.
     */
    void requestConsentInfoUpdate(Activity activity, RequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure);

    boolean c();

    int a();

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(VideoResult error);
    }
}
