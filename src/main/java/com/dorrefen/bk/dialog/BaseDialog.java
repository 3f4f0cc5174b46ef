package com.dorrefen.bk.dialog;

import android.app.Dialog;

import com.dorrefen.bk.activity.BkActivity;

/**
 * A dialog with its own layout, shown over a game activity.
 */
public class BaseDialog extends Dialog implements BkDialog {

    private final BkActivity activity;

    public BaseDialog(BkActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public BaseDialog(BkActivity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    public BkActivity getActivity() {
        return activity;
    }

    @Override
    public void show() {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        super.show();
    }
}
