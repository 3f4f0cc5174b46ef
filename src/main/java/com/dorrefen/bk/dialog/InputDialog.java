package com.dorrefen.bk.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

/**
 * Asks for a line of text; the listener gets the text when the player confirms.
 */
public class InputDialog implements BkDialog {

    /** Told the entered text when the player confirms. */
    public interface DialogInputListener {
        void onInput(InputDialog dialog, CharSequence text);
    }

    private final AlertDialog dialog;
    private final EditText input;

    InputDialog(final InputDialogBuilder builder) {
        BkActivity activity = builder.activity;
        input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);
        if (builder.text != null) {
            input.setText(builder.text);
            if (builder.selectAll) {
                input.selectAll();
            }
        }
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setView(input).setCancelable(builder.cancelable);
        if (builder.title != null) {
            b.setTitle(builder.title);
        }
        b.setPositiveButton(builder.positiveText != 0 ? builder.positiveText : R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (builder.listener != null) {
                            builder.listener.onInput(InputDialog.this, input.getText());
                        } else {
                            d.dismiss();
                        }
                    }
                });
        if (!builder.singleButton && builder.negativeText != 0) {
            b.setNegativeButton(builder.negativeText, AlertDialogs.DISMISS);
        }
        dialog = b.create();
        activity.addAlert(dialog);
    }

    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    public static class InputDialogBuilder {
        final BkActivity activity;
        CharSequence title;
        CharSequence text;
        boolean selectAll;
        int positiveText;
        int negativeText;
        DialogInputListener listener;
        boolean cancelable = true;
        boolean singleButton;

        public InputDialogBuilder(BkActivity activity) {
            this.activity = activity;
        }

        public InputDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** The text the field starts with; selected when selectAll. */
        public InputDialogBuilder setInputText(CharSequence text, boolean selectAll) {
            this.text = text;
            this.selectAll = selectAll;
            return this;
        }

        public InputDialogBuilder setPositiveButton(int textId, DialogInputListener listener) {
            this.positiveText = textId;
            this.listener = listener;
            return this;
        }

        public InputDialogBuilder setNegativeButton(int textId) {
            this.negativeText = textId;
            return this;
        }

        public InputDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Only the confirm button: the player has to enter something. */
        public InputDialogBuilder setSingleButton(boolean singleButton) {
            this.singleButton = singleButton;
            return this;
        }

        public InputDialog build() {
            return new InputDialog(this);
        }
    }
}
