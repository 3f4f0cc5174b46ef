package com.dorrefen.bk.view.items;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Subclasses must assign editor before any of these methods run; every accessor here dereferences
 * it without a null check.
 */
public abstract class AbstractEditItem extends SimpleTextItem{
	
	protected EditText editor;
	
	public AbstractEditItem(Context context) {
		this(context,null);
	}

	public AbstractEditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEditText(CharSequence text) {
		editor.setText(text,TextView.BufferType.SPANNABLE);
	}
	public CharSequence getEditText(){
		return editor.getText();
	}
	
	public EditText getEditor(){
		return editor;
	}
	
	/**
	 * Sets the input type to the text class with the password variation, and masks
	 * characters through the transformation method.
	 */
	public void setPasswordmode(){
		editor.setTransformationMethod(new PasswordTransformationMethod());
		editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	/**
	 * Replaces the whole input type with the text class and email variation, clearing any earlier
	 * password mode.
	 */
	public void setEmailmode(){
		editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}
	
	public void setHint(int stringId) {
		editor.setHint(stringId);
	}
	
}
