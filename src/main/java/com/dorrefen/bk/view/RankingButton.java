/*
 * A vertical LinearLayout that inflates the ranking button layout into itself and lets callers
 * swap the image of its arrow icon by drawable resource id.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;

public class RankingButton extends LinearLayout {


    public RankingButton(Context context) {
        this(context, null);
    }

    public RankingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_ranking_button, this);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setArrowIcon(int iconId) {
        // The arrow view comes from the inflated layout, so it is found on every call.
        ImageView arrow = (ImageView) findViewById(R.id.ranking_arrow_icon);
        arrow.setImageResource(iconId);
    }

    
}
