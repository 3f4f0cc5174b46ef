package com.dorrefen.bk.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A question with a confirm and a cancel button, made in the given context.
 */
public class ConfirmDialog extends AlertDialogs.AlertDialogBuilder<ConfirmDialog> {

    public ConfirmDialog(Context context) {
        attachTo(context);
    }

    public AlertDialog create() {
        return create(getContext());
    }
}
