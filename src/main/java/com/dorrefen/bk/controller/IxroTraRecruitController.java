/*
 * Lets the player pick several habitats and recruit one unit type in all of them with a single
 * request. onCreate restores the selection saved for this world, player and unit, then
 * checkForAvailableResources drops habitats that can no longer recruit and totals `sum`. Tapping a
 * row toggles the habitat in the static `selectedHabitatIds` and adjusts `sum`; the identical
 * header and footer buttons show that total. Either button saves the selection, then
 * checkForRecruitingBoundaryList asks for gold when any selected habitat's order list is full,
 * before recruitUnit sends the request. The static adapter reads `selectedHabitatIds`,
 * `selectedUnit` and `maxItems`, so onCreate must run before any row is drawn.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.HabitatUnit;
import com.dorrefen.bk.model.Resource;
import com.dorrefen.bk.model.UnitOrder;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.items.InformationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IxroTraRecruitController extends Controller implements AdapterView.OnItemClickListener {

	/**
	 * Static so the static HabitatEntryAdapter can read them; each new instance of this controller
	 * overwrites them in onCreate.
	 */
	private static ArrayList<Integer> selectedHabitatIds;
	private static Unit selectedUnit;
	private Integer selectedUnitId;
	/**
	 * Total possible recruitments over all selected habitats; it stays null until
	 * checkForAvailableResources first runs, which onCreate does.
	 */
	private Integer sum;
	private InformationView topButton;
	private ListView list;
	private View.OnClickListener action;
	private HabitatEntryAdapter adapter;
	/**
	 * Number of queued orders drawn per row before the adapter appends "...".
	 */
	public static int maxItems;
	/**
	 * Sent with the recruit request; it becomes true only after the player confirms the gold cost
	 * and has enough gold.
	 */
	private Boolean paymentGranted;
	private List<Habitat> habitats;
	private InformationView bottomButton;

	@Override
	public void onCreate() {
		super.onCreate();
		paymentGranted = false;
		selectedUnitId = getArguments().getInt("currentUnit");
		selectedUnit = Session.current.model.units.findById(selectedUnitId);
		setTitle(R.string.unit_recruiting);
		selectedHabitatIds = new ArrayList<Integer>();
		Integer worldId = Worlds.current.selected.id;
		Integer playerId = Session.current.player.id;
		// Storage key, for example world 3, player 17 and unit 5 give "3_17_5", so each unit type
		// keeps its own saved selection per world and player.
		String ID = worldId.toString() + "_" + playerId.toString() + "_" + selectedUnitId.toString();
		String savedIds = new AccountManager(getContext()).loadHabitatsForRecruiting(ID);
		maxItems = getContext().getResources().getInteger(R.integer.max_items_in_multirecruit_line);
		// Tablets show twice as many queued orders per row, for example 4 becomes 8.
		if (format() == Format.TABLET) maxItems = maxItems * 2;
		// An empty string means nothing was saved, so parsing is skipped and the selection starts
		// empty.
		if(!"".equals(savedIds)) selectedHabitatIds.addAll(StringUtils.idListFromString(savedIds));		
		// Saved habitats may have lost resources since they were stored, so this prunes them and
		// computes the starting total.
		checkForAvailableResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		this.action = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected a tap does nothing, and the previously saved selection is
				// left unchanged.
				if (selectedHabitatIds.size() > 0) {
					
					Integer worldId = Worlds.current.selected.id;
					Integer playerId = Session.current.player.id;
					String ID = worldId.toString() + "_" + playerId.toString() + "_" + selectedUnitId.toString();
					new AccountManager(getContext()).saveHabitatsForRecruiting(ID, StringUtils.urlArray(selectedHabitatIds));
					
					checkForRecruitingBoundaryList();
				}
			}
		};

		View view = inflater.inflate(R.layout.controller_multi_habitat_action, null);
		this.habitats = Session.current.habitats.asList(getContext());
		this.list = (ListView) view.findViewById(R.id.list);
		topButton = new InformationView(getContext());
		topButton.setBackgroundResource(R.drawable.ui_item_background_single);
		topButton.setIcon(R.drawable.recruit);
		
		// `sum` was already computed in onCreate, so both buttons open with the restored total.
		topButton.setLabel(getString(R.string.unit_recruiting), String.valueOf(sum));
		topButton.setOnClickListener(action);
		// Because header and footer shift list positions, onItemClick finds the habitat through
		// the row's tag rather than its position.
		list.addHeaderView(topButton);

		bottomButton = new InformationView(getContext());
		bottomButton.setBackgroundResource(R.drawable.ui_item_background_single);
		bottomButton.setIcon(R.drawable.recruit);
		
		bottomButton.setLabel(getString(R.string.unit_recruiting), String.valueOf(sum));
		bottomButton.setOnClickListener(action);
		list.addFooterView(bottomButton);
		adapter = new HabitatEntryAdapter(getContext(), R.layout.view_multi_recruit_selection, habitats, HabitatUtils.globalSilver());
		this.list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		return view;
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// View updates are posted to the UI thread; the total is recomputed first so both labels
		// match the pruned selection, then a fresh adapter is bound to the current habitat list.
		this.runOnUiThread(new Runnable() {
			public void run() {
				checkForAvailableResources();
				bottomButton.setValueText(String.valueOf(sum));
				topButton.setValueText(String.valueOf(sum));
				list = (ListView) getView().findViewById(R.id.list);
				habitats = Session.current.habitats.asList(getContext());
				adapter = new HabitatEntryAdapter(getContext(), R.layout.view_multi_recruit_selection, habitats, HabitatUtils.globalSilver());
				list.setAdapter(adapter);
			}
		});
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The tag is the habitat id that getView stores on every row.
		Habitat selectedhabitat = Session.current.habitats.get((Integer) view.getTag());
		Integer resourceCount = HabitatUtils.getMaxPossibleRecruitments(selectedhabitat, 
			selectedUnit, Session.current.model, getContext());
		// Rows whose habitat can recruit nothing ignore taps, matching the overlay drawn by
		// getView.
		if (resourceCount > 0) {
			ImageView graphic = (ImageView) view.findViewById(R.id.arrow);
			if (selectedHabitatIds.contains(selectedhabitat.id)) {
				selectedHabitatIds.remove(selectedhabitat.id);
				// For example, with `sum` 7 and a habitat able to recruit 3, selecting it gives 10
				// and deselecting it returns to 7.
				sum -= resourceCount;
				graphic.setVisibility(View.GONE);
			} else {
				selectedHabitatIds.add(selectedhabitat.id);
				sum += resourceCount;
				graphic.setVisibility(View.VISIBLE);
			}
			bottomButton.setValueText(String.valueOf(sum));
			topButton.setValueText(String.valueOf(sum));
		}
	}


	/**
	 * Sums up the possible recruitments of the selected habitats and
	 * deselects habitats that cannot recruit the unit
	 */

	public void checkForAvailableResources() {
		// Only selected ids that belong to the session's current habitats are counted; the loop
		// runs over a separate list, so removing from the selection inside it is allowed.
		sum = 0;
		for (Habitat loasthabitat : Session.current.habitats.asList(getContext())) {
			if (selectedHabitatIds.contains(loasthabitat.id)) {
				Integer resourceCount = HabitatUtils.getMaxPossibleRecruitments(loasthabitat, 
						selectedUnit, Session.current.model, getContext());
				
				if (resourceCount <= 0) selectedHabitatIds.remove(loasthabitat.id);
				else {
					sum += resourceCount;
				}
			}
		}
	}
	
	/**
	 * Gold needed for extra order slots: each selected habitat whose order list is at or above the
	 * boundary adds its possible recruitments times the unit's speed-up cost. For example, with
	 * boundary 5, a habitat with 5 orders that can recruit 4 units at cost 2 adds 8, while a
	 * habitat with 3 orders adds nothing.
	 */
	public int getMaxCosts(){
		int maxcosts = 0;
		int orderlistboundary = Session.current.defaultvalues.habitatUnitRecruitingListBoundary.intValue();
		for (Integer habitat : selectedHabitatIds) {		
			Habitat loasthabitat = Session.current.habitats.get(habitat);
			int listlength = loasthabitat.unitOrders.size();
			
			if(listlength >= orderlistboundary) {
				Integer resourceCount = HabitatUtils.getMaxPossibleRecruitments(loasthabitat, 
						selectedUnit, Session.current.model, getContext());
				maxcosts +=  resourceCount * selectedUnit.buildSpeedupCost;
			}
		}
		return maxcosts;		
	}
	
	public void checkForRecruitingBoundaryList() {
		// A cost of 0 means no list is full, so the else branch recruits without asking.
		final Integer cost = getMaxCosts();	
		if(cost > 0) {
			String title = getString(R.string.additional_order_slot);
			String gold =  getString(R.string.gold);     

			// Format arguments are the cost, the gold label, the player's current gold and the
			// gold label again.
			String message = getString(R.string.at_least_one_of_your_recruitment_lists_is_full_you_can_expand_it_them_temporarily_for_1_nyou_have_3, 
				cost, gold, Session.current.player.gold, gold); 
			new BkAlertDialog.Builder(this.getActivity()).setTitle(title).setMessage(message).setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Too little gold offers the purchase dialog instead and sends no recruit
						// request.
						if (Session.current.player.gold < (Integer) cost) {
							showGoldDialog(Session.current.player.gold, cost);
						} else {					
							// Set before recruitUnit because doNetwork reads this field when it
							// runs.
							paymentGranted = true;
							recruitUnit();
						}
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling sends nothing and clears any earlier grant.
					paymentGranted = false;
					dialog.dismiss();					
				}
			}).create().show();		
		}	else recruitUnit();
	}

	/**
	 * recruits the selected unit in all selected habitats
	 */

	public void recruitUnit() {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				// The id list is built when the task runs, so it reflects the selection at that
				// moment.
				String ids = StringUtils.urlArray(selectedHabitatIds);
				Session.current.recruitUnitInSelectedHabitats(ids, selectedUnitId, paymentGranted);
			}
		});
	}

	/**
	 * alert which signals that you need more gold
	 * 
	 * @param have
	 *            your gold
	 * @param need
	 *            the necessary gold
	 */

	public void showGoldDialog(final Integer have, final Integer need) {
		// Format arguments are the needed amount first, then the amount owned.
		String message = getString(R.string.you_need_but_have_only_ndo_you_want_to_buy_more, need, have);
		String title = getString(R.string.not_enough_gold); 
		new BkAlertDialog.Builder(this.getActivity()).setTitle(title).setMessage(message)
			.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();					
			}
		}).setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switchToGoldView();
				dialog.dismiss();
			}
		}).create().show();
	}


	/**
	 * opens the Billingcontroller to refill the gold
	 */

	public void switchToGoldView() {
		Bundle arguments = new Bundle();
		// The billing screen is opened with an empty bundle.
		getParentController().openController(BillingController.class, arguments);

	}

	/**
	 * Static nested adapter with no outer instance; selection state reaches it only through the
	 * outer class's static fields.
	 */
	public static class HabitatEntryAdapter extends ArrayAdapter<Habitat> {

		private final BkContext context;
		private final boolean globalSilver;

		public HabitatEntryAdapter(BkContext context, int resource, List<Habitat> objects, final boolean globalSilver) {
			super(context, resource, objects);
			this.context = context;
			this.globalSilver = globalSilver;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Views are recycled, so every per-habitat element below is set on each call, and the
			// unit and order containers are cleared before being refilled.
			if (view == null) view = LayoutInflater.from(getContext()).inflate(R.layout.view_multi_recruit_selection, parent, false);

			/* habitat name */
			Habitat habitat = getItem(position);
			TextView text = (TextView) view.findViewById(R.id.name);
			text.setText(habitat.name);

			/* points */
			text = (TextView) view.findViewById(R.id.points);
			text.setText(String.valueOf(habitat.points));

			/* resources */
			TextView resourceView;
			ViewGroup resources = (ViewGroup) view.findViewById(R.id.resources);
			// Child i of the resources container shows the i-th resource in the model's resource
			// list.
			for (int i = 0; i < resources.getChildCount(); i++) {
				resourceView = (TextView) resources.getChildAt(i);
				GameResource gameResource = Session.current.model.resources.get(i);
				resourceView.setCompoundDrawablesWithIntrinsicBounds(0, gameResource.iconId, 0, 0);
				// resource 6 is hidden when silver is global
				if (globalSilver && gameResource.primaryKey.intValue() == 6) {
					resourceView.setVisibility(View.GONE);
				} else {
					resourceView.setText(habitat.resources.get(gameResource.primaryKey).available().toString());
					setColorOfResource(resourceView, habitat.resources.get(gameResource.primaryKey));
				}
			}

			/* arrow */

			ImageView graphic = (ImageView) view.findViewById(R.id.arrow);
			// The arrow mirrors whether this habitat is currently selected.
			if (!selectedHabitatIds.contains(habitat.id)) {
				graphic.setVisibility(View.GONE);
			} else {
				graphic.setVisibility(View.VISIBLE);
			}

			/* units */
			ViewGroup units = (ViewGroup) view.findViewById(R.id.units);
			units.removeAllViews();
			if (habitat.habitatUnits.getStationedUnit() != null) {
				HabitatUnit habitatUnit = habitat.habitatUnits.getStationedUnit();
				ArrayList<Integer> unitIds = new ArrayList<Integer>(habitatUnit.habitatUnits.keySet());
				// Stationed units are shown ordered by unit id so the columns keep a stable order.
				Collections.sort(unitIds);
				for (Integer id : unitIds) {
					TextView unitTextView = new TextView(getContext());
					unitTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
					unitTextView.setGravity(Gravity.CENTER_HORIZONTAL);
					unitTextView.setTextAppearance(getContext(), R.style.text_caption);
					unitTextView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(
						R.dimen.drawable_padding_minimum));
					Unit unit = Session.current.model.units.findById(id);
					unitTextView.setCompoundDrawablesWithIntrinsicBounds(0, unit.iconId, 0, 0);
					unitTextView.setText(habitatUnit.habitatUnits.get(id).toString());
					units.addView(unitTextView);
				}
			}
			LinearLayout unit_list = (LinearLayout) view.findViewById(R.id.u_list);
			unit_list.removeAllViews();
			// `length` stays 0 when the habitat has no orders, so the boundary test below then
			// colours it green unless the boundary is 0 or less.
			int length = 0;
			if (habitat.unitOrders != null && habitat.unitOrders.size() > 0) {
				Unit unit;
				int index = 0;
				final int padding = getContext().getResources().getDimensionPixelSize(R.dimen.drawable_padding_minimum);
				length = habitat.unitOrders.size();
				final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				layoutParams.setMargins(padding, 0, padding, 0);
				for (UnitOrder unitOrder : habitat.unitOrders) {
					index++;
					unit = Session.current.model.units.findById(unitOrder.unitId);
					TextView timeValue = new TextView(getContext());
					timeValue.setTextAppearance(getContext(), R.style.text_caption);
					timeValue.setGravity(Gravity.CENTER);
					timeValue.setLayoutParams(layoutParams);
					timeValue.setText(unitOrder.orderAmount.toString());
					timeValue.setCompoundDrawablePadding(padding);
					timeValue.setCompoundDrawablesWithIntrinsicBounds(unit.iconId, 0, 0, 0);
					unit_list.addView(timeValue);
					// Once `maxItems` entries are drawn, "..." is appended and the loop stops;
					// with `maxItems` 4, a habitat with 6 orders shows 4 of them and the ellipsis,
					// and one with exactly 4 also gets the ellipsis.
					if(index == maxItems) {
						TextView point = new TextView(getContext());
						point.setTextAppearance(getContext(), R.style.text_primary);
						point.setGravity(Gravity.BOTTOM);
						point.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));					
						point.setText("...");
						point.setPadding(10, 0, 10, 0);
						unit_list.addView(point);
						break;
					}
				}

			}
			Integer resourceCount = HabitatUtils.getMaxPossibleRecruitments(habitat, selectedUnit, Session.current.model, context);
			TextView recruitmentPossible = (TextView) view.findViewById(R.id.recruited_unit_value);
			recruitmentPossible.setText(resourceCount.toString());
			recruitmentPossible.setCompoundDrawablesWithIntrinsicBounds(selectedUnit.iconId, 0, 0, 0);
			
			final int boundary = Session.current.defaultvalues.habitatUnitRecruitingListBoundary.intValue();
			// Orange marks a habitat whose list is at or above the boundary, the same test
			// getMaxCosts uses to charge gold.
			if (length >=  boundary) {
				recruitmentPossible.setTextColor(context.getResources().getColor(R.color.orange));
			} else {
				recruitmentPossible.setTextColor(context.getResources().getColor(R.color.darkgreen));
			}
			setBackgroud(view, position);
			// The overlay marks habitats that can recruit nothing, the same condition under which
			// onItemClick ignores taps.
			if(resourceCount <= 0) {
				ImageView overlay = (ImageView) view.findViewById(R.id.overlay);
				overlay.setVisibility(View.VISIBLE);
			} else {
				ImageView overlay = (ImageView) view.findViewById(R.id.overlay);
				overlay.setVisibility(View.INVISIBLE);
			}
			// onItemClick reads this tag to find the habitat.
			view.setTag(habitat.id);
			return view;
		}

		/**
		 * Picks the rounded background from the row's place: single when the list has one row,
		 * otherwise top, bottom or middle.
		 */
		private void setBackgroud(View view, int position) {
			if (getCount() == 1) {
				view.setBackgroundResource(R.drawable.ui_item_background_single);
			} else if (position == 0) {
				view.setBackgroundResource(R.drawable.ui_item_background_top);
			} else if (getCount() == (position + 1)) {
				view.setBackgroundResource(R.drawable.ui_item_background_bot);
			} else {
				view.setBackgroundResource(R.drawable.ui_item_background_mid);
			}
		}
		
		private void setColorOfResource(TextView trv, Resource resource) {
			final Integer max = resource.storeAmount;
			final Integer amount = resource.amount;
			// Fill level as a rounded percentage; for a store of 1000, an amount of 850 gives 85
			// and orange, 1000 gives red through the full-store test, and 500 stays black.
			final Double percent = 100d / max * amount;
			final Integer aPercent = Math.round(percent.floatValue());
			if (max - amount == 0) {
				trv.setTextColor(context.getResources().getColor(R.color.red));
			} else if (aPercent >= 80) {
				trv.setTextColor(context.getResources().getColor(R.color.orange));
			} else {
				trv.setTextColor(context.getResources().getColor(R.color.text_black));
			}
		}
	}
}
