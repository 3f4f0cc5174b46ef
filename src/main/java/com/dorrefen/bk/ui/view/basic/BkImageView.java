/*
 * Plain ImageView subclass with both standard constructors, so it can be built in code or inflated
 * from a layout.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of the game's cells.
 */
public class BkImageView extends ImageView {

    public BkImageView(Context context) {
        super(context);
    }

    public BkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
