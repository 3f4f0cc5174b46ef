/*
 * Lists the player's habitats, each row showing its name, points, resources, stationed units and
 * how many of its stored missions could start now. Tapping a row with at least one startable
 * mission toggles that habitat's selection and updates a running total shown on identical header
 * and footer buttons. onCreate loads each habitat's stored mission list and the previously
 * selected habitat ids from AccountManager, keyed by world id and player id. Pressing either
 * button saves the selection and sends the startable missions of every selected habitat in one
 * network task. Selection state lives in static fields that the nested adapter also reads, so
 * onCreate must fill them before any row is drawn.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.HabitatUnit;
import com.dorrefen.bk.model.Resource;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.Missions;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.items.InformationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IxroTraMissionsController extends Controller implements AdapterView.OnItemClickListener {

	// ################ Instance variables
	private static ArrayList<Integer> selectedHabitatIds;
	/**
	 * Habitat id to its stored mission list, filled only by loadPrefs; a habitat with nothing
	 * stored gets no key, and the adapter then shows zero startable missions.
	 */
	private static Map<Integer, Missions> selectedHabitatMissions;
	private HabitatEntryAdapter adapter;
	private ListView list;
	private InformationView topButton;
	private InformationView bottomButton;
	private List<Habitat> habitats;
	/**
	 * Sum of startable-mission counts over the selected habitats, shown on both buttons.
	 */
	private Integer sum;
	private View.OnClickListener actionClickListener;

	// ################ Controller event handling
	@Override
	public void onCreate() {
		super.onCreate();
		setTitle(R.string.mission_factory);
		sum = 0;
		// Both static collections are replaced before loadPrefs fills them, so a new screen does
		// not carry over entries from an earlier one; checkForAvailableResources then prunes the
		// restored selection and sets sum.
		IxroTraMissionsController.selectedHabitatMissions = new HashMap<Integer, Missions>();
		IxroTraMissionsController.selectedHabitatIds = new ArrayList<Integer>();
		this.habitats = Session.current.habitats.asList(getContext());
		this.loadPrefs();
		this.checkForAvailableResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		actionClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing selected, a button press does nothing.
				if (IxroTraMissionsController.selectedHabitatIds.size() > 0) {
					String worldKey = Worlds.current.selected.id.toString();
					String playerKey = String.valueOf(Session.current.player.id);
					// Key has the form "<worldId>_<playerId>", the same key loadPrefs uses to read
					// the selection back.
					worldKey = worldKey + "_" + playerKey;
					// The selection is saved before the missions are sent, so it is restored the
					// next time the screen opens.
					new AccountManager(getContext()).saveHabitatsForMissionExecuting(worldKey,
							com.dorrefen.bk.util.StringUtils.urlArray(IxroTraMissionsController.selectedHabitatIds));
					IxroTraMissionsController.this.executeMissionsOnEveryHabitat();

				}
			}
		};

		View view = inflater.inflate(R.layout.controller_multi_habitat_action, null);

		habitats = Session.current.habitats.asList(getContext());
		list = (ListView) view.findViewById(R.id.list);

		topButton = new InformationView(getContext());
		topButton.setBackgroundResource(R.drawable.ui_item_background_single);
		topButton.setIcon(R.drawable.mission);
		topButton.setLabel(this.getString(R.string.mission_factory), String.valueOf(sum));
		topButton.setOnClickListener(actionClickListener);
		// The header and footer make list positions differ from adapter positions, which is why
		// onItemClick finds the habitat through the row's tag instead.
		list.addHeaderView(topButton);

		bottomButton = new InformationView(getContext());
		bottomButton.setBackgroundResource(R.drawable.ui_item_background_single);
		bottomButton.setIcon(R.drawable.mission);
		bottomButton.setLabel(this.getString(R.string.mission_factory), String.valueOf(sum));
		bottomButton.setOnClickListener(actionClickListener);
		list.addFooterView(bottomButton);

		this.adapter = new HabitatEntryAdapter(getContext(), R.layout.view_multi_habitat_mission_selection, habitats, HabitatUtils.globalSilver());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void refresh() {
		super.refresh();
		// On the UI thread, sum is recomputed first so both buttons show the pruned total, then a
		// fresh adapter is built from the current habitat list.
		this.runOnUiThread(new Runnable() {
			public void run() {
				checkForAvailableResources();
				bottomButton.setValueText(String.valueOf(sum));
				topButton.setValueText(String.valueOf(sum));
				list = (ListView) getView().findViewById(R.id.list);
				habitats = Session.current.habitats.asList(getContext());
				adapter = new HabitatEntryAdapter(getContext(), R.layout.view_multi_habitat_mission_selection, habitats, HabitatUtils.globalSilver());
				list.setAdapter(adapter);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getView sets the tag to the habitat id.
		Habitat habitat = Session.current.habitats.get((Integer) view.getTag());
		if (IxroTraMissionsController.selectedHabitatMissions.containsKey(habitat.id)) {
			// Counts the stored missions that HabitatUtils says could start now; for example,
			// three stored missions of which two can start give 2, so selecting adds 2 to sum and
			// deselecting subtracts 2.
			Integer availableMissions = 0;
			for (Mission m : IxroTraMissionsController.selectedHabitatMissions.get(habitat.id)) {
				if (HabitatUtils.couldStartMission(habitat, m, IxroTraMissionsController.selectedHabitatMissions.get(habitat.id))) {
					availableMissions++;
				}
			}
			// A habitat with no startable mission cannot be toggled.
			if (availableMissions > 0) {
				ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
				if (IxroTraMissionsController.selectedHabitatIds.contains(habitat.id)) {
					IxroTraMissionsController.selectedHabitatIds.remove(habitat.id);
					sum = sum - availableMissions;
					arrow.setVisibility(View.GONE);
				} else {
					IxroTraMissionsController.selectedHabitatIds.add(habitat.id);
					sum = sum + availableMissions;
					arrow.setVisibility(View.VISIBLE);
				}

				bottomButton.setValueText(String.valueOf(sum));
				topButton.setValueText(String.valueOf(sum));
			}
		}

	}

	/**
	 * Rebuilds sum from zero over all habitats, dropping any selected habitat whose startable
	 * count has fallen to zero. The loop walks habitats, not selectedHabitatIds, so removing ids
	 * inside it is allowed.
	 */
	public void checkForAvailableResources() {
		sum = 0;
		for (Habitat h : habitats) {
			if (IxroTraMissionsController.selectedHabitatIds.contains(h.id)) {
				Integer availableMissions = 0;
				for (Mission m : IxroTraMissionsController.selectedHabitatMissions.get(h.id)) {
					if (HabitatUtils.couldStartMission(h, m, IxroTraMissionsController.selectedHabitatMissions.get(h.id))) {
						availableMissions++;
					}
				}
				if (availableMissions <= 0) {
					IxroTraMissionsController.selectedHabitatIds.remove(h.id);
				} else {
					sum = sum + availableMissions;
				}
			}
		}
	}

	public void executeMissionsOnEveryHabitat() {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				// Only selected habitats that still have at least one startable mission go into
				// the request; the loop walks the mission map's keys, so a selected habitat with
				// no stored missions is skipped.
				Map<Integer, Missions> usedHabitats = new HashMap<Integer, Missions>();
				for (Integer i : IxroTraMissionsController.selectedHabitatMissions.keySet()) {
					if (IxroTraMissionsController.selectedHabitatIds.contains(i)) {
						Missions m = new Missions();
						for (Mission actMission : IxroTraMissionsController.selectedHabitatMissions.get(i)) {
							// Each mission is checked again here, so missions that stopped being
							// startable after the row was tapped are left out.
							if (HabitatUtils.couldStartMission(Session.current.habitats.get(i), actMission, IxroTraMissionsController.selectedHabitatMissions
									.get(i))) {
								m.add(actMission);
							}
						}
						if (m.size() > 0) {
							usedHabitats.put(i, m);
						}
					}
				}

				// The whole map is encoded by StringUtils and sent in one call.
				Session.current.executeMissionsInSelectedHabitats(StringUtils.urlHabitatMissionListDict(usedHabitats));
			}
		});
	}

	/**
	 * Per-habitat mission lists are stored under "<worldId>_<playerId>_<habitatId>"; an empty
	 * string means nothing is stored and the habitat gets no map entry.
	 */
	private void loadPrefs() {
		String gameId = Worlds.current.selected.id.toString();
		String playerId = String.valueOf(Session.current.player.id);
		for (Habitat h : Session.current.habitats.asList(getContext())) {
			String habitatId = h.id.toString();
			String key = gameId + "_" + playerId + "_" + habitatId;
			String data = new AccountManager(getContext()).getHabitatMissions(key);
			if (!"".equals(data)) {
				Missions m = new Missions();
				List<Integer> missionIds = StringUtils.idListFromString(data);
				List<Integer> tmp = new ArrayList<Integer>(missionIds);
				for (Integer i : tmp) {
					// Stored mission ids are resolved into Mission objects through the session's
					// game model.
					Mission mis = (Mission) Session.current.model.missions.findById(i);
					m.add(mis);
				}
				IxroTraMissionsController.selectedHabitatMissions.put(Integer.valueOf(h.id), m);
			}
		}
		// The selection uses the shorter "<worldId>_<playerId>" key, the one the action button
		// writes.
		String key = gameId + "_" + playerId;
		String data = new AccountManager(getContext()).loadHabitatsForMissionExecuting(key);
		// Restored ids are appended without checks here; onCreate prunes them with
		// checkForAvailableResources right after.
		if (!"".equals(data)) IxroTraMissionsController.selectedHabitatIds.addAll(StringUtils.idListFromString(data));

	}

	// ################ HabitatEntryAdapter class

	/**
	 * Adapter for the habitat entries
	 */
	public static class HabitatEntryAdapter extends ArrayAdapter<Habitat> {

		// ################ Instance variables
		private final Context context;
		/**
		 * When true, the resource whose primaryKey is 6 is hidden in every row.
		 */
		private final boolean globalSilver;

		// ################ Constructors
		/**
		 * Common constructor
		 */
		public HabitatEntryAdapter(Context context, int textViewResourceId, List<Habitat> objects, boolean globalSilver) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.globalSilver = globalSilver;
		}

		// ################ ArrayAdapter implementation

		/**
		 * Hides silver when it is a global resource
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater l = LayoutInflater.from(getContext());
				convertView = l.inflate(R.layout.view_multi_habitat_mission_selection, parent, false);
			}

			Habitat habitat = getItem(position);

			TextView textView = (TextView) convertView.findViewById(R.id.name);
			textView.setText(habitat.name);

			textView = (TextView) convertView.findViewById(R.id.points);
			textView.setText(String.valueOf(habitat.points));

			// Run through resources and check if silver is global or not

			ViewGroup resourcesLayout = (ViewGroup) convertView.findViewById(R.id.resources);
			// The i-th child of the resources layout is paired with the i-th resource of the game
			// model, so the layout must not have more children than the model has resources.
			for (int i_resource = 0; i_resource < resourcesLayout.getChildCount(); i_resource++) {
				TextView resourceView = (TextView) resourcesLayout.getChildAt(i_resource);
				GameResource resource = Session.current.model.resources.get(i_resource);

				resourceView.setCompoundDrawablesWithIntrinsicBounds(0, resource.iconId, 0, 0);

				if (globalSilver && resource.primaryKey == 6) { // TODO Constant replacement
					resourceView.setVisibility(View.GONE);
				} else {
					// Shows the available amount and colours it by how full that store is.
					resourceView.setText(habitat.resources.get(resource.primaryKey).available().toString());
					setColorOfResource(resourceView, habitat.resources.get(resource.primaryKey));
				}
			}
			ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
			// Set on every bind because recycled views keep the arrow state of the habitat they
			// showed before.
			if (!selectedHabitatIds.contains(habitat.id)) {
				arrow.setVisibility(View.GONE);
			} else {
				arrow.setVisibility(View.VISIBLE);
			}

			ViewGroup unitsLayout = (ViewGroup) convertView.findViewById(R.id.units);
			// Recycled views still hold the previous habitat's unit views, so they are cleared
			// before new ones are added.
			unitsLayout.removeAllViews();
			Integer availableMissions = 0;
			if (habitat.habitatUnits.getStationedUnit() != null) {
				HabitatUnit stationedUnit = habitat.habitatUnits.getStationedUnit();
				ArrayList<Integer> list = new ArrayList<Integer>(stationedUnit.habitatUnits.keySet());
				// Unit ids are sorted so the units appear in the same order in every row.
				Collections.sort(list);
				for (Integer unitRatio : list) {
					TextView unitView = new TextView(getContext());
					unitView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
					unitView.setGravity(Gravity.CENTER_HORIZONTAL);
					unitView.setTextAppearance(getContext(), R.style.text_caption);
					unitView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.drawable_padding));
					com.dorrefen.bk.model.game.Unit unit = Session.current.model.units.findById(unitRatio);
					unitView.setCompoundDrawablesWithIntrinsicBounds(0, unit.iconId, 0, 0);
					unitView.setText(stationedUnit.habitatUnits.get(unitRatio).toString());
					unitsLayout.addView(unitView);
				}
			}
			TextView senView = (TextView) convertView.findViewById(R.id.executed_missions_value);
			senView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission, 0, 0, 0);
			// Same counting rule as onItemClick; a habitat with no stored missions keeps the count
			// at 0.
			if (IxroTraMissionsController.selectedHabitatMissions.containsKey(habitat.id)) {
				availableMissions = 0;
				senView.setText(availableMissions.toString());
				for (Mission m : IxroTraMissionsController.selectedHabitatMissions.get(habitat.id)) {
					if (HabitatUtils.couldStartMission(habitat, m, IxroTraMissionsController.selectedHabitatMissions.get(habitat.id))) {
						availableMissions++;
					}
				}
			}
			senView.setText(availableMissions.toString());
			setBackgroud(convertView, position);
			// The overlay covers rows that cannot be selected because no mission can start.
			if (availableMissions <= 0) {
				ImageView overlay = (ImageView) convertView.findViewById(R.id.overlay);
				overlay.setVisibility(View.VISIBLE);
			} else {
				ImageView overlay = (ImageView) convertView.findViewById(R.id.overlay);
				overlay.setVisibility(View.INVISIBLE);
			}
			// onItemClick reads this tag to find the habitat.
			convertView.setTag(habitat.id);
			return convertView;
		}

		/**
		 * Picks the background by place in the list: single when there is one row, top for the
		 * first, bottom for the last, middle otherwise.
		 */
		private void setBackgroud(View convertView, int position) {
			if (getCount() == 1) {
				convertView.setBackgroundResource(R.drawable.ui_item_background_single);
			} else if (position == 0) {
				convertView.setBackgroundResource(R.drawable.ui_item_background_top);
			} else if (getCount() == (position + 1)) {
				convertView.setBackgroundResource(R.drawable.ui_item_background_bot);
			} else {
				convertView.setBackgroundResource(R.drawable.ui_item_background_mid);
			}
		}

		private void setColorOfResource(TextView view, Resource r) {

			Integer storeAmount = r.storeAmount;
			Integer availableAmount = r.amount;

			// Fill percentage of the store; for example, store 1000 and amount 850 give 85, which
			// is orange, amount 500 gives 50, which is black, and a full store, where the
			// difference is 0, is red whatever the percentage.
			Double percent = (100.0 / storeAmount.doubleValue()) * availableAmount.doubleValue();
			Integer iPercent = Math.round(percent.floatValue());

			if (storeAmount - availableAmount == 0) {
				view.setTextColor(((BkContext) context).getResources().getColor(R.color.red));
			} else if (iPercent >= 80) {
				view.setTextColor(((BkContext) context).getResources().getColor(R.color.orange));
			} else {
				view.setTextColor(((BkContext) context).getResources().getColor(R.color.text_black));
			}
		}
	}
}
