/*
 * Lists the units a habitat mission uses, taken from the mission's unit consumption, as clickable
 * items sorted by unit key. The mission comes from the arguments in onCreate. setup rebuilds the
 * list on start and on refresh, and tapping an item opens UnitDetailsViewController for that unit.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.util.IdCollections;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.HabitatMission;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.UnitItem;

import java.util.ArrayList;
import java.util.Collections;

public class UnitsOnMissionsController extends Controller {
  HabitatMission habitatMission;
  String habitatName;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
    final View view = inflater.inflate(R.layout.view_simple_item_list, container, false);
    return view;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.setTitle(Session.current.selectedHabitat().name);
    this.updateTitleBar();
    final Bundle args = this.getArguments();
    this.habitatMission = (HabitatMission) args.getSerializable("currentHabitatMission");
    this.habitatName = args.getString("currentHabitat");
  }

  @Override
  public void onStart() {
    super.onStart();
    this.setup();
  }

  @Override
  public void refresh() {
    super.refresh();
    this.runOnUiThread(new Runnable() {
      public void run() {
        UnitsOnMissionsController.this.setup();
      }
    });
  }

  public void setup() {
    this.setTitle(Session.current.selectedHabitat().name);
    this.updateTitleBar();

    final ItemListView troopsOnMissionList = (ItemListView) this.getView().findViewById(R.id.items);
    // Emptied first so each setup rebuilds the list instead of appending to it.
    troopsOnMissionList.removeAllViews();

    if (this.habitatMission != null) {
      // The mission definition is looked up by the habitat mission's primaryKey.
      final Mission mission = Session.current.model.missions.findById(this.habitatMission.primaryKey);
      troopsOnMissionList.setVisibility(View.VISIBLE);
      troopsOnMissionList.setHeader(this.getString(R.string.units_on_mission));
      final ArrayList<Integer> sortedKeys = new ArrayList<Integer>(IdCollections.keys(mission.unitConsumption));
      Collections.sort(sortedKeys);
      for (final Integer key : sortedKeys) {
        final Unit unit = Session.current.model.units.findById(key);
        final UnitItem item = new UnitItem(this.getContext());
        item.setIcon(unit.iconId);
        // The tag carries the unit key so the shared click handler can read it back from the
        // tapped view.
        item.setTag(unit.primaryKey);
        // The second label is that unit's consumption count for the mission.
        item.setLabel(this.getString(unit.nameId), String.valueOf(mission.unitConsumption.get(key)));
        item.setOnClickListener(new View.OnClickListener() {
          public void onClick(final View v) {
            final Integer unitPk = (Integer) v.getTag();
            UnitsOnMissionsController.this.onShowUnitDetails(unitPk);
          }
        });
        troopsOnMissionList.addView(item);
      }
    } else {
      // Without a mission in the arguments the list stays hidden.
      troopsOnMissionList.setVisibility(View.GONE);
    }
  }

  public void onShowUnitDetails(final int unitId) {
    final Bundle arguments = new Bundle();
    // This key must match what UnitDetailsViewController reads in onContentCreated.
    arguments.putInt("unitPk", unitId);
    this.getParentController().openController(UnitDetailsViewController.class, arguments);
  }
}
