/*
 * Logs in with Google through the androidx Credential Manager and falls back to the older Google
 * Sign-In activity. tryLogin first asks only for accounts that were authorized before. If that
 * throws, it switches authorizedOnly to false and retries with the Sign in with Google option. If
 * that also throws, it starts the GoogleSignInClient intent, whose result returns through
 * onActivityResult and handleSignInResult. Each successful path builds a GoogleAccount from the ID
 * token and the account manager's encodedUuid and passes it to startLogin. Failures reach
 * loginFailed, which is posted to the main thread because credential calls run on the IO
 * dispatcher.
 */
package com.dorrefen.bk.account.google

import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultCaller
import app.util.AppLogger
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.dorrefen.bk.R
import com.dorrefen.bk.activity.BkActivity
import com.dorrefen.engine.net.ClientCommand
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.ClearCredentialProviderConfigurationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import bk.activity.callbacks.ActivityResultListener
import java.security.MessageDigest
import java.util.UUID

class GoogleLoginHandlerNative(activity: BkActivity, private val resultCaller: ActivityResultCaller) :
    GoogleLoginHandler(activity), ActivityResultListener {

    /**
     * A non-null reference to the constructor activity, used where a non-null Context or Activity
     * is required; the inherited activity is used with null checks.
     */
    private val activity2: BkActivity = activity
    private val credentialManager: CredentialManager = CredentialManager.create(activity)
    /**
     * Starts true. It is set to false after the first credential failure, and nothing shown sets
     * it back, so later tryLogin calls on this instance skip the authorized-only request.
     */
    private var authorizedOnly: Boolean = true

    // fallback
    private val signInClient: GoogleSignInClient? = createSignInClient()

    /**
     * When the inherited activity is null, the client ID falls back to an empty string and no
     * client is created, which disables the legacy fallback.
     */
    private fun createSignInClient(): GoogleSignInClient? {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(activity?.getString(R.string.google_plus_client_id) ?: "")
            .requestEmail()
            .build()
        return activity?.let { GoogleSignIn.getClient(it, gso) }
    }

    private fun createGetGoogleIdOption(): GetGoogleIdOption {
        // Auto-select follows the inherited silentMode flag, and each request gets a fresh nonce.
        return GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(true)
            .setServerClientId(activity2.getString(R.string.google_plus_client_id))
            .setAutoSelectEnabled(silentMode)
            .setNonce(createNonce())
            .build()
    }

    private fun createSignInWithGoogleOption(): GetSignInWithGoogleOption {
        return GetSignInWithGoogleOption.Builder(activity2.getString(R.string.google_plus_client_id))
            .setNonce(createNonce())
            .build()
    }

    /**
     * Hashes a random UUID string with SHA-256 and hex-encodes the 32 bytes into 64 lowercase
     * characters. A byte of 10 becomes "0a", and a byte of -1 becomes "ff", because Byte
     * formatting with %x treats the value as unsigned.
     */
    private fun createNonce(): String {
        val bytes = UUID.randomUUID().toString().toByteArray()
        val md = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(bytes)
        return digest.fold("") { str, it -> str + "%02x".format(it) }
    }

    private fun handleCredentialResponse(response: GetCredentialResponse) {
        // Handle the successfully returned credential.
        val credential = response.credential

        when (credential) {
            is CustomCredential -> {
                // Only the Google ID token credential type is accepted. Every other custom or
                // non-custom credential is logged and reported through loginFailed.
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        val googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(credential.data)

                        val token = googleIdTokenCredential.idToken
                        // encodedUuid may be null when the context or account manager is missing,
                        // and it is passed into the account as is.
                        val encodedUuid = context?.accountManager?.encodedUuid
                        val gplusAccount = GoogleAccount(token, encodedUuid)
                        gplusAccount.email =
                            googleIdTokenCredential.id
                        gplusAccount.accessToken =
                            googleIdTokenCredential.e()
                        this.startLogin(gplusAccount)
                    } catch (e: GoogleIdTokenParsingException) {
                        SentryLogcatAdapter.f(
                            TAG,
                            "Received an invalid google id token response",
                            e
                        )
                        loginFailed(null)
                    }
                } else {
                    // Catch any unrecognized custom credential type here.
                    SentryLogcatAdapter.e(
                        TAG,
                        "Unexpected type of credential " + credential.type
                    )
                    loginFailed(null)
                }
            }

            else -> {
                // Catch any unrecognized credential type here.
                SentryLogcatAdapter.e(
                    TAG,
                    "Unexpected credential  " + credential.type + ", " + credential
                )
                loginFailed(null)
            }
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException for a failed task, so a null account and an exception
            // are handled as separate failure cases.
            val account = completedTask.getResult(ApiException::class.java)
            if (account != null) {
                val token = account.idToken
                val encodedUuid = context?.accountManager?.encodedUuid
                val gplusAccount = GoogleAccount(token, encodedUuid)
                gplusAccount.email = account.email
                gplusAccount.id = account.id
                gplusAccount.accessToken = account.serverAuthCode

                this.startLogin(gplusAccount)
            } else {
                loginFailed(null)
            }
        } catch (e: ApiException) {
            // Status 12501 is only logged at info level and does not call loginFailed. Every other
            // status code reports a failure.
            if (e.statusCode == 12501) {
                Log.i(TAG, "OLD signInResult:failed code=${e.statusCode}")
            } else {
                SentryLogcatAdapter.g(TAG, "OLD signInResult:failed code=${e.statusCode}")
                loginFailed(null)
            }
        }
    }

    override fun onActivityResult(
        activity: BkActivity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // Only the request code registered in tryLogin's fallback is handled here. resultCode is
        // not checked, because the sign-in task built from the intent carries the outcome.
        if (requestCode == ACTIVITY_GP_RESULT) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else {
            val message = "Unexpected requestCode$requestCode"
            AppLogger.logWarning(TAG, message, IllegalStateException(message))
        }
    }

    override fun release() {
        super.release()
    }

    override fun logOut() {
        // Clearing the credential state runs on the IO dispatcher without waiting, while the
        // legacy client is signed out straight away on the calling thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                credentialManager.clearCredentialState(ClearCredentialStateRequest())
            } catch (e: ClearCredentialProviderConfigurationException) {
                Log.i(TAG, "Logged in not through CredentialManager", e)
            } catch (e: ClearCredentialException) {
                Log.w(TAG, "Clearing credential state failed", e)
            }
        }
        signInClient?.signOut()
    }

    override fun resetState() {
        // Nothing to reset for this flow.
    }

    override fun loginFailed(command: ClientCommand?) {
        // Callers such as tryLogin's coroutine run on the IO dispatcher, so the base handling is
        // moved to the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            super.loginFailed(command)
        }
    }

    override fun tryLogin() {
        // The option is chosen from authorizedOnly at call time, which makes the recursive call
        // below send the Sign in with Google option.
        val googleSignRequest = GetCredentialRequest.Builder()
            .addCredentialOption(
                if (authorizedOnly) createGetGoogleIdOption()
                else createSignInWithGoogleOption()
            )
            .build()

        // getCredential is a suspending call, so handleCredentialResponse and startLogin also run
        // on this IO coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = credentialManager.getCredential(
                    activity2,
                    googleSignRequest
                )

                handleCredentialResponse(result)
            } catch (e: GetCredentialException) {
                Log.i(
                    TAG, "GetCredentialException - " +
                        "${e.errorMessage}, type = ${e.type}", e
                )
                // The first failure only flips the flag and retries. The full path is authorized
                // accounts, then Sign in with Google, then the legacy intent.
                if (authorizedOnly) {
                    Log.i(
                        TAG, "signInResult:failed message 1 - " +
                            "${e.errorMessage}, type = ${e.type}"
                    )
                    authorizedOnly = false
                    tryLogin()
                } else {
                    // Fall back to the Google Sign-In activity flow.
                    signInClient?.let {
                        // A user-cancel type only skips the log line; the legacy sign-in activity
                        // is still launched.
                        if (e.type != "android.credentials.GetCredentialException.TYPE_USER_CANCELED") {
                            Log.i(
                                TAG, "signInResult:failed message 2 - " +
                                    "${e.errorMessage}, type = ${e.type}"
                            )
                        }
                        // The listener is registered under ACTIVITY_GP_RESULT before the intent
                        // starts, so onActivityResult receives the result. Without an activity,
                        // nothing is launched and no failure is reported.
                        activity?.let { activity ->
                            activity.activityResultDispatcher?.register(
                                ACTIVITY_GP_RESULT,
                                this@GoogleLoginHandlerNative
                            )
                            val signInIntent = it.signInIntent
                            activity.startActivityForResult(
                                signInIntent, ACTIVITY_GP_RESULT
                            )
                        }
                    }
                }
            }
        }
    }


    companion object {
        private const val TAG = "GoogleLoginHandlerNativ"
        /**
         * The same value must be used for the dispatcher registration, startActivityForResult and
         * the check in onActivityResult.
         */
        private const val ACTIVITY_GP_RESULT = 943
    }
}
