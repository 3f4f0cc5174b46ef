/*
 * Text view with 8 dp padding on every side and 14 sp text.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A centred header or footer line of a list.
 */
public class HeaderTextView extends TextView {

    public HeaderTextView(Context context) {
        this(context, null);
    }

    public HeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 1.5 the padding is 12 px; the cast truncates any fraction.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }
}
