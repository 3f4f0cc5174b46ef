/*
 * Row that shows the alliance member count, tinting the value once it nears or reaches the
 * session's alliance player limit.
 */
package com.dorrefen.bk.view.items;

import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

public class AllianceMemberItem extends ClickableAllianceValueMenuItem {
	  
	public AllianceMemberItem(Context context) {
		super(context);
	}

	public AllianceMemberItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		TextView label = (TextView) findViewById(R.id.label);
		label.setText(R.string.members);
		
		// counter
		TextView value = (TextView) findViewById(R.id.value);
        value.setText(String.valueOf(count));
        
        // A limit of 0 turns tinting off. With a limit of 50, a count of 50 turns red, 40 turns
        // orange (40 >= 40.0), and 39 keeps its color.
        int limit = Session.current.defaultvalues.alliancePlayerLimit;
        if (limit != 0 && count >= limit) {
        	value.setTextColor(getResources().getColor(R.color.red));
        } else if (limit != 0 && count >= (limit*0.8)) {
        	value.setTextColor(getResources().getColor(R.color.orange));
        }
    }	
}
