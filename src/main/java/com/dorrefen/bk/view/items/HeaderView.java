/*
 * Extends DoubleLineHeaderItem with control of the right-hand arrow image, which can be given an
 * icon and shown, or hidden while keeping its space.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorrefen.bk.R;

/**
 * Header row of a detail screen: icon, title, an optional second line and an arrow on the right
 * when the row opens something.
 */
public class HeaderView extends DoubleLineHeaderItem {

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up R.id.arrow without a null check and casts it to ImageView, so the layout must
     * contain that view; a null resId fails when unboxed.
     */
    public void setRightIcon(Integer resId) {
        ImageView arrow = (ImageView) findViewById(R.id.arrow);
        arrow.setImageResource(resId);
        arrow.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space in the row; a layout without the arrow is
     * skipped quietly.
     */
    public void makeRightIconInvisible() {
        View arrow = findViewById(R.id.arrow);
        if (arrow != null) {
            arrow.setVisibility(View.INVISIBLE);
        }
    }
}
