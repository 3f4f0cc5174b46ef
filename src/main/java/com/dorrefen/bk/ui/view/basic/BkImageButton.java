/*
 * Image button carrying an int item id, read back through getItemId; it is 0 until setItemId is
 * called.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button of the game's cells; the item id tells the listener which action was tapped.
 */
public class BkImageButton extends ImageButton {

    private int itemId;

    public BkImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
}
