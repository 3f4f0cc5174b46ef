package com.dorrefen.bk.controller;

import android.os.Bundle;

/**
 * The first screen, root of the main navigation: shown again when the session ends.
 */
public abstract class StartScreenController extends Controller {

    /** Key under which the start screen keeps its state in the activity's bundle. */
    public static final String STATE_KEY = "start-screen-state";

    /** Called each time the navigation shows its root again. */
    public void onRootShown() {
    }

    /** Saves what the screen needs to come back as it was. */
    public void saveState(Bundle outBundle) {
        outBundle.putBundle(STATE_KEY, new Bundle(getArguments()));
    }
}
