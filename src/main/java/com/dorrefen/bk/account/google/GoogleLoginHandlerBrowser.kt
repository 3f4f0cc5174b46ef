/*
 * Runs Google login through an in-app browser activity, keeping an OAuth token in shared
 * preferences between runs. tryLogin either refreshes a stored token for a known account or
 * launches GoogleBrowserActivity. The browser result carries an authorization code, which is
 * exchanged for a token, saved, and then turned into a GoogleAccount before startLogin is called.
 * The token and account fields are shared by the refresh, exchange and logout paths, so each path
 * reads what the others last wrote.
 */
package com.dorrefen.bk.account.google

import android.accounts.AuthenticatorException
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.dorrefen.bk.activity.BkActivity
import io.sentry.android.core.SentryLogcatAdapter

class GoogleLoginHandlerBrowser(
    activity: BkActivity,
    private val resultCaller: ActivityResultCaller,
    ) : GoogleLoginHandler(activity) {
    private val preferences: SharedPreferences?
    private var token: GoogleToken? = null
    private var account: GoogleAccount? = null
    private var tokenClient: GoogleRequest?

    private val launcher: ActivityResultLauncher<Intent>

    /**
     * preferences must be assigned before loadStoredToken runs, because that method reads it. The
     * launcher is registered here because androidx requires registerForActivityResult to be called
     * before the caller reaches the STARTED state.
     */
    init {
        preferences = activity.controller?.context?.preferences
        tokenClient = context?.let { GoogleRequest(it) }
        token = loadStoredToken()
        launcher = registerActivityLauncher()
    }

    /**
     * Succeeds only when a token, an activity and an account are all present; otherwise the
     * callback fails at once without any network call.
     */
    private fun tryRefreshToken(callback: GoogleLoginListener) {
        val cachedToken = token
        if (cachedToken != null && activity != null && account != null) {
            tokenClient?.refreshToken(
                cachedToken,
                activity!!,
                { data: GoogleToken -> applyRefreshedToken(callback, data) },
                { e: Throwable -> logRefreshError(callback, e) }
            )
        } else {
            callback.onFailure()
        }
    }

    /**
     * Only the access token and expiry are replaced, so the stored refresh token is kept for later
     * refreshes. The new values are not written back to preferences here.
     */
    private fun applyRefreshedToken(callback: GoogleLoginListener, data: GoogleToken) {
        token!!.accessToken = data.accessToken
        token!!.expireTime = data.expireTime
        callback.onSuccess(account)
    }

    private fun logRefreshError(callback: GoogleLoginListener, e: Throwable) {
        Log.d(
            TAG,
            e.message,
            e
        )
        callback.onFailure()
    }

    /**
     * The access token is what gets passed to handleIdToken; on success, setAccount records the
     * account and starts the login.
     */
    private fun fetchAccount(token: GoogleToken) {
        tokenClient?.handleIdToken(
            token.accessToken,
            { account: GoogleAccount -> this.setAccount(account) },
            { t: Throwable -> onAccountError(t) }
        )
    }

    private fun onAccountError(t: Throwable) {
        loginFailed(null)
    }

    private fun setAccount(account: GoogleAccount) {
        this.account = account
        this.startLogin(account)
    }

    /**
     * Get the google account token from shared preferences, if it has already been stored.
     */
    private fun loadStoredToken(): GoogleToken? {
        // The expiry key decides whether a token exists. If it is present, a missing access or
        // refresh token comes back as null and a missing expiry as -1.
        if (this.preferences != null) {
            if (this.preferences.contains("googleTokenExpireTime")) {
                val storedToken = GoogleToken()
                storedToken.accessToken = this.preferences.getString("googleAccessToken", null)
                storedToken.expireTime = this.preferences.getLong("googleTokenExpireTime", -1)
                storedToken.refreshToken = this.preferences.getString("googleRefreshToken", null)
                return storedToken
            }
        }
        return null
    }

    private fun registerActivityLauncher(): ActivityResultLauncher<Intent> {
        // Only a RESULT_OK result with a non-empty "code" extra moves the flow on. Any other
        // result ends silently, without calling loginFailed.
        return resultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val intent = result.data
                val code = intent?.getStringExtra("code")
                if (!TextUtils.isEmpty(code) && code != null) {
                    try {
                        // With no activity or no tokenClient, the code is dropped and no callback
                        // fires.
                        if (activity != null && tokenClient != null) {
                            tokenClient!!.exchangeCode(
                                code,
                                activity!!,
                                { data: GoogleToken -> onTokenReceived(data) },
                                { t: Throwable -> onAuthError(t) }
                            )
                        }
                    } catch (e: AuthenticatorException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun onTokenReceived(data: GoogleToken) {
        token = data
        saveToken(data)
        fetchAccount(data)
    }

    private fun onAuthError(t: Throwable) {
        Log.d(TAG, t.message, t)
        loginFailed(null)
    }

    private fun retryLogin() {
        resetState()
    }

    private fun reportAuthError(t: Throwable) {
        SentryLogcatAdapter.f(
            TAG,
            t.message,
            t
        )
    }

    /**
     * Save a google account oauth token in shared preferences, for later use.
     */
    private fun saveToken(token: GoogleToken) {
        // apply() writes asynchronously, using the same three keys that loadStoredToken reads
        // back.
        if (preferences != null) {
            val editor = preferences.edit()
            editor.putString("googleAccessToken", token.accessToken)
            editor.putString("googleRefreshToken", token.refreshToken)
            editor.putLong("googleTokenExpireTime", token.expireTime)
            editor.apply()
        }
        // The access token is also handed to the account manager, but only when it is non-null.
        token.accessToken?.let { context?.accountManager?.saveGooglePlusToken(it) }
    }

    override fun release() {
        super.release()
        launcher.unregister()
    }

    override fun logOut() {
        // Revocation needs a known account and a refresh token. On success, only the account is
        // cleared, and the token and its preferences entries stay as they are.
        if (this.account != null && activity != null &&
            token != null && token!!.refreshToken != null
        ) {
            tokenClient?.revokeToken(
                token!!.refreshToken!!,
                activity!!,
                { retryLogin() },
                { t: Throwable -> reportAuthError(t) })
        }
    }

    override fun resetState() {
        account = null
    }

    override fun tryLogin() {
        // An account loaded from the account manager replaces the field only if it is a
        // GoogleAccount; otherwise the earlier value is kept.
        context?.accountManager?.loadAccount()?.let {
            if (it is GoogleAccount) {
                account = it
            }
        }
        // Both an account and a token are needed to skip the browser. For example, a stored token
        // with no saved account still opens GoogleBrowserActivity.
        if (account != null && token != null) {
            tryRefreshToken(object : GoogleLoginListener {
                override fun onFailure() {
                    loginFailed(null)
                }

                override fun onSuccess(account: GoogleAccount) {
                    startLogin(account)
                }
            })
        } else {
            launcher.launch(
                Intent(context, GoogleBrowserActivity::class.java)
            )
        }
    }

    companion object {
        private const val TAG = "GoogleLoginHandlerBrows"
    }
}
