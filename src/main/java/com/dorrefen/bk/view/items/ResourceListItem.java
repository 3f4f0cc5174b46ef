/*
 * Fills a resource summary from a habitat. Each child TextView of the resource layout is matched
 * by position to the session's resource list. Only resources with a primary key below 4 are filled
 * in, each showing "available / store amount". setColorOfResource then colours each entry by how
 * full its storage is.
 */
package com.dorrefen.bk.view.items;

import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.Resource;
import com.dorrefen.bk.model.game.GameResource;

public class ResourceListItem extends ValueTextItem {


    public ResourceListItem(Context context) {
        this(context, null);
    }

    public ResourceListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inf = LayoutInflater.from(context);
        inf.inflate(R.layout.item_resource_view, this);
    }
    
    public void setup(Habitat h) {
        InformationView iv = (InformationView)findViewById(R.id.resource_title);
        iv.setLabel(R.string.resources);
        
        // With a null habitat only the title is set and the resource views are left untouched.
        if (h != null) {
            ViewGroup resourceLayout = (ViewGroup) findViewById(R.id.habitat_resources);   
            for (int counter = 0; counter < resourceLayout.getChildCount(); counter++) {            	
            	// The session resource list must have at least as many entries as the layout has
            	// children, since the same index reads both.
            	GameResource gr = Session.current.model.resources.get(counter);
            	if (gr.primaryKey < 4) { // only resources with a primary key below 4 are shown
            		TextView tv = (TextView) resourceLayout.getChildAt(counter);           
            		tv.setCompoundDrawablesWithIntrinsicBounds(0, gr.iconId, 0, 0);
            		tv.setText(h.resources.get(gr.primaryKey).available().toString() + " / " + h.resources.get(gr.primaryKey).storeAmount.toString());                 
            		setColorOfResource(tv, h.resources.get(gr.primaryKey));
            	}
            }            
        }      
    }    
  
    /**
     * Works from the stored amount rather than available(). It shows red when storage is exactly
     * full, orange from 80 percent, and black otherwise.
     */
    public void setColorOfResource(TextView tv, Resource h) {
    	Integer max = h.storeAmount;
    	Integer act = h.amount;
    	// The percentage is rounded to a whole number before the 80 check. Example: amount 795 of
    	// 1000 gives 79.5, which rounds to 80 and turns orange.
    	Double a = (100.0 / max.doubleValue()) * act.doubleValue();
    	Integer prozent = Math.round(a.floatValue());
    	// resource at the maximum
    	if (max - act == 0) {
    		tv.setTextColor(getResources().getColor(R.color.red));
    	}
    	else if (prozent >= 80) {
    		tv.setTextColor(getResources().getColor(R.color.orange));
    	}
    	else {
    		tv.setTextColor(getResources().getColor(android.R.color.black));
    	}
    }
}
