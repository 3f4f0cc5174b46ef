/*
 * Wraps a consent information object taken from the application context, so it can update consent
 * info and, through gatherConsent, load a consent form. Creating it with an Activity starts an
 * update at once. With any other Context, the caller must call requestConsent or gatherConsent
 * with an activity. In gatherConsent, a successful update leads on to loading the form. Both the
 * form result and any update error reach the same listener.
 */
package app.store

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentInformation
import consentapi.ConsentForm
import consentapi.ConsentPlatform
import consentapi.DebugSettings
import consentapi.RequestParameters
import consentapi.VideoResult

class ConsentManager(context: Context) {
    /**
     * Holding the application context means the stored reference is not to any Activity passed in.
     */
    private val consentInformation: ConsentInformation = ConsentPlatform.getConsentInformation(context.applicationContext)
    private val requestParams: RequestParameters.Builder = buildRequestParams(context)

    init {
        // The update call needs an Activity, so a plain Context skips the automatic request.
        if (context is Activity) {
            requestConsent(context)
        }
    }

    // The debug settings are built but not attached to the request parameters.
    private fun buildRequestParams(context: Context): RequestParameters.Builder {
        DebugSettings.Builder(context)
            .addTestDeviceId("ABCDEF012345")
            .build()
        return RequestParameters.Builder()
    }

    fun requestConsent(activity: Activity) {
        // Results go to onGatherSuccess and onGatherError, not to a caller-supplied listener; use
        // gatherConsent when the caller must be told the outcome.
        consentInformation.requestConsentInfoUpdate(
            activity,
            requestParams.build(),
            { onGatherSuccess() },
            { result ->
                onGatherError(
                    result
                )
            },
        )
    }

    fun gatherConsent(
        activity: Activity,
        onConsentGatheringCompleteListener: ConsentGatheringCompleteListener,
    ) {
        // The form loads only after the update succeeds; on error no form loads and the listener
        // gets the error result instead.
        consentInformation.requestConsentInfoUpdate(
            activity,
            requestParams.build(),
            { loadConsentForm(activity, onConsentGatheringCompleteListener) },
            { result -> notifyGatherError(onConsentGatheringCompleteListener, result) },
        )
    }

    private fun loadConsentForm(
        activity: Activity,
        listener: ConsentGatheringCompleteListener,
    ) {
        ConsentPlatform.loadConsentForm(activity) { result ->
            notifyFormResult(listener, result)
        }
    }

    private fun onGatherSuccess() {
    }

    private fun onGatherError(result: VideoResult) {
    }

    private fun notifyFormResult(
        listener: ConsentGatheringCompleteListener,
        result: VideoResult,
    ) {
        listener.onComplete(result)
    }

    /**
     * This forwards the same way as notifyFormResult, so onComplete cannot tell by call alone
     * whether the update failed or the form finished.
     */
    private fun notifyGatherError(
        listener: ConsentGatheringCompleteListener,
        result: VideoResult,
    ) {
        listener.onComplete(result)
    }

    fun canRequestAds(): Boolean = consentInformation.c()

    fun getConsentStatus(): Int = consentInformation.a()

    fun showPrivacyOptionsForm(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnDismissedListener,
    ) {
        ConsentPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener)
    }

    /**
     * Declared as a fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface ConsentGatheringCompleteListener {
        fun onComplete(result: VideoResult)
    }

    companion object {
    }
}
