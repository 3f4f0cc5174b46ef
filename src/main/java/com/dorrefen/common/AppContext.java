/*
 * Implementations resolve string resource ids and return whichever activity is current at the
 * call.
 */
package com.dorrefen.common;

import android.app.Activity;

/**
 * What an SDK manager may use of the app: its strings and the current activity.
 */
public interface AppContext {

    String getString(int resId);

    Activity getActivity();
}
