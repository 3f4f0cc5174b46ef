/*
 * Builds a gold-purchase dialog from the dialog_purchase_gold layout and fills it through the
 * nested Builder. The Builder can add a message, a store button and any number of offer rows, then
 * build returns the dialog. If creating the dialog throws, the exception is logged and build
 * returns a FallbackDialog instead. If the typeface manager could not be read, the dialog is kept,
 * but every method that styles text skips its work. Each row button reports its own row index
 * through its DialogInterface listener, and the store button reports 1.
 */
package com.dorrefen.bk.dialog;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.TypefaceManager;

import app.util.AppLogger;

/**
 * The content view is inflated with no parent, so the root's layout_ attributes in
 * dialog_purchase_gold are not applied.
 */
public class PurchaseGoldDialog extends BaseDialog {

    public PurchaseGoldDialog(BkActivity activity) {
        super(activity);
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_purchase_gold, null));
    }

    public static class Builder {

        protected PurchaseGoldDialog dialog;
        protected FallbackDialog fallbackDialog;

        private final BkActivity activity;
        private final TypefaceManager typefaces;
        /**
         * Index of the next row; starts at 2. Rows are inserted at child position rowCount + 1, so
         * the first row lands at position 3, after the children the layout already holds. The
         * first row's button reports 2 and the second row's reports 3.
         */
        private int rowCount = 2;

        public Builder(BkActivity activity) {
            // Collected in a local so the final typefaces field can be assigned once after the
            // try. It stays null when the activity is null or the lookup throws before assignment.
            TypefaceManager tmp = null;
            if (activity != null) {
                try {
                    dialog = new PurchaseGoldDialog(activity);
                    tmp = activity.getBkContext().getTypefaceManager();
                    final TextView title = (TextView) dialog.findViewById(R.id.title);
                    final Typeface typeface = tmp.getTypeface(TypefaceManager.FontType.PRIMARY);
                    title.setTypeface(typeface);
                } catch (Exception e) {
                    AppLogger.logException(getClass().getName(), e);
                    fallbackDialog = new FallbackDialog();
                }
            }
            typefaces = tmp;
            this.activity = activity;
        }

        public Builder addRow(final int icon, CharSequence title, CharSequence description, String buttonText, final DialogInterface.OnClickListener listener) {
            // Without both a dialog and a typeface manager the row is silently skipped and
            // rowCount does not advance.
            if (dialog != null && typefaces != null) {
                final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.content);
                final View row = LayoutInflater.from(activity).inflate(R.layout.layout_purchase_gold_row, (ViewGroup) layout, false);

                TextView titleTextView = (TextView) row.findViewById(R.id.title);
                TextView descriptionTextView = (TextView) row.findViewById(R.id.description_text);
                final Button button = (Button) row.findViewById(R.id.button);
                // With no title, the title view is hidden and the icon is drawn on the description
                // text instead.
                if (title != null) {
                    titleTextView.setText(title);
                    titleTextView.setTypeface(typefaces.getTypeface(TypefaceManager.FontType.PRIMARY));
                } else {
                    titleTextView.setVisibility(View.GONE);
                    titleTextView = descriptionTextView;
                }
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                // Also set as a relative drawable so the icon sits on the start side, which is the
                // right in right-to-left layouts.
                titleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0);

                descriptionTextView.setText(description);
                button.setText(buttonText);

                descriptionTextView.setTypeface(typefaces.getTypeface(TypefaceManager.FontType.CONTINUOUS));
                button.setTypeface(typefaces.getTypeface(TypefaceManager.FontType.SECONDARY));

                layout.addView(row, rowCount + 1);

                // Copies the index before the increment into a final local, so this button keeps
                // its own index after later rows change rowCount.
                final int row1 = rowCount++;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        listener.onClick(dialog, row1);
                    }
                });
            }

            return this;
        }

        /**
         * A row with only a description, with the icon drawn on the description text.
         */
        public Builder addSimpleRow(int icon, CharSequence description, String buttonText, DialogInterface.OnClickListener listener) {
            return addRow(icon, null, description, buttonText, listener);
        }

        /**
         * Returns the real dialog whenever it was created; otherwise the fallback, which is null
         * when the activity was null.
         */
        public BkDialog build() {
            return dialog != null ? dialog : fallbackDialog;
        }

        public Builder setCancelable(boolean isCancelable) {
            if (dialog != null) {
                dialog.setCancelable(isCancelable);
            }

            return this;
        }

        public Builder setMessage(int numGold) {
            // The popup_title string is formatted with numGold and used both as the visible
            // message and as the window title.
            if (dialog != null && typefaces != null) {
                final String s = dialog.getContext().getString(R.string.popup_title, numGold);

                final TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
                messageTextView.setVisibility(View.VISIBLE);
                messageTextView.setText(s);
                messageTextView.setTypeface(typefaces.getTypeface(TypefaceManager.FontType.CONTINUOUS));

                dialog.setTitle(s);
            }

            return this;
        }

        /**
         * Shows the hidden store button; a click passes this dialog and the fixed value 1 to
         * storeListener.
         */
        public Builder setStoreButton(final DialogInterface.OnClickListener storeListener) {
            if (dialog != null && typefaces != null) {
                final Button button = (Button) dialog.findViewById(R.id.button_store);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        storeListener.onClick(dialog, 1);
                    }
                });
                button.setTypeface(typefaces.getTypeface(TypefaceManager.FontType.PRIMARY));
            }

            return this;
        }
    }
}
