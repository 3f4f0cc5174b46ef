/*
 * Image view that switches between a tappable, fully opaque look and a disabled look at 40%
 * opacity.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The action button on the right of a list item: active it can be tapped, inactive it is greyed
 * out and ignores taps.
 */
public class ActionView extends ImageView {

    private static final float INACTIVE_ALPHA = 0.4f;

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void activate() {
        setEnabled(true);
        setClickable(true);
        setAlpha(1f);
    }

    public void deactivate() {
        // Disabling is what stops clicks. Setting an OnClickListener later turns clickable back
        // on, but not enabled.
        setEnabled(false);
        setClickable(false);
        setAlpha(INACTIVE_ALPHA);
    }
}
