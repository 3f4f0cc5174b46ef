/*
 * A standard edit item that inflates editor_item into itself and then keeps the view with id
 * editor in the inherited editor field.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.dorrefen.bk.R;

/**
 * Standard edit item.
 */
public class SimpleEditItem extends AbstractEditItem {

	public SimpleEditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        LayoutInflater inf = LayoutInflater.from(context);        
        inf.inflate(R.layout.editor_item, this);     
        // The lookup must follow the inflation, because the editor view only exists in this item
        // afterwards.
        editor = (EditText) findViewById(R.id.editor);
    }

	public SimpleEditItem(Context context) {
		this(context, null);
		
	}

}
