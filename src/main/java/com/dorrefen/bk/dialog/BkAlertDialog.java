/*
 * Alert dialog with its own layout, whose Builder fills in the title, the message and up to three
 * buttons on a dialog that already exists. The Builder creates the dialog at once. Each setter
 * finds a view in the inflated layout, makes it visible and sets its text or click handler, and
 * create returns that same instance. Views that no setter touches keep the visibility the layout
 * gives them.
 */
package com.dorrefen.bk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrefen.bk.R;

public class BkAlertDialog extends Dialog {

    /**
     * Shared listener that only dismisses; it suits the positive or negative button, since neither
     * dismisses the dialog on its own.
     */
    public static final DialogInterface.OnClickListener cancelListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    public BkAlertDialog(Context context) {
        super(context, R.style.dialog);
        // The layout is inflated with a null root and set as content in the constructor, so the
        // Builder's setters can use findViewById straight away.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        setContentView(contentView);
    }

    public static class Builder {
        final BkAlertDialog dialog;

        /**
         * Every setter below changes this one dialog, so create returns the same object each time
         * it is called.
         */
        public Builder(Activity context) {
            this.dialog = new BkAlertDialog(context);
        }

        public Builder setMessage(String message) {
            TextView textView = dialog.findViewById(R.id.message);
            textView.setVisibility(View.VISIBLE);
            textView.setText(message);
            return this;
        }

        public Builder setMessage(int messageId) {
            // The resource is resolved through the dialog's context and passed to the String
            // overload; the formatArgs variant formats the resource string first.
            return setMessage(dialog.getContext().getString(messageId));
        }

        public Builder setMessage(int messageId, Object... formatArgs) {
            return setMessage(dialog.getContext().getString(messageId, formatArgs));
        }

        public Builder setTitle(String title) {
            TextView textView = dialog.findViewById(R.id.title);
            textView.setVisibility(View.VISIBLE);
            textView.setText(title);
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(dialog.getContext().getString(titleId));
        }

        public Builder setTitle(int titleId, Object... formatArgs) {
            return setTitle(dialog.getContext().getString(titleId, formatArgs));
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /**
         * The listener receives this dialog and DialogInterface.BUTTON_POSITIVE. It must not be
         * null, and the dialog stays open unless the listener dismisses it.
         */
        public Builder setPositiveButton(int textId, final OnClickListener positiveListener) {
            Button yes = dialog.findViewById(R.id.button_positive);
            yes.setVisibility(View.VISIBLE);
            yes.setText(textId);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            return this;
        }

        public Builder setNegativeButton(int textId, final OnClickListener negativeListener) {
            Button no = dialog.findViewById(R.id.button_negative);
            no.setVisibility(View.VISIBLE);
            no.setText(textId);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // BUTTON_NEGATIVE is inherited from DialogInterface through Dialog; as with
                    // the positive button, dismissing is left to the listener.
                    negativeListener.onClick(dialog, BUTTON_NEGATIVE);
                }
            });
            return this;
        }

        /**
         * With no listener given, the ok button simply dismisses the dialog.
         */
        public Builder setDismissButton(int textId) {
            Button ok = dialog.findViewById(R.id.button_ok);
            ok.setText(textId);
            ok.setVisibility(View.VISIBLE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return this;
        }

        public Builder setDismissButton(int textId, final OnClickListener dismissListener) {
            Button ok = dialog.findViewById(R.id.button_ok);
            ok.setText(textId);
            ok.setVisibility(View.VISIBLE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -3 is the value of DialogInterface.BUTTON_NEUTRAL. Unlike the plain
                    // overload, this one does not dismiss, and leaves that to the listener.
                    dismissListener.onClick(dialog, -3);
                }
            });
            return this;
        }

        public BkAlertDialog create() {
            return this.dialog;
        }
    }
}
