/*
 * Lists the unit types that `filterConquestUnits` returns for the current session, and opens a
 * follow-up controller with the tapped unit's key. `onCreate` reads the `"exchange"` flag from the
 * arguments, and reads `"resourceKey"` only when that flag is set. `onCreateView` builds the list
 * and its adapter, `onViewCreated` attaches the click handler, and `refresh` builds a fresh
 * adapter on the UI thread. The adapter stores each row's unit `primaryKey` as the row view's tag,
 * and the click handler reads it back from there.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.Units;

public class SelectUnitsController extends Controller {

	private ListView list;
	
	private boolean forExchangingResources;
	
	private Integer resourceKey = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Bundle args = getArguments();
		// A missing `"exchange"` key reads as false, so the tap leads to the recruit controller.
		forExchangingResources = args.getBoolean("exchange");
		if (forExchangingResources) {
			// `resourceKey` keeps its default of 0 unless this controller was opened for an
			// exchange; it is only forwarded on the exchange path.
			resourceKey = args.getInt("resourceKey");
		}
		setTitle(R.string.select_unit_type);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.controller_select_units, null);
		this.list = (ListView) view.findViewById(R.id.list);
		// The same unit filter is applied again in `refresh`, so both lists show the same set of
		// units.
		ListAdapter adapter = new UnitsAdapter(getContext(), Session.current.model.units.filterConquestUnits(Session.current.defaultvalues));		 
		list.setAdapter(adapter);
		return view;
	}
	
	public void onViewCreated() {
		super.onViewCreated();
		list = (ListView) getView().findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle args = new Bundle();
				// The tag is the unit `primaryKey` that the adapter's `getView` put on the row, so
				// the key is read from the view rather than looked up by position.
				args.putInt("currentUnit", (Integer) view.getTag());
				if (!forExchangingResources) {
					// Not exchanging: only the unit key is passed on, to the recruit controller.
					getParentController().openController(IxroTraRecruitController.class, args);
				} else {
					args.putInt("resourceKey", resourceKey);
					getParentController().openController(IxroTraExchangeController.class, args);
				}
			}
		});
	}
	
	public void refresh() {
		super.refresh();
		runOnUiThread(new Runnable() { 
			
			public void run() { 
				// The view is looked up again here rather than taken from the `list` field; the
				// new adapter replaces the old one, and the click listener set on the same
				// `ListView` stays in place.
				ListView list = (ListView) getView().findViewById(R.id.list);
				ListAdapter adapter = new UnitsAdapter(getContext(), Session.current.model.units.filterConquestUnits(Session.current.defaultvalues));		 
				list.setAdapter(adapter);
			}
		});		
	}
	
	/**
	 * Shows each `Unit` as a row with an icon, a name and an arrow; rows at the ends get their own
	 * backgrounds.
	 */
	public static class UnitsAdapter extends BaseAdapter {

		private final Context context;
	
	    private final Units allUnits;
	    
	    private static final int VIEW_TYPES = 4;
	    private static final int TOP = 0;
	    private static final int MID = 1;
	    private static final int BOT = 2;
	    private static final int SINGLE = 3;	
	    
	    public UnitsAdapter(Context context, Units units) {
	    	this.context = context;
	    	allUnits = units;
	    }
	    
		/**
		 * The background is chosen only when a row is inflated. A recycled view passed in always
		 * has the same view type for its position, so it already carries the right background. The
		 * icon, label and tag are rebound on every call.
		 */
		public View getView (int position, View view, ViewGroup parent) {
			if (view == null) {
				switch (getItemViewType(position)) {
				case TOP:
					view = LayoutInflater.from(this.context).inflate(R.layout.view_icon_text_arrow_listitem, parent, false);
					view.setBackgroundResource(R.drawable.ui_item_background_top);         
					break;
				case BOT:  
					view = LayoutInflater.from(this.context).inflate(R.layout.view_icon_text_arrow_listitem, parent, false);
					view.setBackgroundResource(R.drawable.ui_item_background_bot);                  	
					break;
				case SINGLE:
					view = LayoutInflater.from(this.context).inflate(R.layout.view_icon_text_arrow_listitem, parent, false);
					view.setBackgroundResource(R.drawable.ui_item_background_single);                  	
					break;
				case MID:
					view = LayoutInflater.from(this.context).inflate(R.layout.view_icon_text_arrow_listitem, parent, false);
					view.setBackgroundResource(R.drawable.ui_item_background_mid);                   	
					break;
				}
			}
			
			
			Unit unit = allUnits.get(position);
			
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			TextView primary = (TextView) view.findViewById(R.id.label);
			
			icon.setImageResource(unit.iconId);		
			primary.setText(context.getString(unit.nameId));
			
			view.setTag(unit.primaryKey);
			return view;
		}

		@Override
		public int getCount() {
			return allUnits.size();
		}

		@Override
		public Object getItem(int position) {
			return allUnits.get(position);
		}

		@Override
		public long getItemId(int position) {
			return allUnits.get(position).primaryKey;
		}
	    
		@Override
	    public int getItemViewType(int position) {
	        boolean isFirst = position == 0;
	        boolean isLast  = position == allUnits.size() - 1;
	        if (isFirst && isLast) {
	        	return SINGLE;
	        }
	        if (isFirst) {
	            return TOP;
	        } else {
	            return isLast ? BOT : MID;
	        }
	    }

		@Override
		public int getViewTypeCount() {
			// `ListView` recycles views by type, so this count must cover every value
			// `getItemViewType` returns, which are 0 through 3.
			return VIEW_TYPES;
		}
	}


	
}
