package com.dorrefen.bk.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.InformationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Shows the survivors and losses of the parties of a battle report.
 * 
 */
public class JalraliaDetailsController extends Controller {

  private Report report;
  private Map<Integer, Report.DefenderUnit> unitsDict;

  @Override
  public void onCreate() {
    super.onCreate();
    setTitle(R.string.battle_report);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
    final View view = inflater.inflate(R.layout.controller_jalralia_details, container, false);
    return view;
  }

  @Override
  public void onViewCreated() {
    super.onViewCreated();
    setup();
  }

  @Override
  public void update() {
    super.update();

    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        setup();
      }
    });
  }

  /**
   * Rebuilds every list from scratch on each call, so it can run again on every update without
   * duplicating rows.
   */
  public void setup() {
    this.report = (Report) getArguments().getSerializable("report");

    // Prefer the battle parties, fall back to the defender units
    if (report.variables.battleParties != null && report.variables.battleParties.size() > 0) {
      // Battle parties take precedence whenever they hold at least one entry; defender units are
      // shown only when there are none.
      unitsDict = report.variables.battleParties;
    } else {
      unitsDict = report.variables.defenderUnits;
    }

    setTitle(R.string.battle_report);

    LinearLayout troopsList = (LinearLayout) getView().findViewById(R.id.troops_item_lists);
    // Clears the lists added by an earlier setup before adding new ones.
    troopsList.removeAllViews();

    Map<Integer, Integer> losses = this.report.variables.loss;
    Map<Integer, Integer> survivors = this.report.variables.units;

    ItemListView unitList;
    String headline;
    // An empty or null map adds no list at all, so a party with nothing to show gets no headline
    // either.
    if (survivors != null && survivors.size() > 0) {
      headline = getString(R.string._battle_survivors, report.habitat.name);
      unitList = buildUnitList(survivors, headline);
      troopsList.addView(unitList);
    }

    if (losses != null && losses.size() > 0) {
      headline = getString(R.string._battle_losses, report.habitat.name);
      unitList = buildUnitList(losses, headline);
      troopsList.addView(unitList);
    }

    if (unitsDict != null && unitsDict.size() > 0) {
      Integer key;
      Map<Integer, Integer> losses1;
      Map<Integer, Integer> survivors1;
      // Each party gets a survivors list, then a losses list, in the key order of the map.
      for (Iterator<Integer> it = this.unitsDict.keySet().iterator(); it.hasNext();) {
        key = it.next();
        losses1 = unitsDict.get(key).loss;
        survivors1 = unitsDict.get(key).units;

        if (survivors1 != null && survivors1.size() > 0) {
          headline = getString(R.string._battle_survivors, unitsDict.get(key).habitat.name);
          unitList = buildUnitList(survivors1, headline);
          troopsList.addView(unitList);
        }

        if (losses1 != null && losses1.size() > 0) {
          headline = getString(R.string._battle_losses, unitsDict.get(key).habitat.name);
          unitList = buildUnitList(losses1, headline);
          troopsList.addView(unitList);
        }
      }
    }
  }

  /**
   * Builds one list of units sorted by ascending unit id, each row showing the unit's name and the
   * count stored for it in the map.
   */
  public ItemListView buildUnitList(Map<Integer, Integer> list, String headline) {
    ItemListView unitList = new ItemListView(context());
    unitList.setHeader(headline);
    Unit unit;
    InformationView item;
    Integer unitKey;
    ArrayList<Integer> sorted = new ArrayList<Integer>(list.keySet());
    Collections.sort(sorted);

    for (Iterator<Integer> it = sorted.iterator(); it.hasNext();) {
      unitKey = it.next();
      // The id must exist in the game model; an unknown id leaves unit null and the row setup
      // below fails.
      unit = session().model.units.findById(unitKey);
      item = new InformationView(context());
      // The tag carries the unit id to the shared click handler, which reads it back to open that
      // unit's details.
      item.setTag(unitKey);
      item.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // show unit details
          Integer id = (Integer) v.getTag();
          onShowUnit(id);
        }
      });
      item.setIcon(unit.iconId);
      item.setLabel(getString(unit.nameId), list.get(unitKey).toString());
      unitList.addView(item);
    }

    return unitList;
  }

  public void onShowUnit(final int unitPk) {
    Bundle args = new Bundle();
    args.putInt("unitPk", unitPk);
    parent().openController(UnitDetailsViewController.class, args);
  }
}
