package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of the game's cells; carries the id of the item it stands for.
 */
public class BkImageView extends ImageView {

    private int itemId;

    public BkImageView(Context context) {
        super(context);
    }

    public BkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
}
