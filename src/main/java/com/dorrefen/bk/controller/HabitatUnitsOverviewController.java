/*
 * Builds a summary screen for the selected habitat with six ItemListViews: troops stationed at it,
 * its troops stationed elsewhere, running missions and transits. setup empties every list and then
 * refills each one from the Habitat held in Session.current, hiding a list whose source is null or
 * empty. refresh reruns setup on the UI thread. Tapping a troop list opens
 * HabitatUnitSectionsController with a type code. Tapping a transit or mission row opens
 * UnitsOnTransitsController or UnitsOnMissionsController, with that item passed as a serializable
 * argument.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.HabitatMission;
import com.dorrefen.bk.model.HabitatMissions;
import com.dorrefen.bk.model.HabitatUnits;
import com.dorrefen.bk.model.Transit;
import com.dorrefen.bk.model.Transits;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.TransitItem;
import com.dorrefen.bk.view.items.UnitItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class HabitatUnitsOverviewController extends Controller {

  /**
   * Bundle key under which the troop list's click handler passes one of the TYPE_ codes below.
   */
  public static final String KEY_TYPE = "type";
  public static final String KEY_DEST_HABITAT_ID = "destHabitatId";

  /**
   * Type codes 1 to 4 tell HabitatUnitSectionsController which of the four troop lists was tapped.
   */
  public static int TYPE_ATTACKING_TROOPS = 1;
  public static int TYPE_DEFENDING_TROOPS = 2;
  public static int TYPE_OUTBOUND_ATTACKING_TROOPS = 3;
  public static int TYPE_OUTBOUND_DEFENDING_TROOPS = 4;

  Integer selectedHabitatId;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container) {
    // attachToRoot is false because the returned view is attached by the caller; setup later finds
    // its six lists inside it.
    View view = inflater.inflate(R.layout.view_troops_cumulated_overview, container, false);
    return view;
  }

  @Override
  public void onViewCreated() {
    super.onViewCreated();
    // setup needs getView() to find the lists, so it can only run once the view exists.
    this.setup();
  }

  @Override
  public void onStart() {
    // The title is set again on every start, so it follows whichever habitat is selected at that
    // moment.
    setTitle(Session.current.selectedHabitat().name);
    updateTitleBar();
    super.onStart();
  }

  /**
   * Each lookup goes through getView(), so this can only run after onCreateView has returned a
   * view.
   */
  private void removeAllViews() {
    ((ItemListView) this.getView().findViewById(R.id.missions)).removeAllViews();
    ((ItemListView) this.getView().findViewById(R.id.defending_units)).removeAllViews();
    ((ItemListView) this.getView().findViewById(R.id.external_defending_units)).removeAllViews();
    ((ItemListView) this.getView().findViewById(R.id.attacking_units)).removeAllViews();
    ((ItemListView) this.getView().findViewById(R.id.external_attacking_units)).removeAllViews();
    ((ItemListView) this.getView().findViewById(R.id.movements)).removeAllViews();
  }

  @Override
  public void refresh() {
    super.refresh();
    // setup changes views, so the work is posted to the UI thread.
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        HabitatUnitsOverviewController.this.setup();
      }
    });
  }

  public void setup() {
    setTitle(Session.current.selectedHabitat().name);
    updateTitleBar();
    // Without this step, each refresh would append a second copy of every row to the lists already
    // shown.
    this.removeAllViews();
    final ItemListView troopsOnMissionList = (ItemListView) this.getView().findViewById(R.id.missions);
    final ItemListView defendingList = (ItemListView) this.getView().findViewById(R.id.defending_units);
    final ItemListView outboundDefendingList = (ItemListView) this.getView().findViewById(R.id.external_defending_units);
    final ItemListView attackingList = (ItemListView) this.getView().findViewById(R.id.attacking_units);
    final ItemListView outboundAttackingList = (ItemListView) this.getView().findViewById(R.id.external_attacking_units);
    final ItemListView troopMovementsList = (ItemListView) this.getView().findViewById(R.id.movements);
    // The selected id must map to a habitat here; a null habitat fails on the next line.
    Habitat habitat = Session.current.habitats.get(Session.current.selectedHabitatId);
    HabitatUnits units = habitat.habitatUnits;
    // A non-empty HabitatUnits can still produce an empty cumulated map, and setUpTroopStationList
    // then hides that list itself.
    if (units != null && units.size() > 0) {
      Map<Integer, Integer> attackingTroops = units.getCumulatedAttackingTroops();
      this.setUpTroopStationList(attackingTroops, attackingList, this.getString(R.string.offending_troops), TYPE_ATTACKING_TROOPS);
      Map<Integer, Integer> defendingTroops = units.getCumulatedDefendingTroops();
      this.setUpTroopStationList(defendingTroops, defendingList, this.getString(R.string.defending_troops), TYPE_DEFENDING_TROOPS);
    } else {
      // Hiding is needed because an earlier setup may have made these lists visible, and
      // removeAllViews only drops their rows.
      attackingList.setVisibility(View.GONE);
      defendingList.setVisibility(View.GONE);
    }
    // The same variable is reused: externalHabitatUnits feeds the two outbound lists in the same
    // way.
    units = habitat.externalHabitatUnits;
    if (units != null && units.size() > 0) {
      final Map<Integer, Integer> attackingTroops = units.getCumulatedAttackingTroops();
      this.setUpTroopStationList(attackingTroops, outboundAttackingList, this.getString(R.string.outbound_attacking_troops), TYPE_OUTBOUND_ATTACKING_TROOPS);
      final Map<Integer, Integer> defendingTroops = units.getCumulatedDefendingTroops();
      this.setUpTroopStationList(defendingTroops, outboundDefendingList, this.getString(R.string.outbound_defending_troops), TYPE_OUTBOUND_DEFENDING_TROOPS);
    } else {
      outboundDefendingList.setVisibility(View.GONE);
      outboundAttackingList.setVisibility(View.GONE);
    }
    // Running missions and transits each hide their list when the collection is null or empty.
    HabitatMissions runningMissions = habitat.runningMissions;
    if (runningMissions != null && runningMissions.size() > 0) {
      this.setUpRunningMissionsList(runningMissions, troopsOnMissionList, this.getString(R.string.missions));
    } else {
      troopsOnMissionList.setVisibility(View.GONE);
    }
    Transits transits = habitat.transits;
    if (transits != null && transits.size() > 0) {
      this.setUpTransitsList(transits, troopMovementsList, this.getString(R.string.transits));
    } else {
      troopMovementsList.setVisibility(View.GONE);
    }
  }

  /**
   * Shows one list of troop counts keyed by unit id, sorted by id so the order holds steady across
   * refreshes. An empty map hides the list and attaches no click handler. Every id must resolve in
   * Session.current.model.units, or the loop fails on a null unit. A tap on the list opens
   * HabitatUnitSectionsController with the given type under KEY_TYPE.
   */
  public void setUpTroopStationList(Map<Integer, Integer> units, ItemListView itemList, String header, final int type) {
    if (units.size() == 0) {
      itemList.setVisibility(View.GONE);
      return;
    }
    itemList.setVisibility(View.VISIBLE);
    itemList.setHeader(header);
    // The keys are copied into a list so they can be sorted; for example, keys {7, 2, 5} are shown
    // as 2, 5, 7.
    ArrayList<Integer> unitIdList = new ArrayList<Integer>(units.keySet());
    Collections.sort(unitIdList);
    for (Integer unitId : unitIdList) {
      final Unit unit = Session.current.model.units.findById(unitId);
      UnitItem ni = new UnitItem(getContext());
      ni.setIcon(unit.iconId);
      ni.setLabel(getString(unit.nameId), units.get(unitId).toString());
      itemList.addView(ni);
    }
    // One listener covers the whole list rather than each row, so every row opens the same section
    // type.
    itemList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        getParentController().openController(HabitatUnitSectionsController.class, args);
      }
    });
  }

  public void setUpTransitsList(Transits transits, ItemListView itemList, String header) {
    itemList.setVisibility(View.VISIBLE);
    itemList.setHeader(header);
    transits.sort();
    for (final Transit transit : transits) {
      TransitItem transitItem = new TransitItem(getContext());
      transitItem.setIcon(transit.getIconId());
      // The top text names the far end from the selected habitat. With habitat 10 selected, a
      // 10→22 transit shows 22's name and a 22→10 transit shows 22's name. Checking source for
      // null first keeps source.id from being read on a null source.
      if (transit.source != null && Session.current.selectedHabitatId.equals(transit.source.id)) {
        transitItem.setTopText(transit.destination.name);
      } else if (Session.current.selectedHabitatId.equals(transit.destination.id) && transit.source != null) {
        transitItem.setTopText(transit.source.name);
      } else if (transit.isReturning()) {
        if (transit.source == null) {
          transitItem.setTopText(transit.destination.name);
        } else if (transit.destination != null) {
          transitItem.setTopText(transit.source.name);
        }
      } else {
        transitItem.setTopText(transit.destination.name);
      }
      // destinationEta drives the completion date, the bottom text (remaining time plus absolute
      // date) and the live counter.
      transitItem.setCompleteDate(transit.destinationEta);
      String futureDate = StringUtils.formatMillis(DateTimeUtils.getDeltaTimeMillisLeft(transit.destinationEta, Session.current));
      transitItem.setBottomText(futureDate + " - " + DateTimeUtils.getDateCompleteString(getContext(), transit.destinationEta));
      transitItem.startCounter(this.getActivity(), transit.destinationEta);
      // The click handler reads the transit back from the tag instead of relying on the loop
      // variable.
      transitItem.setTag(transit);
      transitItem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          HabitatUnitsOverviewController.this.onShowTransit((Transit) v.getTag());
        }
      });
      itemList.addView(transitItem);
    }
  }

  public void setUpRunningMissionsList(HabitatMissions runningMissions, ItemListView itemList, String header) {
    itemList.setVisibility(View.VISIBLE);
    itemList.setHeader(header);
    // Rows are added in the order the collection has after sort().
    runningMissions.sort();

    for (final HabitatMission mission : runningMissions) {
      // Every running mission's primaryKey must exist in Session.current.model.missions, or missionModel
      // is null and the row fails.
      Mission missionModel = Session.current.model.missions.findById(mission.primaryKey);
      // A mission reuses the transit row layout, with mission.complete in the role of the ETA.
      final TransitItem missionItem = new TransitItem(getContext());
      missionItem.setIcon(missionModel.getIconId(getContext()));
      missionItem.setTopText(missionModel.getName(getContext()));

      missionItem.setCompleteDate(mission.complete);
      String futureDate = StringUtils.formatMillis(DateTimeUtils.getDeltaTimeMillisLeft(mission.complete, Session.current));
      missionItem.setBottomText(futureDate + " - " + DateTimeUtils.getDateCompleteString(getContext(), mission.complete));
      missionItem.startCounter(this.getActivity(), mission.complete);
      missionItem.setTag(mission);
      missionItem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          HabitatUnitsOverviewController.this.onShowMissionUnits((HabitatMission) v.getTag());
        }
      });
      itemList.addView(missionItem);
    }
  }

  /**
   * The habitat is passed by name, not by id; the opened controller must read the keys
   * "currentTransit" and "currentHabitat".
   */
  public void onShowTransit(Transit transit) {
    Bundle args = new Bundle();
    args.putSerializable("currentTransit", transit);
    args.putSerializable("currentHabitat", Session.current.selectedHabitat().name);
    getParentController().openController(UnitsOnTransitsController.class, args);
  }

  /**
   * This mirrors onShowTransit, using "currentHabitatMission" as the key for the mission.
   */
  public void onShowMissionUnits(HabitatMission mission) {
    Bundle args = new Bundle();
    args.putSerializable("currentHabitatMission", mission);
    args.putSerializable("currentHabitat", Session.current.selectedHabitat().name);
    getParentController().openController(UnitsOnMissionsController.class, args);
  }
}
