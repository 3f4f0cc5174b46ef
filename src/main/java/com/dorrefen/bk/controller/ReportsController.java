/*
 * Shows the session's reports in a list filtered by a category picked in a radio group, puts a
 * count on each category button, and lets the user open one report or delete every report in the
 * shown category. onCreateView makes this controller the radio group's listener, and onViewCreated
 * fills the category map and the list click handler; setup and updateCounters rely on that map, so
 * it must run first. onStart either fetches reports over the network or goes straight to setup.
 * setup checks the saved category, which calls onCheckedChanged, which saves the choice and calls
 * onFilter to build reportsSub and a new ReportAdapter. reportsSub is the shared state that
 * onReportSelect hands to the detail screen and that deleteReports sends to the server.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.modal.ReportsettingsController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.Reports;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;

import java.text.DateFormat;
import java.util.EnumSet;
import java.util.List;

public class ReportsController extends Controller implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Holds a position in categories, not a button id, and setup maps it back with keyAt.
	 */
	private static final String PREF_KEY = "reports-preselection";

	/**
	 * SparseArray keeps keys in ascending order, so index 0 is the category whose button id is
	 * smallest, not necessarily the first one put.
	 */
	private static final int PRESELECT_DEFAULT = 0;

	/**
	 * Maps each radio button id to the report types it shows. BATTLE_ROUND_FINISHED is in both the
	 * defense and attack sets, so one report can count under two buttons.
	 */
	private final SparseArray<EnumSet<Report.Type>> categories = new SparseArray<EnumSet<Report.Type>>();
	/**
	 * -1 means reports were never fetched by this controller, which makes needsUpdate true on the
	 * first start; updateReports sets it to 0.
	 */
	private int unread = -1;
	/**
	 * The list currently shown, rebuilt by onFilter; it stays null until a category has been
	 * checked.
	 */
	private Reports reportsSub;

	private final View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onDeleteReports();
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
		// Inflated with no parent; the caller attaches the returned view.
		View v = inflater.inflate(R.layout.controller_reports, null);

		RadioGroup gv = (RadioGroup) v.findViewById(R.id.switch_view);
		// Set here so that the check() calls in setup reach onCheckedChanged and fill the list.
		gv.setOnCheckedChangeListener(this);

		return v;
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		setTitle(R.string.report);
		setRightButton(android.R.drawable.ic_menu_delete, submitListener);
		setSecondaryRightButton(R.drawable.bar_setup, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getParentController().openController(ReportsettingsController.class, new Bundle());
			}
		});

		// Each put replaces the entry for the same button id, so running onViewCreated again does
		// not duplicate categories.
		categories.put(R.id.defense, EnumSet.of(Report.Type.ATTACK_WARNING,
				Report.Type.BATTLE_ROUND_FINISHED,
				Report.Type.LOST_FOREIGN_DEFENDER));
		categories.put(R.id.attack, EnumSet.of(Report.Type.BATTLE_ROUND_FINISHED,
				Report.Type.CONQUEST_FAILED,
				Report.Type.CONQUEST));
		categories.put(R.id.trade, EnumSet.of(Report.Type.TRANSIT_FINISHED,
				Report.Type.DELIVERED_DEFENSE,
				Report.Type.DELIVERED_RESOURCES));
		categories.put(R.id.research, EnumSet.of(Report.Type.KNOWLEDGE_RESEARCHED));
		categories.put(R.id.mission, EnumSet.of(Report.Type.MISSION_FINISHED));
		categories.put(R.id.spy, EnumSet.of(Report.Type.SPY_CAPTURED, Report.Type.SPY_FINISHED));

		ListView list = (ListView) getView().findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the row position set at the end of ReportAdapter.getView, so it is an
				// index into reportsSub.
				Integer tag = (Integer) view.getTag();
				onReportSelect(tag);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fetches when needed; otherwise it rebuilds the view from the reports already in the
		// session.
		if (needsUpdate()) {
			updateReports();
		} else {
			setup();
		}
	}

	private boolean needsUpdate() {
		// True before the first fetch or while the session reports a nonzero unread count.
		return unread == -1 || Session.current.unreadReportCount != 0;
	}

	private void updateReports() {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				// Both counters are cleared before getReports runs, so needsUpdate is false
				// afterwards even if the fetch throws, until the session count is raised again.
				Session.current.unreadReportCount = 0;
				unread = 0;
				Session.current.getReports();
			}

			@Override
			public void onPostExecute() {
				// The view may be gone by the time the task finishes; UI work is skipped then.
				if(getView() != null){
					setup();
				}
			}
		});
	}


	public void setup() {
		int pre = getPreferences().getInt(PREF_KEY, PRESELECT_DEFAULT);

		RadioGroup rg = (RadioGroup) findViewById(R.id.switch_view);

		// Clearing first sends -1 to onCheckedChanged, which ignores it, and lets the following
		// check fire a change even if the same button was already checked, so the list is rebuilt.
		rg.clearCheck();
		// If the saved index has no category set, it falls back to check(0).
		if (categories.valueAt(pre) != null) {
			rg.check(categories.keyAt(pre));
		} else {
			rg.check(0);
		}
		updateCounters();
	}

	/**
	 * For each category, counts the session's reports whose type is in its set and writes that
	 * number on the button. For example, two battle-round reports and one attack warning show 3 on
	 * defense and 2 on attack, unless conquest reports add to attack.
	 */
	private synchronized void updateCounters() {
		RadioGroup rg = (RadioGroup) findViewById(R.id.switch_view);
		int count;
		for (int i = 0; i < categories.size(); i++) {
			int key = categories.keyAt(i);
			count = Session.current.reports.filterByType(categories.get(key)).size();
			RadioButton b = (RadioButton) rg.findViewById(key);
			b.setText(String.format("%d", count));
		}
	}

	@Override
	public void refresh() {
		super.refresh();

		// Refetches only when needsUpdate holds and the controller is visible, starting the task
		// through runOnUiThread.
		if (needsUpdate() && isVisible()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateReports();
				}
			});
		}
	}

	/**
	 * index is a position in reportsSub; the list and position go to the detail screen under the
	 * keys "reports" and "currentIndex".
	 */
	public void onReportSelect(int index) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("reports", reportsSub);
		arguments.putInt("currentIndex", index);
		getParentController().openController(ReportDetailController.class, arguments);
	}

	public void deleteReports() {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				// Deletes every report in the current filtered list at once, with the ids encoded
				// by idsToUrlString.
				Session.current.deleteReports(reportsSub.idsToUrlString());
			}

			@Override
			public void onPostExecute() {
				// setup also calls updateCounters, and its check rebuilds reportsSub from the
				// session's reports.
				if (getView() != null) {
					updateCounters();
					setup();
				}
			}
		});
	}

	public void onDeleteReports() {
		// Asks for confirmation; only the OK button runs deleteReports, and both buttons dismiss
		// the dialog.
		new BkAlertDialog.Builder(getActivity())
			.setTitle(R.string.verify)
			.setMessage(R.string.delete_reports)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteReports();
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create()
			.show();
	}

	public void onFilter(int id) {
		// id must be a key in categories; onCheckedChanged only calls this with checked button
		// ids.
		EnumSet<Report.Type> types = categories.get(id);
		reportsSub = Session.current.reports.filterByType(types);
		ListView lv = (ListView) getView().findViewById(R.id.list);
		// A new adapter over the new filtered list replaces the old one on each filter change.
		ListAdapter adp = new ReportAdapter(getContext(), reportsSub);
		lv.setAdapter(adp);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// -1 is sent when the selection is cleared in setup
		if (checkedId != -1) {
			// Saves the position, not the id, so setup can map it back with keyAt on the next
			// start.
			int index = categories.indexOfKey(checkedId);
			getPreferences().edit().putInt(PREF_KEY, index).commit();
			onFilter(checkedId);
		}
	}

	/**
	 * Shows reports grouped by day: each row gets one of four layouts and backgrounds, depending
	 * on whether its neighbours fall on the same day, and the first row of each day also shows the
	 * date.
	 */
	public static class ReportAdapter extends BaseAdapter {
		private final Context context;
		private final List<Report> reports;

		/**
		 * Must equal the number of type constants below, since getViewTypeCount returns it and
		 * ListView recycles views per type.
		 */
		private static final int VIEW_TYPES = 4;

		private static final int TOP = 0;
		private static final int MID = 1;
		private static final int BOT = 2;
		private static final int SINGLE = 3;

		public ReportAdapter(Context context, List<Report> reports) {
			this.context = context;
			this.reports = reports;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView comes from a row of the same view type, so it already has the
			// right layout and background.
			View view = null;
			if (convertView == null) {
				switch (getItemViewType(position)) {
				case TOP:
					view = LayoutInflater.from(context).inflate(R.layout.view_report_header, parent, false);
					view.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_top);
					break;
				case MID:
					view = LayoutInflater.from(context).inflate(R.layout.view_report, parent, false);
					view.setBackgroundResource(R.drawable.ui_item_background_mid);
					break;
				case BOT:
					view = LayoutInflater.from(context).inflate(R.layout.view_report_bottom, parent, false);
					view.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_bot);
					break;
				case SINGLE:
					view = LayoutInflater.from(context).inflate(R.layout.view_report_single, parent, false);
					view.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_single);
					break;
				default:
					break;
				}
			} else {
				view = convertView;
			}

			Report r = reports.get(position);
			DateFormat dateFmt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
			// Only a day's first row (TOP or SINGLE) has a date field to fill.
			if (getItemViewType(position) == TOP || getItemViewType(position) == SINGLE) {
				TextView tv = (TextView) view.findViewById(R.id.date);
				tv.setText(dateFmt.format(r.getDate()));
			}

			ImageView iv = (ImageView) view.findViewById(R.id.icon);
			TextView tv = (TextView) view.findViewById(R.id.label);
			TextView sub = (TextView) view.findViewById(R.id.sub);
			switch (r.getType()) {
			case ATTACK_WARNING:
				iv.setImageResource(R.drawable.attack_warning);
				tv.setText(context.getString(R.string.attack_from, r.getContent().sourceHabitat.getDisplayName(context)));
				sub.setText(dateFmt.format(r.getDate()) + " " + r.getHabitat().getName());
				sub.setTextColor(context.getResources().getColor(R.color.text_grey));
				break;
			case MISSION_FINISHED:
				// Looks up the mission in the game model by the id stored in the report to get its
				// icon and name.
				Mission mi = Session.current.model.missions.findById(r.getContent().missionId);
				iv.setImageResource(mi.getIconId(context));
				tv.setText(mi.getName(context));
				sub.setText(dateFmt.format(r.getDate()) + " - " + r.getHabitat().getName());
				// A positive artifact value turns the subtitle dark green.
				if (r.getContent().artifact > 0) {
					sub.setTextColor(context.getResources().getColor(R.color.darkgreen));
				} else {
					sub.setTextColor(context.getResources().getColor(R.color.text_grey));
				}
				break;
			case KNOWLEDGE_RESEARCHED:
				Knowledge ki = Session.current.model.knowledges.findById(r.getContent().knowledgeId);
				iv.setImageResource(ki.getIconId(context));
				tv.setText(ki.getName(context));
				sub.setText(dateFmt.format(r.getDate()) + " - " + r.getHabitat().getName());
				sub.setTextColor(context.getResources().getColor(R.color.text_grey));
				break;
			case TRANSIT_FINISHED:
				iv.setImageResource(getTransitIcon(r.getContent().transitType.id));
				// Uses the source habitat when it exists with a positive id; otherwise it names
				// the destination.
				if (r.getContent().sourceHabitat != null &&
						r.getContent().sourceHabitat.id > 0) {
					tv.setText(r.getContent().sourceHabitat.getDisplayName(context));
				} else {
					tv.setText(r.getContent().destinationHabitat.getDisplayName(context));
				}
				sub.setText(dateFmt.format(r.getDate()) + " - " + r.getHabitat().getName());
				sub.setTextColor(context.getResources().getColor(R.color.text_grey));
				break;
			case SPY_FINISHED:
				if (r.getContent().successful) {
					iv.setImageResource(R.drawable.transit_spy_return);
				} else {
					iv.setImageResource(R.drawable.spy_captured);
				}
				tv.setText(r.getContent().destinationHabitat.getDisplayName(context));
				sub.setText(dateFmt.format(r.getDate()) + " - " + r.getHabitat().getName());
				sub.setTextColor(context.getResources().getColor(R.color.text_grey));
				break;
			case BATTLE_ROUND_FINISHED:
				tv.setText(r.getContent().destinationHabitat.getDisplayName(context));
				sub.setText(dateFmt.format(r.getDate()) + " - " + r.getHabitat().getName());
				// With battleType 2, the subtitle is dark green when there are no losses, red when
				// there are losses and no units, and orange otherwise; battleType 1 and all other
				// values only change the icon.
				if (r.getContent().battleType == 2) {
					iv.setImageResource(R.drawable.transit_attack);
					if (r.getContent().losses==null||r.getContent().losses.size()==0) {
						sub.setTextColor(context.getResources().getColor(R.color.darkgreen));
					}else if(r.getContent().units==null||r.getContent().units.size()==0){
						sub.setTextColor(context.getResources().getColor(R.color.red));
					}else{
						sub.setTextColor(context.getResources().getColor(R.color.orange));
					}
				} else if (r.getContent().battleType == 1) {
					iv.setImageResource(R.drawable.support_report);
					sub.setTextColor(context.getResources().getColor(R.color.text_grey));
				} else {
					iv.setImageResource(R.drawable.defense_report);
					sub.setTextColor(context.getResources().getColor(R.color.text_grey));
				}
				break;
			case LOST_FOREIGN_DEFENDER:
				iv.setImageResource(R.drawable.support_report);
				tv.setText(r.getContent().destinationHabitat.getDisplayName(context));
				sub.setText(dateFmt.format(r.getDate()) + " - " + r.getHabitat().getName());
				sub.setTextColor(context.getResources().getColor(R.color.text_grey));
				break;
			case CONQUEST_FAILED:
				iv.setImageResource(R.drawable.transit_attack);
				tv.setText(context.getString(R.string.failed_to_conquer,
						r.getContent().destinationHabitat.getDisplayName(context)));
				sub.setText(dateFmt.format(r.getDate()) + " - " + r.getHabitat().getName());
				sub.setTextColor(context.getResources().getColor(R.color.text_grey));
				break;
			case CONQUEST:
				iv.setImageResource(R.drawable.transit_attack);
				tv.setText(context.getString(R.string.conquered,
						r.getContent().destinationHabitat.getDisplayName(context)));
				sub.setText(dateFmt.format(r.getDate()) + " - " + r.getHabitat().getName());
				sub.setTextColor(context.getResources().getColor(R.color.text_grey));
				break;
			case SPY_CAPTURED:
				iv.setImageResource(R.drawable.spy_captured);
				// Prefers the destination habitat when it exists with a positive id, else the
				// source. This branch does not set a subtitle colour.
				if (r.getContent().destinationHabitat != null &&
						r.getContent().destinationHabitat.id > 0) {
					tv.setText(r.getContent().destinationHabitat.getDisplayName(context));
				} else {
					tv.setText(r.getContent().sourceHabitat.getDisplayName(context));
				}
				sub.setText(dateFmt.format(r.getDate()) + " - " + r.getHabitat().getName());
				break;
			case DELIVERED_RESOURCES:
				iv.setImageResource(R.drawable.transit_transport);
				tv.setText(r.getContent().destinationHabitat.getDisplayName(context));
				sub.setText(dateFmt.format(r.getDate()) + " - " + r.getHabitat().getName());
				sub.setTextColor(context.getResources().getColor(R.color.text_grey));
				break;
			case DELIVERED_DEFENSE:
				iv.setImageResource(R.drawable.transit_defense);
				tv.setText(r.getContent().destinationHabitat.getDisplayName(context));
				sub.setText(dateFmt.format(r.getDate()) + " - " + r.getHabitat().getName());
				sub.setTextColor(context.getResources().getColor(R.color.text_grey));
				break;
			default:
				break;
			}
			// Read back by the list's click handler as the report index.
			view.setTag(position);
			return view;
		}

		@Override
		public int getCount() {
			return reports.size();
		}

		@Override
		public Object getItem(int position) {
			return reports.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the report's own id as the row id.
			return reports.get(position).getId();
		}

		/**
		 * Compares day-of-month via Date.getDate with both neighbours. For days [5,5,5,6],
		 * positions 0..3 give TOP, MID, BOT, SINGLE.
		 */
		@Override
		public int getItemViewType(int position) {
			Report r = reports.get(position);
			boolean t;
			boolean b;
			// check if the day has changed and determine the position
			// then
			t = position == 0 || reports.get(position - 1).getDate().getDate() != r.getDate().getDate();
			b = position == reports.size() - 1 ||
					reports.get(position + 1).getDate().getDate() != r.getDate().getDate();

			if (t && b) {
				return SINGLE;
			} else if (t) {
				return TOP;
			} else if (b) {
				return BOT;
			} else {
				return MID;
			}
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPES;

		}

		/**
		 * Maps transit type ids 0 to 5 to icons; any other id gets the same icon as 5.
		 */
		public int getTransitIcon(int transitType) {
			int icon;
			switch (transitType) {
			case 0:
				icon = R.drawable.transit_defense;
				break;
			case 1:
				icon = R.drawable.transit_defense_return;
				break;
			case 2:
				icon = R.drawable.transit_attack;
				break;
			case 3:
				icon = R.drawable.transit_attack_return;
				break;
			case 4:
				icon = R.drawable.transit_transport;
				break;
			case 5:
				icon = R.drawable.transit_transport_return;
				break;
			default:
				icon = R.drawable.transit_transport_return;
			}
			return icon;

		}
	}
}
