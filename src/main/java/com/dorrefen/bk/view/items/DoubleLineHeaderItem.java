/*
 * Two-line header row: it inflates the double-line text layout so the label, bottom-text and icon
 * lookups in DoubleLineTextItem resolve, and it can hide the right-side arrow.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dorrefen.bk.R;

public class DoubleLineHeaderItem extends DoubleLineTextItem {

    public DoubleLineHeaderItem(Context context) {
        this(context, null);
    }

    public DoubleLineHeaderItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // DoubleLineTextItem's constructor inflates nothing, so each of its findViewById lookups
        // depends on this layout being added here.
        LayoutInflater.from(context).inflate(R.layout.view_double_line_text_item, this);

    }

    /**
     * Hides the arrow on the right side.
     */
    public void removeArrow() {
        // GONE so the arrow also gives up its space in the row.
        ImageView rightArrow = (ImageView) findViewById(R.id.arrow);
        rightArrow.setVisibility(View.GONE);
    }

}
