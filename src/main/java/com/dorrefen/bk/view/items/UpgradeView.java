/*
 * An upgrade panel that inflates its own layout, shows a build icon on its action button, and
 * lists costs as captioned icons in a horizontal container. addCaptionView creates one
 * CaptionImageView per cost, sharing the row width equally through zero width and weight 1. It
 * also uses the icon resource id as the view id, so updateCaptionView can find the caption again
 * by that same id. The headline and action methods look their views up by id on every call.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.ActionView;
import com.dorrefen.bk.view.CaptionImageView;

public class UpgradeView extends RelativeLayout {
	
	public UpgradeView(Context context) {
		this(context, null);
	}

	public UpgradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_upgrade, this);
		
		ActionView action = (ActionView) this.findViewById(R.id.action);
		action.setImageResource(R.drawable.build);
	}
	
	public void setUpgradeHeadline(String text) {
		TextView value = (TextView) this.findViewById(R.id.upgrade_level);
		value.setText(text);
	}
	
	public void removeHeadline(){
		TextView value = (TextView) this.findViewById(R.id.upgrade_level);
		value.setVisibility(View.GONE);
	}
	
	public void addCaptionView(int resid, String value){
		LinearLayout costs = (LinearLayout) this.findViewById(R.id.caption_images);
		CaptionImageView captionView = new CaptionImageView(this.getContext());
		captionView.setLayoutParams(new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1.0f));
		captionView.setGravity(Gravity.CENTER_HORIZONTAL);
		captionView.setLabel(value);
		captionView.setIcon(resid);
		// Because the icon id doubles as the view id, two captions with the same icon share an id,
		// and updateCaptionView reaches only the first one found.
		captionView.setId(resid);
		costs.addView(captionView);
		
	}
	
	public void updateCaptionView(int resid, String value){
		LinearLayout costs = (LinearLayout) this.findViewById(R.id.caption_images);
		// This expects a caption added earlier through addCaptionView with the same resid.
		CaptionImageView captionView = (CaptionImageView) costs.findViewById(resid);
		captionView.setLabel(value);
		
	}
	
	

	public void removeAction(){
		ActionView action = (ActionView) this.findViewById(R.id.action);
		action.setVisibility(View.GONE);
	}
	
	public void disableAction() {
		ActionView action = (ActionView) this.findViewById(R.id.action);
		action.deactivate();
	}
	
	public void enableAction() {
		ActionView action = (ActionView) this.findViewById(R.id.action);
		action.activate();
	}
	
	public void setActionListener(OnClickListener clickListener) {
		ActionView action = (ActionView) this.findViewById(R.id.action);
		action.setOnClickListener(clickListener);
	}


}
