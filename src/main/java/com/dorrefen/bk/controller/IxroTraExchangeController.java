/*
 * Lets the player trade a chosen unit for a wanted resource in several habitats at once. The unit
 * and resource ids come from the arguments bundle. The habitat selection is restored from
 * AccountManager under a key built from world, player, unit and resource ids, and saved back under
 * the same key before the exchange request is sent. The selection, unit and resource sit in static
 * fields so the static nested adapter can read them while drawing rows. Each row is tagged with
 * its habitat id, which onItemClick reads to toggle the selection. A header and a footer button
 * show the running total in sum, and either one starts the exchange.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.HabitatUnit;
import com.dorrefen.bk.model.Resource;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.items.InformationView;

import java.util.ArrayList;
import java.util.List;

public class IxroTraExchangeController extends Controller implements AdapterView.OnItemClickListener {

	private ListView list;
	private HabitatEntryAdapter adapter;
	private View.OnClickListener actionClickListener;
	/**
	 * Total resource yield of the selected habitats. checkForAvailableResources rebuilds it from
	 * zero, and onItemClick adjusts it one habitat at a time.
	 */
	private Integer sum;
	private InformationView bottomButton;
	private InformationView topButton;
	/**
	 * Static so HabitatEntryAdapter can read it. onCreate assigns it through this, which still
	 * writes the class field, so a newer controller instance overwrites the value for all
	 * instances.
	 */
	private static GameResource wantedResource;
	private static Unit selectedUnit;
	private List<Habitat> habitats;
	/**
	 * Holds habitat ids, not list positions. onCreate replaces it with a fresh list, then fills it
	 * from the saved selection.
	 */
	private static ArrayList<Integer> selectedHabitatIds;
	private Integer selectedUnitId;
	private Integer wishedResourceId;
	
	@Override
    public void onCreate() {
		super.onCreate();
		Bundle args = getArguments();
		// Bundle.getInt returns 0 for a missing key, so the unit lookup then runs with id 0.
		this.selectedUnitId = args.getInt("currentUnit");
		this.selectedUnit = Session.current.model.units.findById(this.selectedUnitId);
		
		this.wishedResourceId = args.getInt("resourceKey");
		this.wantedResource = Session.current.model.resources.findById(this.wishedResourceId);
		setTitle(R.string.exchange_resources);
		
		IxroTraExchangeController.selectedHabitatIds = new ArrayList<Integer>();
		String worldKey = Worlds.current.selected.id.toString();
		String playerKey = String.valueOf(Session.current.player.id);
		String unitKey = this.selectedUnitId.toString();
		// Key layout is world_player_unit_resource. For example, world 3, player 42, unit 7 and
		// resource 2 give "3_42_7_2". The click handler builds the same key when saving, which is
		// what lets the selection come back here.
		String worldAndPlayerKey = worldKey + "_" + playerKey + "_" + unitKey + "_" 
			+ this.wishedResourceId.toString();
		String options = new AccountManager(getContext()).loadHabitatsForExchanging(worldAndPlayerKey);
		// An empty string means nothing was saved under this key, so the selection stays empty.
		if(!"".equals(options)) IxroTraExchangeController.selectedHabitatIds.addAll(StringUtils.idListFromString(options)); 
		
		// Sets sum and drops restored ids whose habitat can no longer yield anything.
		checkForAvailableResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {

		actionClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing selected, the buttons neither save nor send a request.
				if(IxroTraExchangeController.selectedHabitatIds.size() > 0) {
					String worldKey = Worlds.current.selected.id.toString();
					String playerKey = String.valueOf(Session.current.player.id);
					String unitKey = IxroTraExchangeController.this.selectedUnitId.toString();
					String worldAndPlayerKey = worldKey + "_" + playerKey + "_" + unitKey + "_" 
						+ IxroTraExchangeController.this.wishedResourceId.toString();
					// Saving happens before the request, so the selection is stored even if the
					// exchange later fails. The urlArray string written here is what onCreate
					// parses back with idListFromString.
					new AccountManager(getContext()).saveHabitatsForExchanging(worldAndPlayerKey, 
							StringUtils.urlArray(IxroTraExchangeController.selectedHabitatIds));
					exchangeResource();
				}
			}
		};
		
		View view = inflater.inflate(R.layout.controller_multi_habitat_action, null);

		this.habitats = Session.current.habitats.asList(getContext());
		
		this.list = (ListView) view.findViewById(R.id.list);
		
		// Header and footer share one listener and always show the same total. Every place that
		// changes sum updates both.
		this.topButton = new InformationView(getContext());
		this.topButton.setBackgroundResource(R.drawable.ui_item_background_single);
		this.topButton.setIcon(this.wantedResource.iconId);
		this.topButton.setLabel(getString(R.string.barter, getString(this.wantedResource.nameId)),
				String.valueOf(this.sum));
		this.topButton.setOnClickListener(this.actionClickListener);
		this.list.addHeaderView(this.topButton);
		
		this.bottomButton = new InformationView(getContext());
		this.bottomButton.setBackgroundResource(R.drawable.ui_item_background_single);
		this.bottomButton.setIcon(this.wantedResource.iconId);
		this.bottomButton.setLabel(getString(R.string.barter, getString(this.wantedResource.nameId)), 
				String.valueOf(this.sum));
		this.bottomButton.setOnClickListener(this.actionClickListener);
		this.list.addFooterView(this.bottomButton);
		
		this.adapter = new HabitatEntryAdapter(getContext(), R.layout.view_multi_exchange_selection,
				this.habitats, HabitatUtils.globalSilver());
		this.list.setAdapter(this.adapter);
		
		this.list.setOnItemClickListener(this);
		
		return view;
	}
	
	@Override
	public void refresh() {
		super.refresh();
		
		// View updates are posted to the UI thread because refresh itself may be called from
		// elsewhere.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Recomputed first so both buttons show the total for the fresh habitat data.
				checkForAvailableResources();
				IxroTraExchangeController.this.bottomButton.setValueText(String
						.valueOf(IxroTraExchangeController.this.sum));
				IxroTraExchangeController.this.topButton.setValueText(String
						.valueOf(IxroTraExchangeController.this.sum));
				// The list is found again and given a new adapter over a freshly fetched habitat
				// list, so every row is redrawn with current amounts.
				IxroTraExchangeController.this.list = (ListView) IxroTraExchangeController.this
						.getView().findViewById(R.id.list);
				IxroTraExchangeController.this.habitats = Session.current.habitats
						.asList(getContext());
				IxroTraExchangeController.this.adapter = new HabitatEntryAdapter(
						getContext(), R.layout.view_multi_exchange_selection,
						IxroTraExchangeController.this.habitats, HabitatUtils.globalSilver());
				IxroTraExchangeController.this.list.setAdapter(IxroTraExchangeController.this.adapter);
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag is the habitat id set by HabitatEntryAdapter.getView, not the list position.
		Habitat habitat = Session.current.habitats.get((Integer) view.getTag());
		
		// Get the max amount of possible resources
		Integer resultAmount = HabitatUtils.getResultAmountForExchange(habitat, 
				IxroTraExchangeController.selectedUnit, this.wantedResource, 
				Session.current.model)[0];
		
		// Allow to change selection only, if the resulting resource amount is more than 0
		if(resultAmount > 0) {
			// Set Arrow visible/invisible 
			ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
			// Toggle step: deselecting subtracts the habitat's current yield, and selecting adds
			// it. The arrow visibility follows the same choice.
			if(IxroTraExchangeController.selectedHabitatIds.contains(habitat.id)) {
				IxroTraExchangeController.selectedHabitatIds.remove(habitat.id);
				this.sum -= resultAmount;
				arrow.setVisibility(View.GONE);
			} else {
				IxroTraExchangeController.selectedHabitatIds.add(habitat.id);
				this.sum += resultAmount;
				arrow.setVisibility(View.VISIBLE);
			}
			
			// Show the correct sum
			this.bottomButton.setValueText(String.valueOf(this.sum));
			this.topButton.setValueText(String.valueOf(this.sum));
		}
	}
	
	/**
	 * Starts sum at 0 and walks every session habitat, adding the yield at index 0 of each
	 * selected one. A selected habitat with yield 0 or less is deselected. For example, if A
	 * yields 120 and B yields 0 while both are selected, sum becomes 120 and B leaves the
	 * selection.
	 */
	public void checkForAvailableResources() {
		this.sum = 0;
		for(Habitat h : Session.current.habitats.asList(getContext())) {
			if(IxroTraExchangeController.selectedHabitatIds.contains(h.id)) {
				// Get the max amount of possible resources
				Integer resultAmount = HabitatUtils.getResultAmountForExchange(h, 
						IxroTraExchangeController.selectedUnit, this.wantedResource, 
						Session.current.model)[0];
				if(resultAmount > 0) {
					this.sum += resultAmount;
				} else {
					// Safe to remove inside this loop, because the loop iterates the habitat list,
					// not the selection list.
					IxroTraExchangeController.selectedHabitatIds.remove(h.id);
				}
			}
		}
	}
	
	/**
	 * Runs the request through AsyncNetworkTask with the current selection joined by urlArray,
	 * plus the unit and resource ids from the arguments.
	 */
	public void exchangeResource() {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				String habitatIds = StringUtils.urlArray(IxroTraExchangeController.selectedHabitatIds);
				Session.current.exchangeResourceInSelectedHabitats(habitatIds, 
						IxroTraExchangeController.this.selectedUnitId, 
						IxroTraExchangeController.this.wishedResourceId);
			}
		});
	}
	/**
	 * Draws each habitat as two rows of cells: first the habitat's stock, then a preview of the
	 * exchange. It reads the controller's static unit, resource and selection directly.
	 */
	public static class HabitatEntryAdapter extends ArrayAdapter<Habitat> {

		/**
		 * setColorOfResource casts this context to BkContext, so callers must pass one.
		 */
		private final Context context;
		private final boolean globalSilver;

		public HabitatEntryAdapter(Context context, int textViewResourceId,
				List<Habitat> objects, boolean globalSilver) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.globalSilver = globalSilver;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.view_multi_exchange_selection, parent, false);
			}
			Habitat habitat = getItem(position);
			
			// Index 0 is the resource amount gained, and index 1 is the number of units traded.
			Integer[] tradeResult = HabitatUtils.getResultAmountForExchange(habitat, 
					IxroTraExchangeController.selectedUnit, IxroTraExchangeController.wantedResource, 
					Session.current.model);
			
			Integer tradeResourceAmount = tradeResult[0];
			Integer tradedUnitAmount = tradeResult[1];
			// Stays 0 when the habitat has no stationed units or none of the selected type.
			Integer availableUnitAmount = 0;
			if(habitat.habitatUnits.getStationedUnit() != null) {
				HabitatUnit stationedUnits = habitat.habitatUnits.getStationedUnit();
				if(stationedUnits.habitatUnits.containsKey(IxroTraExchangeController.selectedUnit.primaryKey))
					availableUnitAmount = stationedUnits.habitatUnits.get(IxroTraExchangeController.selectedUnit.primaryKey);
			}
			
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(habitat.name);

			TextView points = (TextView) view.findViewById(R.id.points);
			points.setText(String.valueOf(habitat.points));

			ViewGroup rowRes = (ViewGroup) view.findViewById(R.id.resources);
			// resIdx walks the cells, while j separately walks the model's resource list for the
			// cells from index 3 on.
			for(int resIdx = 0, j = 0; resIdx < rowRes.getChildCount(); resIdx++) {
				TextView textView = (TextView) rowRes.getChildAt(resIdx);
				GameResource res;
				Integer amount = 0;
				// This check comes first, so on a global silver server cell 6 is hidden whatever
				// the other branches would do.
				if (this.globalSilver
						&& resIdx == 6) {
					// Don't show the silver column in the resource tabs if
					// this is a global silver server.
					textView.setVisibility(View.GONE);
				} else if (resIdx == 0) {
					textView.setVisibility(View.INVISIBLE);
				} else if (resIdx == 1) { // The unit that shall be traded
					textView.setCompoundDrawablesWithIntrinsicBounds(0,
							IxroTraExchangeController.selectedUnit.iconId, 0, 0);
					amount = availableUnitAmount;
					textView.setText(amount.toString());
				} else if (resIdx == 2) { // The resource that is wanted by the
											// trade
					textView.setCompoundDrawablesWithIntrinsicBounds(0,
							IxroTraExchangeController.wantedResource.iconId, 0, 0);
					if(habitat.resources.containsKey(IxroTraExchangeController.wantedResource.primaryKey)) {
						amount = habitat.resources.get(IxroTraExchangeController.wantedResource.primaryKey).available();
						setColorOfResource(textView, habitat.resources
								.get(IxroTraExchangeController.wantedResource.primaryKey), 0);
					}
					textView.setText(amount.toString());
				} else {
					// Skips the wanted resource because cell 2 already shows it. If the wanted
					// resource is at model index 1, cell 3 shows index 0 and cell 4 shows index 2.
					// From then on j is 3, so the remaining cells are hidden.
					res = Session.current.model.resources.get(j);
					// Don't show the wantedResource again at a different position
					if(res.primaryKey.intValue() == IxroTraExchangeController.wantedResource.primaryKey.intValue()) {
						j++;
						res = Session.current.model.resources.get(j);
					}
					

					// Only model resources at indices 0 to 2 are ever shown here, minus the wanted
					// one.
					if (j < 3) {
						textView.setCompoundDrawablesWithIntrinsicBounds(0,
								res.iconId, 0, 0);
						if(habitat.resources.containsKey(res.primaryKey)) {
							amount = habitat.resources
									.get(res.primaryKey).available();
							setColorOfResource(textView, habitat.resources
									.get(res.primaryKey), 0);
						}
						textView.setText(amount.toString());
						j++;
					} else {
						textView.setVisibility(View.INVISIBLE);
					}
				}
			}

			ImageView rightIcon = (ImageView) view.findViewById(R.id.arrow);
			// The arrow mirrors selection membership, so recycled views show the right state.
			if (!IxroTraExchangeController.selectedHabitatIds.contains(habitat.id)) {
				rightIcon.setVisibility(View.GONE);
			} else {
				rightIcon.setVisibility(View.VISIBLE);
			}
			
			// Rounded corners depend on the row's place among the adapter's items. The header and
			// footer are not counted.
			setBackgroud(view, position);

			ViewGroup rowExcResult = (ViewGroup) view.findViewById(R.id.result_line_exchange);
			// Preview row: cell 0 is the trade icon, cell 1 the units traded, cell 2 the resource
			// gained, and further cells are hidden.
			for(int i = 0; i < rowExcResult.getChildCount(); i++) {
				TextView textView = (TextView)rowExcResult.getChildAt(i);
				if(i == 0) { // Trade icon
					textView.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.trade, 0, 0);
					textView.setText("");
				} else if(i == 1) { // Traded unit
					textView.setCompoundDrawablesWithIntrinsicBounds(0,
							IxroTraExchangeController.selectedUnit.iconId, 0, 0);
					textView.setText(tradedUnitAmount.toString());
				} else if(i == 2) { // Traded Resource
					textView.setCompoundDrawablesWithIntrinsicBounds(0,
							IxroTraExchangeController.wantedResource.iconId, 0, 0);
					textView.setText(tradeResourceAmount.toString());

					if(habitat.resources.containsKey(IxroTraExchangeController.wantedResource.primaryKey)) {
						// Passing the gain as the modifier colors the cell by how full storage
						// would be after the exchange.
						setColorOfResource(textView, habitat.resources
								.get(IxroTraExchangeController.wantedResource.primaryKey),
								tradeResourceAmount);
					}
				} else {
					textView.setVisibility(View.INVISIBLE);
				}
			}
			
			// Show the overlay if a resource can't be traded
			if(tradeResourceAmount <= 0) {
				ImageView contentOverlay = (ImageView)view.findViewById(R.id.overlay);
				contentOverlay.setVisibility(View.VISIBLE);
			} else {
				ImageView contentOverlay = (ImageView)view.findViewById(R.id.overlay);
				contentOverlay.setVisibility(View.INVISIBLE);
			}
			
			// Read back in onItemClick to identify the tapped habitat.
			view.setTag(habitat.id);

			return view;
		}

		/**
		 * A single item gets the single background, the first gets top, the last gets bottom, and
		 * all others get middle.
		 */
		private void setBackgroud(View view, int position) {
			if (getCount() == 1) {
				view.setBackgroundResource(R.drawable.ui_item_background_single);
			} else if (position == 0) {
				view.setBackgroundResource(R.drawable.ui_item_background_top);
			} else if (getCount() == (position + 1)) {
				// Last item
				view.setBackgroundResource(R.drawable.ui_item_background_bot);
			} else {
				view.setBackgroundResource(R.drawable.ui_item_background_mid);
			}
		}

		/**
		 * Adds modifier to the current amount, then picks a color. Red means storage would be at
		 * or over capacity, orange means at least 80 percent full, and black means anything lower.
		 */
		private void setColorOfResource(TextView textView, Resource res,
				Integer modifier) {
			Integer storeAmount = res.storeAmount;
			Integer amount = res.amount + modifier;
			
			// For example, store 1000 and amount 850 give 85, which is orange. Amount 700 with
			// modifier 350 gives 1050, and since store minus 1050 is not positive, the color is
			// red. With store 0 and a non-negative amount, red is chosen before the percent is
			// used.
			Double rest = 100f/ (double)(storeAmount) * (double) amount;
			Integer percent = Math.round(rest.floatValue());
			
			if(((storeAmount - amount) <= 0)) {
				textView.setTextColor(((BkContext)this.context).getResources().getColor(R.color.red));
			} else {
				if(percent >= 80) {
					textView.setTextColor(((BkContext)this.context).getResources().getColor(R.color.orange));
				} else {
					textView.setTextColor(((BkContext)this.context).getResources().getColor(R.color.text_black));
				}
			}
		}
	}
}
