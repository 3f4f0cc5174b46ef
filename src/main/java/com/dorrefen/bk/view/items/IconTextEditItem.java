/*
 * Edit row with an icon: the constructor inflates the icon-text-edit layout and stores both the
 * icon view and the EditText in fields, and setImage changes the icon.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorrefen.bk.R;

public class IconTextEditItem  extends AbstractEditItem{

	public  ImageView editorIcon;
	
	public IconTextEditItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater.from(context).inflate(R.layout.view_icon_text_edit, this);
		editorIcon = (ImageView)findViewById(R.id.icon);
		// Fills the editor field declared in AbstractEditItem, so code there that reads editor
		// sees this layout's EditText.
		editor = (EditText)findViewById(R.id.editor);
	}

	public IconTextEditItem(Context context) {
		this(context, null);
	}
	
	/**
	 * Looks the icon up again instead of relying on the field, then sets the image from the
	 * resource id.
	 */
	public void setImage(int resourceID) {
		editorIcon = (ImageView)findViewById(R.id.icon);	
		editorIcon.setImageResource(resourceID);
	}
	
}
