// Stand-in for the consent SDK's consent form (consent is not available here).
package consentapi;

public interface ConsentForm {

    interface OnDismissedListener {
        void onConsentFormDismissed(VideoResult error);
    }
}
