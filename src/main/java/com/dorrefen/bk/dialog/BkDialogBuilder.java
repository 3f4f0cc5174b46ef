package com.dorrefen.bk.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds an alert in the given context.
 */
public class BkDialogBuilder extends AlertDialogs.AlertDialogBuilder<BkDialogBuilder> {

    public BkDialogBuilder(Context context) {
        attachTo(context);
    }

    public AlertDialog create() {
        return create(getContext());
    }
}
