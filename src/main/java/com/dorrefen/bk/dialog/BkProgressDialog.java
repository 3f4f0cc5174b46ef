/*
 * Progress dialog with its own layout that cannot be cancelled. It shows an animated spinner, and
 * its message is set through its Builder.
 */
package com.dorrefen.bk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.bk.R;

public class BkProgressDialog extends Dialog {

    public BkProgressDialog(Activity context) {
        super(context, R.style.dialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        setContentView(contentView);
        setCancelable(false);
        //dialog_progress
        final ImageView imageView = findViewById(R.id.spinner);
        // The animation is started from a runnable posted 100 ms later on the spinner view, not
        // here. The cast in that runnable requires R.anim.spinner to yield an AnimationDrawable.
        imageView.setImageResource(R.anim.spinner);
        imageView.postDelayed(new Runnable() {

            @Override
            public void run() {
                AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
                anim.start();
            }
        }, 100);
    }

    public static class Builder {
        private final BkProgressDialog dialog;

        /**
         * The dialog is built at once, so setMessage writes into its view and create returns that
         * same instance.
         */
        public Builder(Activity context) {
            this.dialog = new BkProgressDialog(context);
        }

        /**
         * Unlike BkAlertDialog, this leaves the message view's visibility as the layout sets it.
         */
        public Builder setMessage(String message) {
            TextView textView = dialog.findViewById(R.id.message);
            textView.setText(message);
            return this;
        }

        public BkProgressDialog create() {
            return this.dialog;
        }
    }

}
