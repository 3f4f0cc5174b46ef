/*
 * Button exposing an int item id through getItemId; as a field default, the id starts at 0.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Text button of the game's cells; the item id tells the listener which action was tapped.
 */
public class BkTextButton extends Button {

    private int itemId;

    public BkTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getItemId() {
        return itemId;
    }
}
