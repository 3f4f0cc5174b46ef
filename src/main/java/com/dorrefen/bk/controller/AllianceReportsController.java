/*
 * Shows the alliance's reports as a list grouped by day, and opens a detail screen for the tapped
 * report. On create, a network task fetches the reports into Session.current and sorts them by
 * date. It then binds a ReportAdapter to the layout's list on the UI thread. The adapter gives
 * each row one of four shapes (first, middle, last or only row of a day's block) and stores the
 * BriroRia in the row's tag. The click listener reads that report back, and onShowDetails passes
 * it on as a serializable argument.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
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
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.alliance.BriroRia;
import com.dorrefen.bk.model.AllianceReports;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;

public class AllianceReportsController extends Controller {	

	@Override
	public void onCreate() {
		super.onCreate();
		this.setTitle(R.string.report);				
		
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask(){
			public void doNetwork() throws NetworkException, NetworkError {
				// The return value is not used; onPostExecute reads the fetched reports from
				// Session.current.allianceReports instead.
				Session.current.getAllianceReports();
			}
			public void onPostExecute() {			
				// Sorting must happen before the adapter is built, because getItemViewType
				// compares each report with its neighbours and needs reports of one day to sit
				// next to each other.
				Session.current.allianceReports.sortByDate();
				
				runOnUiThread(new Runnable(){
					public void run() {
						// getView() is the layout inflated in onCreateView, so the list can only
						// be found once that view exists.
						ListView list = (ListView)(getView().findViewById(R.id.list));		
						
						// Setup the callback
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
								// The row's tag holds its BriroRia, set in getView, so the
								// click reads the report straight from the view.
								BriroRia briroRia = (BriroRia) v.getTag();
								onShowDetails(briroRia);
							}				
						});
						
						ListAdapter adapter = new ReportAdapter(getContext(), Session.current.allianceReports);
						list.setAdapter(adapter);
						
						setScrollPos(list);
					}
				});
			}			
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.controller_alliance_reports, null);
		return v;
	}
	
	@Override
	public void refresh() {
		super.refresh();
	}
	
	public void onShowDetails(BriroRia briroRia) {
		Bundle args = new Bundle();
		// The key "briroRia" must match the one BriroRiaDetailController reads in its
		// onCreateView.
		args.putSerializable("briroRia",briroRia);
		this.getParentController().openController(BriroRiaDetailController.class, args);	
	}
	
	
	public static class ReportAdapter extends BaseAdapter { 
		
		/**
		 * Four view types make ListView keep a separate recycle pool per row shape, so a
		 * convertView handed to getView always has the shape of the current row.
		 */
		private final static int VIEW_TYPES = 4;
		private final static int TOP = 0, MID = 1, BOT = 2, SINGLE = 3;
		
		private final Context context;
		private final AllianceReports reports;
	
		public ReportAdapter (Context context, AllianceReports reports) {
			this.context = context;
			this.reports = reports;
		}  
	    
	    @Override   
	    public long getItemId(int position) {
	    	return this.reports.get(position).id;
	    }  
	    
	    @Override   
	    public int getCount() {
	    	return this.reports.size(); 
	    }  
	    
	    @Override   
	    public Object getItem(int position) {
	    	return this.reports.get(position); 
	    }  
	    
	    @Override   
	    public View getView(int position, View convertView, ViewGroup parent) {  
	    	View v = convertView;
	    	
	    	// Backgrounds are set only on a fresh inflate; a recycled view comes from the pool of
	    	// the same type and already has the right one.
	    	if (v == null) {
	    		switch(this.getItemViewType(position)) {
		    		case TOP:
		    			v = LayoutInflater.from(this.context).inflate(R.layout.view_report_header, parent, false);
		    			// Header layouts put the background on their R.id.report child rather than
		    			// on the root view.
		    			v.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_top);
		    			break;
		    			
		    		case MID:
		    			v = LayoutInflater.from(this.context).inflate(R.layout.view_report, parent, false);
		    			v.setBackgroundResource(R.drawable.ui_item_background_mid);
		    			break;
		    			
		    		case BOT:
		    			v = LayoutInflater.from(this.context).inflate(R.layout.view_report, parent, false);
		    			v.setBackgroundResource(R.drawable.ui_item_background_bot);
		    			break;
		    			
		    		case SINGLE:
		    			v = LayoutInflater.from(this.context).inflate(R.layout.view_report_header, parent, false);
		    			v.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_single);
		    			break;
	    		}
	    	}
	    	
			BriroRia report = (BriroRia) this.reports.get(position);

			
			// the first row of each day shows the date header
			if (this.getItemViewType(position) == TOP || this.getItemViewType(position)  == SINGLE) {
				TextView textView = (TextView) v.findViewById(R.id.date);
	 			textView.setText(DateFormat.getDateFormat(this.context).format(report.date));
			}
			
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			TextView primary = (TextView) v.findViewById(R.id.label);	
			TextView secondary = (TextView) v.findViewById(R.id.sub);
			// The icon is hidden on every row, recycled ones included.
			icon.setVisibility(View.GONE);

			
			int reportTitleId = report.type.getTitleResId();
			primary.setText(this.context.getString(reportTitleId));
			// The second line is the report time, then " - ", then the sending player's nick.
			secondary.setText(DateFormat.getTimeFormat(this.context).format(report.date) + " - " + report.sendingPlayer.nick);

			// The tag is set on every call, so a recycled view always carries the report of its
			// current position for the click listener.
			v.setTag(report);
			
	        return v;  
	    }  
  
	    
	    @Override
	    public int getViewTypeCount() {  
	        return VIEW_TYPES;  
	    }  
	    
	    @Override
	    public int getItemViewType(int position) {  
	        
	        // Grouping compares Date.getDate(), the day of the month. Example with days 3, 3, 4:
	        // position 0 is top but not bottom, giving TOP; position 1 is bottom, giving BOT;
	        // position 2 is both, giving SINGLE.
	        BriroRia report = (BriroRia) this.reports.get(position);
	        
	        // reports of the same day are grouped into one block
	        boolean top = (position == 0 || this.reports.get(position-1).date.getDate() != report.date.getDate()) ? true : false; 
			boolean bot = (position == this.reports.size()-1 || this.reports.get(position+1).date.getDate() != report.date.getDate()) ? true : false; 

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
