package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.dorrefen.bk.R;

/**
 * A edit item to edit text. Tapping an item lets you edit it.
 */
public class MultiLineEditorItem extends AbstractEditItem {
	public MultiLineEditorItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater.from(context).inflate(R.layout.multiline_editor_item, this);
		// The editor is bound only after inflating; TOP gravity starts multi-line text at the top
		// instead of the vertical centre.
		editor = (EditText) findViewById(R.id.editor);
		editor.setGravity(Gravity.TOP);
	}

	public MultiLineEditorItem(Context context) {
		this(context, null);
	}
	
}
