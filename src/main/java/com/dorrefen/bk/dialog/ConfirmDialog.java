package com.dorrefen.bk.dialog;

import android.content.Context;

/**
 * A question with a confirm and a cancel button, made in the given context.
 */
public class ConfirmDialog extends AlertDialogs.AlertDialogBuilder<ConfirmDialog> {

    public ConfirmDialog(Context context) {
        super(context);
    }
}
