/*
 * Shows a battle report as a column of unit lists: first the survivors and losses of the report's
 * own habitat, then the survivors and losses of each battle party. The report arrives serialized
 * in the arguments, and setup rebuilds every list from it when the view is created and again on
 * the UI thread at each refresh. Each list row opens the unit detail controller for its unit
 * through the parent controller.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorrefen.bk.util.IdCollections;
import android.util.SparseIntArray;
import com.dorrefen.bk.model.BkServerReportBattlePartyArray;
import com.dorrefen.bk.model.server.BkServerReportBattleParty;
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

  /**
   * Report read again from the arguments on each setup.
   */
  private Report report;
  /**
   * Parties looked up by key; each entry gives a habitat, its surviving units and its losses.
   */
  private BkServerReportBattlePartyArray unitsDict;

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
  public void refresh() {
    super.refresh();

    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        setup();
      }
    });
  }

  public void setup() {
    this.report = (Report) getArguments().getSerializable("report");

    // Prefer the battle parties, fall back to the defender units
    if (report.getContent().battleParties != null && report.getContent().battleParties.size() > 0) {
      unitsDict = report.getContent().battleParties;
    } else {
      unitsDict = report.getContent().defenderUnits;
    }

    setTitle(R.string.battle_report);

    LinearLayout troopsList = (LinearLayout) getView().findViewById(R.id.troops_item_lists);
    // Clears the lists from an earlier setup so a refresh does not duplicate them.
    troopsList.removeAllViews();

    // For the report's own habitat, units holds the survivors; each list is skipped when null or
    // empty, and survivors are added before losses.
    SparseIntArray losses = this.report.getContent().losses;
    SparseIntArray survivors = this.report.getContent().units;

    ItemListView unitList;
    String headline;
    if (survivors != null && survivors.size() > 0) {
      headline = getString(R.string._battle_survivors, report.getHabitat().getName());
      unitList = buildUnitList(survivors, headline);
      troopsList.addView(unitList);
    }

    if (losses != null && losses.size() > 0) {
      headline = getString(R.string._battle_losses, report.getHabitat().getName());
      unitList = buildUnitList(losses, headline);
      troopsList.addView(unitList);
    }

    if (unitsDict != null && unitsDict.size() > 0) {
      Integer key;
      SparseIntArray losses1;
      SparseIntArray survivors1;
      // Each party adds its survivors and then its losses, headed by the party habitat's display
      // name; parties with neither add nothing.
      for (Iterator<Integer> it = IdCollections.keys(this.unitsDict).iterator(); it.hasNext();) {
        key = it.next();
        losses1 = unitsDict.get(key).losses;
        survivors1 = unitsDict.get(key).units;

        if (survivors1 != null && survivors1.size() > 0) {
          headline = getString(R.string._battle_survivors, unitsDict.get(key).habitat.getDisplayName(getContext()));
          unitList = buildUnitList(survivors1, headline);
          troopsList.addView(unitList);
        }

        if (losses1 != null && losses1.size() > 0) {
          headline = getString(R.string._battle_losses, unitsDict.get(key).habitat.getDisplayName(getContext()));
          unitList = buildUnitList(losses1, headline);
          troopsList.addView(unitList);
        }
      }
    }
  }

  /**
   * Builds one titled list with a row per unit id, the ids sorted ascending, each row showing the
   * unit's icon and name and its count from the list. For example, counts {3:10, 1:4} give unit 1
   * with 4 and then unit 3 with 10.
   */
  public ItemListView buildUnitList(SparseIntArray list, String headline) {
    ItemListView unitList = new ItemListView(getContext());
    unitList.setHeader(headline);
    Unit unit;
    InformationView item;
    Integer unitKey;
    ArrayList<Integer> sorted = new ArrayList<Integer>(IdCollections.keys(list));
    Collections.sort(sorted);

    for (Iterator<Integer> it = sorted.iterator(); it.hasNext();) {
      unitKey = it.next();
      unit = Session.current.model.units.findById(unitKey);
      item = new InformationView(getContext());
      // The unit id is kept as the view tag, so the click handler reads the tapped unit from the
      // view.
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
      item.setLabel(getString(unit.nameId), String.valueOf(list.get(unitKey)));
      unitList.addView(item);
    }

    return unitList;
  }

  public void onShowUnit(final int unitPk) {
    Bundle args = new Bundle();
    args.putInt("unitPk", unitPk);
    // Opens unit details for unitPk inside the parent controller.
    getParentController().openController(UnitDetailsViewController.class, args);
  }
}
