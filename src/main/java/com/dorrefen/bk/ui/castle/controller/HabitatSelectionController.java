/*
 * Shows the player's habitats as a list that can be filtered by a typed search text, ordered by
 * one of six criteria picked from radio buttons, and tapped to make a habitat the current one.
 * onCreate builds one comparator per criterion and restores the sort direction, and onCreateView
 * adds the search bar and sorting buttons and re-checks the saved criterion. createSections
 * filters, sorts and hands the result to the adapter, wrapped in a single HabitatSection. All
 * comparators read the shared sortingOrder field, which the action button flips. onPause writes
 * the criterion and direction back to preferences.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller.OBSERVER_TYPE;
import com.dorrefen.bk.map.HabitatDistance;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.model.habitat.HabitatTarget;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.ResourceMap;
import com.dorrefen.bk.ui.castle.adapter.CastleHabitatAdapter;
import com.dorrefen.bk.ui.castle.adapter.CastleListItem;
import com.dorrefen.bk.ui.common.controller.BaseSectionController;
import com.dorrefen.bk.ui.common.controller.ControllerSectionListener;
import binding.BaseSection;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.general.controller.SectionListener;
import com.dorrefen.bk.ui.general.controller.UnitSelectionController;
import com.dorrefen.bk.ui.general.item.HabitatItem;
import com.dorrefen.bk.ui.general.item.ImageDescription;
import com.dorrefen.bk.ui.general.section.HabitatSection;
import com.dorrefen.bk.ui.view.HabitatListController;
import com.dorrefen.bk.util.BkLogger;
import com.dorrefen.bk.util.ModifierCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class HabitatSelectionController extends BaseSectionController implements SectionListener {

	/**
	 * The ordinals are what onPause persists under "habitat_selection_controller_sorting", so
	 * inserting or reordering constants changes what stored values mean on the next start.
	 */
	enum SortingLogic {
		NAME, POINT, CONQUER_ITEM, UNIT, DISTANCE, ATTACKED
	}


	private CastleHabitatAdapter adapter;

	/**
	 * Created in onCreateView and read by createSections, onPause and the search listener, so
	 * those paths must not run before the view exists.
	 */
	private HabitatListController searchBar;
	/**
	 * Scroll to the current habitat on the next refresh
	 */
	private boolean needsSorting;

	private RadioButton sortAlphabetical;
	private RadioButton sortPoints;
	private RadioButton sortSilver;
	private RadioButton sortUnits;
	private RadioButton sortDistance;
	private RadioButton sortAttacks;
	/**
	 * Either 1 (the default) or -1, and flipped only by the action button. Each comparator
	 * multiplies its result by it, so -1 reverses the whole order, including the name tie-break.
	 */
	int sortingOrder;
	Comparator<Habitat> nameComparator;
	private Comparator<Habitat> pointsComparator;
	private Comparator<Habitat> silverComparator;
	private Comparator<Habitat> unitsComparator;
	private Comparator<Habitat> distanceComparator;
	private Comparator<Habitat> attacksComparator;
	Handler handler;
	/**
	 * don't serialize
	 */
	transient Runnable refreshRunnable;
	/**
	 * Built once with this controller and passed to the HabitatSection that createSections makes.
	 */
	private HabitatSectionFactory sectionFactory;
	private View.OnClickListener orderClickListener;

	/**
	 * Stores the unit used when sorting by units.
	 * 
	 * @param context
	 * @param id - the unit id, or -1 for all units
	 */
	public static void saveSelectedUnit(BkContext context, int id) {
		// Writes the key that unitsComparator and updateUnitSorting read back, where -1 means sum
		// every unit type; commit writes synchronously before returning.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("habitat_selection_controller_unit_selected", id);
		editor.commit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setTitle(R.string.castle_selection);
		super.addObserverType(OBSERVER_TYPE.PLAYER);

		// Falls back to 1 when nothing has been saved yet.
		sortingOrder = getPreferences().getInt("habitat_selection_controller_sorting_order", 1);
		sectionFactory = new HabitatSectionFactory(this);
		handler = new Handler();

		orderClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reverses the direction for every comparator at once and notifies PLAYER
				// observers, the type this controller subscribed to just above.
				sortingOrder *= -1;
				getSession().notifyObservers(OBSERVER_TYPE.PLAYER);
			}
		};
		final BkContext context = getContext();
		nameComparator = new Comparator<Habitat>() {

			@Override
			public int compare(Habitat object1, Habitat object2) {
				return compareByName(object1, object2);
			}

			public int compareByName(Habitat lhs, Habitat rhs) {
				int result = 0;
				try {
					// Any exception, for example from getName, is logged and yields 0, so the pair
					// counts as equal and keeps its relative order in the stable sort.
					result = lhs.getName(context).compareTo(rhs.getName(context)) * sortingOrder;
				} catch (Exception ex) {
					BkLogger.error(HabitatSelectionController.class.getName(), ex.getLocalizedMessage(), ex);
				}
				return result;
			}
		};

		pointsComparator = new Comparator<Habitat>() {

			@Override
			public int compare(Habitat object1, Habitat object2) {
				return compareByPoints(object1, object2);
			}

			public int compareByPoints(Habitat lhs, Habitat rhs) {
				int result = 0;
				try {
					// The operands are swapped (rhs against lhs) so that order 1 is descending:
					// lhs 300 and rhs 100 points give compare(100, 300) < 0, putting the 300-point
					// habitat first.
					result = Integer.valueOf(rhs.getPoints()).compareTo(lhs.getPoints());
					// Equal points fall back to nameComparator, which applies sortingOrder itself,
					// so the tie result is not multiplied a second time here.
					if (result == 0) {
						result = nameComparator.compare(lhs, rhs);
					} else {
						result *= sortingOrder;
					}
				} catch (Exception ex) {
					BkLogger.error(HabitatSelectionController.class.getName(), ex.getLocalizedMessage(), ex);
				}
				return result;
			}
		};

		silverComparator = new Comparator<Habitat>() {

			@Override
			public int compare(Habitat object1, Habitat object2) {
				return compareBySilver(object1, object2);
			}

			public int compareBySilver(Habitat lhs, Habitat rhs) {
				int result = 0;
				try {
					// Compares the amounts of resource entry 6 in each habitat, largest first at
					// order 1. A habitat whose lookup throws is logged and treated as equal to the
					// other.
					int silver = lhs.getResources().get(6).getAmount(getContext().session);
					result = Integer.valueOf(rhs.getResources().get(6).getAmount(getContext().session)).compareTo(silver);
					if (result == 0) {
						result = nameComparator.compare(lhs, rhs);
					} else {
						result *= sortingOrder;
					}
				} catch (Exception ex) {
					BkLogger.error(HabitatSelectionController.class.getName(), ex.getLocalizedMessage(), ex);
				}
				return result;
			}
		};

		unitsComparator = new Comparator<Habitat>() {

			@Override
			public int compare(Habitat object1, Habitat object2) {
				return compareByUnits(object1, object2);
			}

			public int compareByUnits(Habitat lhs, Habitat rhs) {
				int result = 0;
				try {
					// Read from preferences on every comparison, so a unit picked in
					// UnitSelectionController takes effect on the next sort without rebuilding the
					// comparator.
					final int unitId = getPreferences().getInt("habitat_selection_controller_unit_selected", -1);
					int unitValue1;
					int unitValue2;
					HabitatUnits unit1 = lhs.getUnitInfo().getUnits();
					if (unit1 != null) {
						// For unit id -1 the value is the sum of all counts. For example, counts
						// of 5 and 3 give 8.
						if (unitId == -1) {
							unitValue1 = 0;
							final SparseIntArray sparseIntArray = unit1.getCounts();
							for (int i = 0; i < sparseIntArray.size(); i++) {
								unitValue1 += sparseIntArray.valueAt(i);
							}
						} else {
							// A unit type missing from the counts is treated as 0 rather than the
							// -1 sentinel used for the lookup.
							unitValue1 = unit1.getCounts().get(unitId, -1) != -1 ? unit1.getCounts().get(unitId) : 0;
						}
					} else {
						// A habitat without unit data sorts as if it had no units.
						unitValue1 = 0;
					}
					HabitatUnits unit2 = rhs.getUnitInfo().getUnits();
					if (unit2 != null) {
						if (unitId == -1) {
							unitValue2 = 0;
							final SparseIntArray sparseIntArray = unit2.getCounts();
							for (int i = 0; i < sparseIntArray.size(); i++) {
								unitValue2 += sparseIntArray.valueAt(i);
							}
						} else {
							unitValue2 = unit2.getCounts().get(unitId, -1) != -1 ? unit2.getCounts().get(unitId) : 0;
						}
					} else {
						unitValue2 = 0;
					}
					// Swapped operands again give the largest count first when sortingOrder is 1.
					result = Integer.valueOf(unitValue2).compareTo(unitValue1);
					if (result == 0) {
						result = nameComparator.compare(lhs, rhs);
					} else {
						result *= sortingOrder;
					}
				} catch (Exception ex) {
					BkLogger.error(HabitatSelectionController.class.getName(), ex.getLocalizedMessage(), ex);
				}
				return result;
			}
		};

		distanceComparator = new Comparator<Habitat>() {

			@Override
			public int compare(Habitat object1, Habitat object2) {
				return compareByDistance(object1, object2);
			}

			public int compareByDistance(Habitat lhs, Habitat rhs) {
				int result = 0;
				try {
					// Distances are measured in fields to the session's current habitat at sort
					// time. The farthest habitat comes first at order 1, and the current habitat
					// itself sorts last.
					Habitat currentHabitat = getSession().getCurrentHabitat();
					int distance = HabitatDistance.fieldsBetween(lhs, currentHabitat);
					result = Integer.valueOf(HabitatDistance.fieldsBetween(rhs, currentHabitat)).compareTo(distance);
					if (result == 0) {
						result = nameComparator.compare(lhs, rhs);
					} else {
						result *= sortingOrder;
					}
				} catch (Exception ex) {
					BkLogger.error(HabitatSelectionController.class.getName(), ex.getLocalizedMessage(), ex);
				}
				return result;
			}
		};

		// Fetched once in onCreate; the comparator keeps using this same Set object for every
		// later sort.
		final Set set = getSession().getAttackedHabitatIds();
		attacksComparator = new Comparator<Habitat>() {

			@Override
			public int compare(Habitat object1, Habitat object2) {
				return compareByAttacked(object1, object2);
			}

			public int compareByAttacked(Habitat lhs, Habitat rhs) {
				int result = 0;
				try {
					boolean attacked = lhs.isAttacked(set);
					// Boolean order puts false before true, so comparing rhs to lhs lists attacked
					// habitats first when sortingOrder is 1.
					result = Boolean.valueOf(rhs.isAttacked(set)).compareTo(attacked);
					if (result == 0) {
						result = nameComparator.compare(lhs, rhs);
					} else {
						result *= sortingOrder;
					}
				} catch (Exception ex) {
					BkLogger.error(HabitatSelectionController.class.getName(), ex.getLocalizedMessage(), ex);
				}
				return result;
			}
		};

		// Kept as one instance so the search listener can cancel a pending run with
		// removeCallbacks before posting it again.
		refreshRunnable = new Runnable() {

			@Override
			public void run() {
				refresh();
			}
		};
	}

	@Override
	public void onCreateView() {
		searchBar = new HabitatListController(getActivity());
		searchBar.setMultiTextEditSubmit(true);
		searchBar.setSectionListener(new ControllerSectionListener(this) {

			@Override
			public boolean onSectionEvent(SectionEvent event) {
				HabitatListController searchBar = (HabitatListController) event.getSource();
				// Cancels any delayed refresh first, so only the latest edit schedules one. Typing
				// three letters 200 ms apart gives a single refresh 500 ms after the last letter,
				// while a submit refreshes at once.
				handler.removeCallbacks(refreshRunnable);
				if (searchBar.isSubmitEvent(event)) {
					refresh();
				} else {
					handler.postDelayed(refreshRunnable, 500);
				}
				return true;
			}
		});
		searchBar.setup("", 0, false);

		LinearLayout contentLayer = (LinearLayout) getView().findViewById(R.id.content_layer);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				getContext().getResources().getDimensionPixelSize(R.dimen.title_height));
		searchBar.setLayoutParams(layoutParams);
		searchBar.setMultiTextEditHint(getLocalizedString(R.string.search));
		searchBar.setLeftIcon(android.R.drawable.ic_menu_search);
		searchBar.setBackgroundResource(R.drawable.bar_background_top_repeat);

		// Index 1 places the bar after the first child already in the content layer.
		contentLayer.addView(searchBar, 1); // insert the search bar at position 1

		sortingGroup.setVisibility(View.VISIBLE);
		sortingGroup.setBackgroundResource(R.drawable.bar_background_top_repeat);
		sortAlphabetical = sortingGroup.addButton(getActivity(), R.drawable.sorting_alphabetical);
		sortPoints = sortingGroup.addButton(getActivity(), R.drawable.sorting_points);
		sortSilver = sortingGroup.addButton(getActivity(), R.drawable.sorting_silver);
		sortUnits = sortingGroup.addButton(getActivity(), R.drawable.sorting_units);
		sortDistance = sortingGroup.addButton(getActivity(), R.drawable.sorting_distance);
		sortAttacks = sortingGroup.addButton(getActivity(), R.drawable.sorting_attacks);

		// Scroll to the current habitat on the first refresh after the view is built.
		needsSorting = true;
		// The stored ordinal is mapped back to a criterion, and any unknown value becomes NAME.
		SortingLogic sortingLogic = sortingLogicFromOrdinal(getPreferences().getInt("habitat_selection_controller_sorting", SortingLogic.NAME.ordinal()));
		setSecondaryButton(R.drawable.jump_to_the_top_icon, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				smoothScrollTo(0);
			}
		});
		// Must run after the six buttons exist, because radioButtonIdFor reads their ids.
		sortingGroup.checkButton(radioButtonIdFor(sortingLogic));
		super.onCreateView();
	}

	@Override
	public void onPause() {
		// A group with nothing checked reports NO_ID, which maps to NAME, so the saved criterion
		// is always one of the six.
		SortingLogic sorting = sortingLogicFromRadioId(sortingGroup.getCheckedRadioButtonId());
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("habitat_selection_controller_sorting", sorting.ordinal());
		editor.putInt("habitat_selection_controller_sorting_order", sortingOrder);
		editor.commit();

		searchBar.clearFocus();
		hideKeyboard(searchBar.getWindowToken());
		super.onPause();
	}

	@Override
	public void refresh() {
		super.refresh();
		if (needsSorting) {
			// If the current habitat is filtered out, indexOf returns -1 and the selection becomes
			// 2. Otherwise, for example, index 4 selects position 7. Clearing needsSorting limits
			// this to the first refresh after onCreateView.
			int index = adapter.getHabitats().indexOf(getSession().getCurrentHabitat());
			setSelection(index + 3);
			updateList();
			needsSorting = false;
		}
	}

	@Override
	protected void onCreateAdapter() {
		adapter = new CastleHabitatAdapter(this);
	}

	@Override
	protected List<BaseSection> createSections() {
		// The action button is set again on every rebuild, and updateUnitSorting shows or hides
		// the unit picker for the criterion now checked.
		setActionButton(R.drawable.castle_sorting, this.orderClickListener);
		updateUnitSorting();

		List<Habitat> filteredHabitats = new ArrayList<Habitat>();
		HabitatList habitatList = getContext().session.player.getHabitats();

		String tmpRestriction = searchBar.getMultiLineTextEditValue();
		// A null search value is treated as empty, which keeps every habitat. Both sides are
		// lowercased with Locale.US, so matching ignores case and does not vary with the device
		// locale.
		String restriction = (tmpRestriction == null ? "" : tmpRestriction).toLowerCase(Locale.US);

		for (int i = 0; i < habitatList.size(); i++) {
			Habitat habitat = habitatList.get(i);
			if (restriction.length() == 0) {
				filteredHabitats.add(habitat);
				continue;
			}

			if (habitat.getName(getContext()).toLowerCase(Locale.US).contains(restriction)) {
				filteredHabitats.add(habitat);
				continue;
			}
		}

		// If no button is checked, no branch matches and the filtered list keeps the player's
		// HabitatList order.
		int radioId = sortingGroup.getCheckedRadioButtonId();
		if (radioId == this.sortAlphabetical.getId()) {
			Collections.sort(filteredHabitats, nameComparator);
		} else if (radioId == this.sortPoints.getId()) {
			Collections.sort(filteredHabitats, pointsComparator);
		} else if (radioId == this.sortSilver.getId()) {
			Collections.sort(filteredHabitats, silverComparator);
		} else if (radioId == this.sortUnits.getId()) {
			Collections.sort(filteredHabitats, unitsComparator);
		} else if (radioId == this.sortDistance.getId()) {
			Collections.sort(filteredHabitats, distanceComparator);
		} else if (radioId == this.sortAttacks.getId()) {
			Collections.sort(filteredHabitats, attacksComparator);
		}
		// The adapter receives the raw search text, not the lowercased restriction used for
		// filtering.
		adapter.setHabitats(filteredHabitats, searchBar.getMultiLineTextEditValue());
		adapter.update(getContext());

		List<BaseSection> sections = new ArrayList<BaseSection>();
		sections.add(new HabitatSection(adapter, getActivity(), sectionFactory, this, this));
		return sections;

	}

	public void selectHabitat(Habitat habitat) {
		// Navigates back first, then switches the current habitat and notifies both PLAYER and MAP
		// observers so dependent screens see the new selection.
		getActivity().goBack();
		getSession().setCurrentHabitatId(habitat.getId());
		getSession().notifyObservers(OBSERVER_TYPE.PLAYER, OBSERVER_TYPE.MAP);
	}


	@Override
	public boolean isItemEnabled(HabitatItem item) {
		return true;
	}

	@Override
	public int getBackgroundColor(HabitatItem item) {
		return -1;
	}

	@Override
	public int getSelectedBackgroundColor(HabitatItem item) {
		return getBackgroundColor(item);
	}

	@Override
	public List<ImageDescription> getBottomLine(HabitatItem item) {
		List<ImageDescription> bottomLine = new ArrayList<ImageDescription>();
		// The distance text is added for any habitat other than the current one, and also for the
		// current one when it has transits, in which case the distance is 0 fields.
		if (item.getHabitat().getTransitCount() > 0 || !item.getHabitat().isSameAs(getSession().getCurrentHabitat())) {
			String fields = getContext().getString(R.string.s_fields, HabitatDistance.fieldsBetween(item.getHabitat(), getSession().getCurrentHabitat()));
			bottomLine.add(new ImageDescription(0, fields, R.color.text_black));
		}
		return bottomLine;
	}

	@Override
	public Date getDate(HabitatItem item) {
		return null;
	}

	@Override
	public int getExtraCount() {
		return 0;
	}

	@Override
	public void onTargetSelected(HabitatTarget target, boolean isOwnTribeMember) {
		// no controller actions
	}

	@Override
	public void onListRefreshed() {}

	@Override
	public List<ImageDescription> getResourceDescriptions(HabitatItem item) {
		List<ImageDescription> images = new ArrayList<ImageDescription>();
		ResourceMap resources = item.getResources();
		for (int i = 0; i < resources.size(); i++) {
			Resource resource = resources.valueAt(i);
			// Reduces to: when the session hides extra resources, only CastleListItem rows show
			// every resource, and other rows show ids below 6. Resources whose type is missing
			// from the model are skipped.
			if (!getContext().session.hidesExtraResources() || (getContext().session.hidesExtraResources() && (item instanceof CastleListItem || resource.getId() < 6))) {
				GameResource resourceType = getContext().session.model.resources.findById(resource.getId());
				if (resourceType != null) {
					int backgroundColor = ModifierCalculator.getBackgroundColor(getContext(), resource);
					ImageDescription imageDescription = new ImageDescription(resourceType.iconId, String.valueOf(resource.getAmount(getSession())), backgroundColor);
					images.add(imageDescription);
				}
			}
		}
		return images;
	}

	@Override
	public List<ImageDescription> getUnitDescriptions(HabitatItem item) {
		List<ImageDescription> description;

		HabitatUnits units = item.getHabitat().getUnitInfo().getUnits();
		if (units != null) {
			description = new ArrayList<ImageDescription>(units.size());
			// Unit ids without a model entry are skipped, so the list can be shorter than
			// units.size(). A habitat without unit data yields an empty list.
			for (int id : units.getUnitIds()) {
				Unit unit = getContext().session.model.units.findById(id);
				if (unit != null) {
					ImageDescription imageDescription = new ImageDescription(unit.iconId, String.valueOf(units.getCounts().get(id)), getContext().getResources().getColor(R.color.text_black));
					description.add(imageDescription);
				}
			}
		} else {
			description = new ArrayList<ImageDescription>(0);
		}

		return description;
	}

	@Override
	public String getEmptyText() {
		return null;
	}

	@Override
	public int getHeaderIconId() {
		return 0;
	}

	@Override
	public int getHeaderTextId() {
		return 0;
	}

	@Override
	public int getFooterIconId() {
		return 0;
	}

	@Override
	public int getFooterTextId() {
		return 0;
	}


	@Override
	public String getTargetDescription(HabitatTarget target) {
		return null;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ignores the NO_ID callback that a cleared group reports, so only a real selection
		// triggers a refresh.
		if (checkedId != RadioButton.NO_ID) {
			refresh();
		}
	}

	private void updateUnitSorting() {
		// the unit picker button is only shown while sorting by units
		if (sortingGroup.getCheckedRadioButtonId() == sortUnits.getId()) {
			// Stays at the generic units icon when all units (-1) are selected or the stored id
			// has no model entry.
			int selectedUnit = getPreferences().getInt("habitat_selection_controller_unit_selected", -1);
			int unitIconId = R.drawable.sorting_units;
			if (selectedUnit != -1) {
				Unit unit = getSession().model.units.findById(selectedUnit);
				if (unit != null) {
					unitIconId = unit.sortingIconId;
				}
			}
			setTertiaryButton(unitIconId, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle data = new Bundle(4);
					data.putInt("action", 0);
					// Sends the stored unit id, which is -1 when all units are chosen.
					data.putInt("currentUnit", selectedUnit);
					data.putBoolean("hasAllUnits", true);
					data.putString("title", getContext().getString(R.string.unit_selection));
					openController(UnitSelectionController.class, data);
				}
			});
		} else {
			// Passes no icon and no listener while any other criterion is active.
			setTertiaryButton(0, null);
		}
		updateButtons();

	}

	/**
	 * Inverse of sortingLogicFromRadioId. The switch covers all six constants, so NO_ID is
	 * returned only if the enum gains a constant without a case here.
	 */
	private int radioButtonIdFor(SortingLogic sortingLogic) {
		int radioId = RadioButton.NO_ID;
		switch (sortingLogic) {
			case ATTACKED:
				radioId = sortAttacks.getId();
				break;
			case CONQUER_ITEM:
				radioId = sortSilver.getId();
				break;
			case DISTANCE:
				radioId = sortDistance.getId();
				break;
			case NAME:
				radioId = sortAlphabetical.getId();
				break;
			case POINT:
				radioId = sortPoints.getId();
				break;
			case UNIT:
				radioId = sortUnits.getId();
				break;
		}
		return radioId;
	}

	/**
	 * Any id that matches none of the buttons, including NO_ID, maps to NAME.
	 */
	private SortingLogic sortingLogicFromRadioId(int radioId) {
		SortingLogic sortingLogic = SortingLogic.NAME;
		if (radioId == sortAttacks.getId()) {
			sortingLogic = SortingLogic.ATTACKED;
		} else if (radioId == sortSilver.getId()) {
			sortingLogic = SortingLogic.CONQUER_ITEM;
		} else if (radioId == sortDistance.getId()) {
			sortingLogic = SortingLogic.DISTANCE;
		} else if (radioId == sortPoints.getId()) {
			sortingLogic = SortingLogic.POINT;
		} else if (radioId == sortUnits.getId()) {
			sortingLogic = SortingLogic.UNIT;
		}
		return sortingLogic;
	}

	/**
	 * Ordinals outside the enum, for example from an older stored value, fall back to NAME.
	 */
	private SortingLogic sortingLogicFromOrdinal(int ordinal) {
		SortingLogic sortingLogic = SortingLogic.NAME;
		if (ordinal == SortingLogic.ATTACKED.ordinal()) {
			sortingLogic = SortingLogic.ATTACKED;
		} else if (ordinal == SortingLogic.CONQUER_ITEM.ordinal()) {
			sortingLogic = SortingLogic.CONQUER_ITEM;
		} else if (ordinal == SortingLogic.DISTANCE.ordinal()) {
			sortingLogic = SortingLogic.DISTANCE;
		} else if (ordinal == SortingLogic.POINT.ordinal()) {
			sortingLogic = SortingLogic.POINT;
		} else if (ordinal == SortingLogic.UNIT.ordinal()) {
			sortingLogic = SortingLogic.UNIT;
		}
		return sortingLogic;
	}
}
