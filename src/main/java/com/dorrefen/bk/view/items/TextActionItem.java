package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.ActionView;

/**
 * This item is like the {@link SimpleActionItem}, but preserves the space of the
 * text model and use it in addition to the action area.
 * <p>
 * Because of that, it is possible to have a larger area for a touch event of the
 * action area and not only for the action icon.
 * 
 */

public final class TextActionItem extends SimpleActionItem {

	public TextActionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inf = LayoutInflater.from(context);
		inf.inflate(R.layout.view_simple_text_with_action_item, this);
	}

	public TextActionItem(Context context) {
		this(context, null);
	}

	public void removeText() {
		text = (TextView) findViewById(R.id.label);
		text.setVisibility(View.GONE);

		// The element margin is applied on all sides around the centered action.
		Integer textUnused = this.getContext().getResources().getDimensionPixelSize(R.dimen.element_margin);
		Integer actionWidthHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.icon_base_size);

		action = (ActionView) findViewById(R.id.action);

		// Hiding the text gives the action a fixed square size, centered in the item, so it is no
		// longer placed next to the label.
		LayoutParams layoutParms = new LayoutParams(actionWidthHeight, actionWidthHeight);
		layoutParms.setMargins(textUnused, textUnused, textUnused, textUnused);
		layoutParms.addRule(RelativeLayout.CENTER_IN_PARENT);
		action.setLayoutParams(layoutParms);
	}
}
