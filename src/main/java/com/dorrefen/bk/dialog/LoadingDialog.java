/*
 * Builds a small progress dialog in code, without a layout resource: a spinner followed by a
 * message label. The label is the only state it keeps, so the message can be changed while the
 * dialog is showing. The Builder only stores the message and applies it after the dialog is
 * constructed.
 */
package com.dorrefen.bk.dialog;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrefen.bk.activity.BkActivity;

/**
 * A spinner with a message, not cancelable: shown while a login runs.
 */
public class LoadingDialog extends BaseDialog {

    private final TextView messageView;

    public LoadingDialog(BkActivity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp is converted to pixels for this screen (for example 32 px at density 2) and is
        // used both for the outer padding and for the gap before the message.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics());
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(activity));
        messageView = new TextView(activity);
        messageView.setPadding(pad, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
        // With cancelling off, neither the back key nor a tap outside closes the dialog, so
        // whoever shows it must dismiss it.
        setCancelable(false);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public static class Builder {
        private final BkActivity activity;
        private CharSequence message;

        public Builder(BkActivity activity) {
            this.activity = activity;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public LoadingDialog build() {
            LoadingDialog dialog = new LoadingDialog(activity);
            dialog.setMessage(message);
            return dialog;
        }
    }
}
