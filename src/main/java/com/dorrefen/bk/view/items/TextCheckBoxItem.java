/*
 * A list row whose action icon acts as a checkmark: setSelected shows the confirmation icon or
 * clears the image, and records the state that isSelected later returns. A preference key string
 * is stored alongside so callers can tie the row to a setting. The constructor inflates the shared
 * text-with-action layout into the row and enables the action. removeText hides the label and
 * re-lays the action as a square icon centred in the row.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.ActionView;

public final class TextCheckBoxItem extends SimpleActionItem {

	private String preferenceKey;

	public TextCheckBoxItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_simple_text_with_action_item, this);
		enableAction();
	}

	private boolean selected;

	@Override
	public void setSelected(boolean selected) {
		if(selected) {
			this.action.setImageResource(R.drawable.confirmation_action_icon);
		}
		else {
			// Resource id 0 clears the image, so an unchecked row shows no icon at all.
			this.action.setImageResource(0);
		}
		this.selected = selected;
	}
	
	public void setPreferenceKey(String preferenceKey) {
		this.preferenceKey = preferenceKey;
	}
	
	public String getPreferenceKey() {
		return preferenceKey;
	}
	
	@Override
	public boolean isSelected() {
		return this.selected;
	}

	public TextCheckBoxItem(Context context) {
		this(context, null);
	}
	
	public void removeText(){
		this.text = (TextView) this.findViewById(R.id.label);
		this.text.setVisibility(View.GONE);
		
		Integer margin = getContext().getResources().getDimensionPixelSize(R.dimen.element_margin);
		Integer size = getContext().getResources().getDimensionPixelSize(R.dimen.icon_base_size);	
		
		this.action = (ActionView) this.findViewById(R.id.action);
		
		// Width and height both use the icon base size, so the action becomes a square of that
		// many pixels with the element margin on every side.
		RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(size, size);
		
		layoutParms.setMargins(margin, margin, margin, margin);
		layoutParms.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		this.action.setLayoutParams(layoutParms);	
	}
	
	
}
