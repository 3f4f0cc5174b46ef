/*
 * A list item that inflates a layout with a left icon, a label, a bottom text and a right icon
 * into itself. Callers can set or drop the right icon and the bottom text, and the base class's
 * value text is sent to the bottom text line.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.items.ValueTextItem;

/**
 * Displays an Item with a left icon and two text fields with optional right icon.
 */
public class IconTextBottomTextIconItem extends ValueTextItem {

    private ImageView rightIcon;

    public IconTextBottomTextIconItem(Context context) {
        super(context);
        // Both constructors inflate the same layout into this view, so every child looked up by id
        // below exists until it is removed.
        LayoutInflater.from(context).inflate(R.layout.view_icon_text_bottomtext_icon, this);
    }

    public IconTextBottomTextIconItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_icon_text_bottomtext_icon, this);
    }

    public void setRightIcon(int iconid) {
        rightIcon = (ImageView) findViewById(R.id.right_icon);
        rightIcon.setImageResource(iconid);
    }

    public void removeRightIcon(){
        // After this, setRightIcon and setRightIconClickListener no longer find the icon by id, so
        // call them only while it is present.
        removeView(findViewById(R.id.right_icon));
    }

    @Override
    public void setValueText(String txt) {
    	((TextView) findViewById(R.id.bottomtext)).setText(txt);
    }

    /**
     * Without the bottom line, the label wraps its content and is centred vertically so it sits
     * alone in the middle of the row; setValueText afterwards finds no view.
     */
    public void removeBottomText(){
        removeView(findViewById(R.id.bottomtext));
        TextView tLabel = (TextView)findViewById(R.id.label);
        RelativeLayout.LayoutParams tLayout = (RelativeLayout.LayoutParams) tLabel.getLayoutParams();
        tLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        tLabel.setGravity(Gravity.CENTER_VERTICAL);
        tLabel.setLayoutParams(tLayout);
    }

    public void setRightIconClickListener(View.OnClickListener l) {
        ImageView ico = (ImageView) findViewById(R.id.right_icon);
        ico.setOnClickListener(l);
    }
}
