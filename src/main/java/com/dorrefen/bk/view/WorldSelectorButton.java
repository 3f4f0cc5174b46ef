/*
 * A Button subclass that adds no behaviour beyond being created from XML attributes.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class WorldSelectorButton extends Button {

    public WorldSelectorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
