/*
 * Keeps the size the caller asked for in baseTextSize and refits from it on every measure, so text
 * can grow again after it has shrunk. Every public size setter refreshes that base. fitText
 * instead changes the size through the superclass, so the base is left alone.
 */
package com.dorrefen.bk.ext;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line text view that shrinks its text size (down to half) until the text fits its width.
 */
public class ScaledTextView extends TextView {

    private float baseTextSize;

    public ScaledTextView(Context context) {
        this(context, null);
    }

    public ScaledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        baseTextSize = getTextSize();
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        baseTextSize = getTextSize();
    }

    @Override
    public void setTextAppearance(int resId) {
        super.setTextAppearance(resId);
        baseTextSize = getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A new text size changes the measured height, so the view is measured again with that
        // size.
        if (fitText(getMeasuredWidth())) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Sets the largest size not above the base size that fits; true when the size changed. */
    private boolean fitText(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        // Nothing is fitted when there is no room, no text or no base size, or when the text may
        // wrap onto several lines.
        if (available <= 0 || text == null || text.length() == 0 || baseTextSize <= 0 || getLineCount() > 1 && getMaxLines() > 1) {
            return false;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = baseTextSize;
        float min = baseTextSize / 2f;
        paint.setTextSize(size);
        // Steps down 1 px at a time from the base. For example, a 40 px base stops at the first
        // size whose text fits, or once it reaches 20.
        while (size > min && paint.measureText(text, 0, text.length()) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        // The half-pixel tolerance avoids a second measure when the fitted size equals the current
        // one.
        if (Math.abs(size - getTextSize()) < 0.5f) {
            return false;
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return true;
    }
}
