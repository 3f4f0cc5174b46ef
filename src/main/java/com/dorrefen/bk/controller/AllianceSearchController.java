/*
 * Searches alliances by a text query, lists the hits as one block of rows, and opens an alliance
 * profile on tap. requestData first empties the list and rebinds the adapter. For queries under
 * three characters it then shows an info dialog. Otherwise it runs a network search, and on the UI
 * thread the result replaces the alliances field before a fresh adapter is set. Each row carries
 * the alliance id in its tag, and onItemClick passes that id to onShowProfile.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.modal.AllianceProfileController;
import com.dorrefen.bk.controller.modal.SearchController;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.Alliances;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;

public class AllianceSearchController extends SearchController {
	
	/**
	 * The adapter reads this field directly, and requestData replaces it with each search result.
	 */
	private Alliances alliances = new Alliances();
	

	@Override
	public void onCreate() {
		super.onCreate();
		this.setTitle(R.string.search_alliance);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View v = super.onCreateView(inflater, container);
		return v;
	}
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		this.setHint(R.string.search_alliance);
		this.setAdapter(new ViewableArrayAdapter(this.getContext(), R.layout.view_search_item, this.alliances));
	}

	@Override
	protected void requestData(String query) {
		// Clearing and rebinding first keeps old hits from showing while a short query is rejected
		// or a new search runs.
		this.alliances.clear();
		this.setAdapter(new ViewableArrayAdapter(this.getContext(), R.layout.view_search_item, this.alliances));
		// queries shorter than three characters are not sent
		if (query.length() < 3) {

			this.runOnUiThread(new Runnable() {
				public void run() {
					showInfoDialog();
				}
			});

		} else {

			AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
				public void doNetwork() throws NetworkException, NetworkError {
					// This runs inside the network task, while the field and the adapter are only
					// changed inside the Runnable posted to the UI thread.
					final Alliances result = Session.current.searchForAlliance(query);

					runOnUiThread(new Runnable() {
						public void run() {
							alliances = result;
							setAdapter(new ViewableArrayAdapter(getContext(), R.layout.view_search_item, alliances)); 
							setUpList();
						}

					});
				}
			});
		}
	}

	@Override
	protected void onItemClick(View v) {
		// getView set the tag to the alliance id, so the cast back to Integer matches.
		onShowProfile((Integer) v.getTag());
	}

	public void onShowProfile(int id) {
		Bundle args = new Bundle();
		// This is the same "allianceId" key that BriroRiaDetailController uses when it opens
		// AllianceProfileController.
		args.putInt("allianceId", id);
		this.getParentController().openController(AllianceProfileController.class, args);
	}
	

    /**
     * getView, getCount, getItem and getItemId read the outer alliances field rather than the list
     * passed to the superclass, so the adapter follows whatever list that field currently holds.
     */
    private class ViewableArrayAdapter extends ArrayAdapter<Alliance> { 
 	    
 		private final static int VIEW_TYPES = 4;
 		private final static int TOP = 0, MID = 1, BOT = 2, SINGLE = 3;
 		
    	private final Context context;
    	private final int layoutResId;
    	
    	public ViewableArrayAdapter (Context context, int textViewResourceId, Alliances objects) {    		
    		super(context, textViewResourceId, objects);
    		
    		this.context = context;
    		this.layoutResId = textViewResourceId;
    	}  
  		    
 	    @Override   
 	    public View getView(int position, View convertView, ViewGroup parent) {  
 	    	
	    	View v = convertView;
	    	
	    	// Backgrounds are set only on a fresh inflate; with four view types ListView reuses a
	    	// row only for the same type, so a recycled view already has the right background.
	    	if (v == null) {
	    		switch(this.getItemViewType(position)) {
		    		case TOP:
	 	    			v = LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
		    			v.setBackgroundResource(R.drawable.ui_item_background_top);
		    			break;
		    			
		    		case MID:
	    				v = LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
		    			v.setBackgroundResource(R.drawable.ui_item_background_mid);
		    			break;
		    			
		    		case BOT:
	    				v = LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
		    			v.setBackgroundResource(R.drawable.ui_item_background_bot);
		    			break;
		    			
		    		case SINGLE:
	    				v = LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
		    			v.setBackgroundResource(R.drawable.ui_item_background_single);
		    			break;
	    		}
	    	}
	    	
	    	
 			Alliance alliance = (Alliance) alliances.get(position);
   			
 			TextView label = (TextView) v.findViewById(R.id.search_item_text);
 			TextView primary = (TextView) v.findViewById(R.id.search_item_sub);
 
  			label.setText(alliance.getRank() + ". " + alliance.getName() );
  			// The second line is the point total followed by the R.string.points text.
  			primary.setText(alliance.getPoints() + " " + getString(R.string.points));
 			
			v.setTag(alliance.getId());

 	        return v;   
 	    }

     	@Override
     	public int getCount() {
     		return alliances.size();
     	} 
     	
     	@Override
     	public Alliance getItem(int position) {
     		return alliances.get(position);
     	} 

     	@Override
     	public long getItemId(int position) {
     		return alliances.get(position).getId();
     	}
     	
 	    @Override
 	    public int getViewTypeCount() {  
 	        return VIEW_TYPES;  
    	}

    	    
 	    @Override
 	    public int getItemViewType(int position) { 
 	        // Position alone decides the shape, so all hits form a single block: one hit gives
 	        // SINGLE, and three hits give TOP, MID, BOT.
 	        boolean top = (position == 0) ? true : false; 
 			boolean bot = (position == alliances.size()-1) ? true : false; 

 			if (top && bot) {
 				return SINGLE;
 			} else if (top) {
 				return TOP;
 			} else if (bot){
 				return BOT;
 			} else {
 				return MID;
 			}
 	    } 
    }
   
 
}
