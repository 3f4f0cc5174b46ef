/*
 * Plain TextView subclass with the layout-inflation constructor and no behaviour of its own.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of the game's cells.
 */
public class BkTextView extends TextView {

    public BkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
