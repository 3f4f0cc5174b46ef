/*
 * A compact text view that shows a micro-sized caption centred under an optional top icon. Every
 * instance shares one wrap-content LayoutParams object and paddings read from dimension resources
 * once, on the first construction.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;

public class UnitView extends TextView {

    /**
     * One object shared by every instance, so changing its fields through one view changes the
     * params of all of them.
     */
    private static final LinearLayout.LayoutParams PARAMS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * -1 marks a value not yet read; the first constructor call fills both from resources for all
     * later instances.
     */
    private static int DRAWABLE_PADDING = -1;
    private static int UNIT_VIEW_PADDINGS = -1;

    public UnitView(Context context) {
        this(context, null);
    }

    public UnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (DRAWABLE_PADDING == -1 || UNIT_VIEW_PADDINGS == -1) {
            DRAWABLE_PADDING = context.getResources().getDimensionPixelSize(R.dimen.drawable_padding);
            UNIT_VIEW_PADDINGS = context.getResources().getDimensionPixelSize(R.dimen.unit_view_paddings);
        }

        setLayoutParams(PARAMS);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextAppearance(context, R.style.text_caption_micro);
        setCompoundDrawablePadding(DRAWABLE_PADDING);
        // Padding is horizontal only; the icon's distance from the text comes from the drawable
        // padding.
        setPadding(UNIT_VIEW_PADDINGS, 0, UNIT_VIEW_PADDINGS, 0);

    }

    public void setIcon(int resId) {
        // Top slot at intrinsic size, so the icon sits above the text; 0 leaves that slot empty.
        setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }


}
