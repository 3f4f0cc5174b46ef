package com.dorrefen.bk.dialog;

import android.util.Log;

/**
 * Stands in for a dialog whose layout could not be built: showing it only logs.
 */
public class FallbackDialog implements BkDialog {

    private boolean showing;

    @Override
    public void show() {
        Log.w("FallbackDialog", "dialog could not be built; nothing to show");
        showing = false;
    }

    @Override
    public void dismiss() {
        showing = false;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }
}
