/*
 * Stands in for the browser sign-in screen and finishes the moment it is created, so a caller
 * waiting for the "code" extra always gets a cancelled result with no data.
 */
package com.dorrefen.bk.account.google;

import android.app.Activity;
import android.os.Bundle;

/**
 * Runs Google's sign-in in the browser and returns the auth code as the string extra "code".
 * Google sign-in is not available here: it ends at once, cancelled, without a code.
 */
public class GoogleBrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set before finish so that it is the one delivered to the caller.
        setResult(RESULT_CANCELED);
        finish();
    }
}
