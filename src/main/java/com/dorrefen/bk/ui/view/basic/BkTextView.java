package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of the game's cells; carries the id of the item it stands for.
 */
public class BkTextView extends TextView {

    private int itemId;

    public BkTextView(Context context) {
        super(context);
    }

    public BkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
}
