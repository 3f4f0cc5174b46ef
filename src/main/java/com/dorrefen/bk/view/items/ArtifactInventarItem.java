/*
 * Inventory row for one player artifact. setArtifact fills in the icon, name and completion date
 * and starts a countdown, or shows an empty slot for null. Tick callbacks write the remaining time
 * and the completion date into the bottom label, reading the completeDate stored beforehand. The
 * layout's right icon starts as an arrow, which setArtifact clears.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.Date;

public class ArtifactInventarItem extends StateTimerItem {
	private PlayerArtifact artifact;
	/**
	 * Completion date shown after the remaining time on each tick; setArtifact sets it before the
	 * countdown starts.
	 */
	private Date completeDate;
	
	public ArtifactInventarItem(Context context) {
		this(context, null);
	}
	
	public PlayerArtifact getArtifact(){
		return this.artifact;
	}
	
	public void setArtifact(BkActivity activity, PlayerArtifact artifact){
		if(artifact != null){
			this.setIcon(artifact.artifact.icon);
			// Resource 0 leaves the right icon empty, replacing the arrow set in the constructor.
			this.setRightIcon(0);
			this.setCompleteDate(artifact.getDate());
			this.setLabel(activity.context().getString(artifact.artifact.name),DateTimeUtils.getDateCompleteStringWithTime(activity.context(), artifact.getDate()));
			// this.artifact still holds the previous artifact here, so stopTimer runs only when
			// one was shown before; the field is updated at the end.
			if (this.artifact != null )
				this.stopTimer();
			this.startCounter(activity,artifact.getDate());
		}
		else{
			this.stopTimer();
			this.setRightIcon(0);
			this.removeBottomText();
			this.setLabel(activity.context().getString(R.string.emptyslot),"");
		}
		this.artifact = artifact;
	}
	
	
	public PlayerArtifact getPlayerArtifact() {
		return artifact;
	}

	public ArtifactInventarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_icon_text_bottomtext_icon, this);
		
		ImageView arrowIcon = (ImageView) findViewById(R.id.right_icon);
		arrowIcon.setImageResource(R.drawable.clickable_arrow);
	}
	
	public void removeArrow(){
		ImageView arrowIcon = (ImageView) findViewById(R.id.right_icon);
		arrowIcon.setVisibility(GONE);
	}
	
	@Override
	protected void refreshState() {
	}
	
	public void setRightIcon(int iconId) {
		ImageView imgView = (ImageView) findViewById(R.id.right_icon);
		imgView.setImageResource(iconId);
	}
	
	public void setCompleteDate(Date date) {
		this.completeDate = date;
	}
	
	@Override
	public void onTimerTick(long millisUntilFinished,String unformattedTime) {
		bottomlabel.setText(unformattedTime+" - "+DateTimeUtils.getDateCompleteString(context,completeDate));
	}
	
	@Override
	public void onTimerFinished(String unformattedTime) {
		bottomlabel.setText(unformattedTime);
	}
}
