/*
 * Builds a recruiting row by inflating the icon-text-bottomtext-icon layout into itself, with the
 * action coming from DoubleLineTextWithActionItem.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;

/**
 * A unit in the recruiting list: icon, name with the count in the castle, what limits recruiting,
 * and the recruit action.
 */
public class UnitView extends DoubleLineTextWithActionItem {

    public UnitView(Context context) {
        this(context, null);
    }

    public UnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_icon_text_bottomtext_icon, this);
        // GONE drops the layout's right icon and its space from the row.
        findViewById(R.id.right_icon).setVisibility(GONE);
    }
}
