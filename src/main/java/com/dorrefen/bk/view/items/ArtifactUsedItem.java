/*
 * Row for an artifact in use. setPlayerArtifact shows its icon, name, completion date and percent
 * text and starts a countdown, or for null stops the timer and shows an empty slot. Tick callbacks
 * write the remaining time plus the completion date to the bottom label, and the final callback
 * writes the time alone.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.Date;

public class ArtifactUsedItem extends StateTimerItem {
    private PlayerArtifact artifact;
    private Date completeDate;

    public ArtifactUsedItem(Context context) {
        this(context, null);
    }
    
    public ArtifactUsedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_icon_text_bottomtext_text, this);
    }
    
    public void setPlayerArtifact(BkActivity activity,PlayerArtifact artifact){       
        // Stored before the null check, so null also clears the artifact returned by
        // getPlayerArtifact.
        this.artifact = artifact;
        if(artifact != null){
            this.setIcon(artifact.artifact.icon);
            // Set before startCounter because onTimerTick formats completeDate.
            this.setCompleteDate(artifact.getDate());
            this.setLabel(activity.context().getString(artifact.artifact.name),DateTimeUtils.getDateCompleteStringWithTime(activity.context(), artifact.getDate()));
            this.startCounter(activity,artifact.getDate());
            // The right text is set only for a non-null artifact; the empty-slot branch leaves
            // whatever text was there.
            this.setRightText(artifact.artifact.getPercentAsAstring());
        } else {
            this.stopTimer();
            this.removeBottomText();
            this.setLabel(activity.context().getString(R.string.emptyslot),"");
        }
    }
    
    public void setRightText(String text) {
        TextView txtRight = (TextView)findViewById(R.id.right_text);
        txtRight.setText(text);
    }
    
    public PlayerArtifact getPlayerArtifact() {
        return artifact;
    }

    public void removeArrow(){
        ImageView arrowIcon = (ImageView) findViewById(R.id.right_icon);
        arrowIcon.setVisibility(GONE);
    }
        
    @Override
    protected void refreshState() {
        
    }
    
    public void setCompleteDate(Date date) {
        this.completeDate = date;
    }
    
    @Override
    public void onTimerTick(long millisUntilFinished,String unformattedTime) {
        // For time text T the label reads T, then " - ", then the formatted completion date.
        bottomlabel.setText(unformattedTime+" - "+DateTimeUtils.getDateCompleteString(context,completeDate));
    }
    
    @Override
    public void onTimerFinished(String unformattedTime) {
        bottomlabel.setText(unformattedTime);
    }
}
