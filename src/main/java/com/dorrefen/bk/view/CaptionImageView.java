/*
 * A horizontally centred caption text view that shows a label under an icon, styled with the
 * caption text appearance.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ScaledTextView;

public class CaptionImageView extends ScaledTextView {

    public CaptionImageView(Context context) {
        super(context);

        this.setTextAppearance(context, R.style.text_caption);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        // Weight 1.0 with wrap-content size lets several captions in one horizontal LinearLayout
        // share the spare width evenly.
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
    }

    public void setIcon(int iconid) {
        // The icon goes in the top drawable slot at its intrinsic size, so it sits above the
        // label.
        this.setCompoundDrawablesWithIntrinsicBounds(0, iconid, 0, 0);
    }

    public void setLabel(String label) {
        this.setText(label);
    }
}
