// Stand-in for the consent SDK's entry point (consent is not available here): updates and forms
// fail with "not available", ads can not be requested and the status stays unknown.
package consentapi;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;

public final class ConsentPlatform {

    /** Error code of the SDK for an internal error. */
    private static final int INTERNAL_ERROR = 1;

    /** Gets the outcome of loading a consent form. */
    public interface OnFormResultListener {
        void onResult(VideoResult result);
    }

    private ConsentPlatform() {
    }

    private static VideoResult notAvailable() {
        return new VideoResult(INTERNAL_ERROR, "consent service not available");
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, RequestParameters params,
                    OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
                // Fails every update at once, inside this call, with an internal error; the
                // com.google.android.ump SDK asks its server and reports success or failure later.
                onFailure.onConsentInfoUpdateFailure(notAvailable());
            }

            @Override
            public boolean c() {
                return false;
            }

            @Override
            public int a() {
                return 0;
            }
        };
    }

    public static void loadConsentForm(Activity activity, OnFormResultListener listener) {
        listener.onResult(notAvailable());
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnDismissedListener listener) {
        listener.onConsentFormDismissed(notAvailable());
    }
}
