package com.dorrefen.bk.dialog;

import android.content.Context;

/**
 * Builds an alert in the given context.
 */
public class BkDialogBuilder extends AlertDialogs.AlertDialogBuilder<BkDialogBuilder> {

    public BkDialogBuilder(Context context) {
        super(context);
    }
}
