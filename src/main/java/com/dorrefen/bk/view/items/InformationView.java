/*
 * Shows a label on top and a value below by inflating the double-line item layout into itself and
 * passing text to the inherited top and bottom setters.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dorrefen.bk.R;

/**
 * A fact with an icon: a label and its value below (duration, capacity, production, ...).
 */
public class InformationView extends DoubleLineTextItem {

    public InformationView(Context context) {
        this(context, null);
    }

    public InformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view itself, so the layout's children become this item's children and
        // the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.view_double_line_text_item, this);
        // GONE removes the arrow together with the space it would take.
        findViewById(R.id.arrow).setVisibility(GONE);
    }

    public void setLabel(String label) {
        setTopText(label);
    }

    /**
     * Resolves the string resource with the view's own context before setting it as top text.
     */
    public void setLabel(int resId) {
        setTopText(getContext().getString(resId));
    }

    public void removeIcon() {
        findViewById(R.id.icon).setVisibility(GONE);
    }

    public void setValueText(String value) {
        setBottomText(value);
    }

    /**
     * Colours only the R.id.bottomtext view; the label keeps its colour.
     */
    public void setTextColorForValue(int color) {
        ((TextView) findViewById(R.id.bottomtext)).setTextColor(color);
    }
}
