/*
 * Text view preset as a one-line, vertically centred caption with an optional icon on one side.
 * The constructor fixes size and spacing. setCaption and setIconAndText replace text and icon
 * together, so each call clears an icon that was set on another side before.
 */
package com.dorrefen.bk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.dorrefen.bk.ext.ScaledTextView;

/**
 * A small caption: an icon beside a short text (a value, a count, a time). The icon side is given
 * as 0 left, 1 top, 2 right, 3 bottom.
 */
public class CaptionView extends ScaledTextView {

    public CaptionView(Context context) {
        this(context, null);
    }

    public CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Sizes are given in dp, turned into pixels and truncated: at density 2.0 this gives 6 px
        // between icon and text and 8 px of right padding.
        setCompoundDrawablePadding((int) (3 * context.getResources().getDisplayMetrics().density));
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        setPadding(0, 0, pad, 0);
    }

    public void setCaption(int iconResId, CharSequence text) {
        setCaption(iconResId, text, 0);
    }

    public void setCaption(int iconResId, CharSequence text, int iconSide) {
        setIconAndText(iconResId, text, iconSide);
    }

    public void setIconAndText(int iconResId, CharSequence text, int iconSide) {
        setText(text);
        int left = 0, top = 0, right = 0, bottom = 0;
        // Any side other than 1 to 3 falls to the left, so setCaption(id, text) and a side of 7
        // both put the icon on the left. A resource id of 0 shows no icon.
        switch (iconSide) {
            case 1:
                top = iconResId;
                break;
            case 2:
                right = iconResId;
                break;
            case 3:
                bottom = iconResId;
                break;
            default:
                left = iconResId;
        }
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
