/*
 * Binds each item of the habitat unit list to its view. The layout is chosen by item type, and
 * each type reads the payload that the data source placed in the item. The cell types are 0 for
 * the habitat header, 1 for a unit with its present amount, 3 for a send button, 4 for a trade
 * value, 5 for a help request, 6 for transport duration and 7 for arrival time. Slider type 2
 * picks an amount for each unit type. Types 3, 6 and 7 read the data source's current counts on
 * every bind, so the listener's refresh after a slider move updates them.
 */
package com.dorrefen.bk.ui.castle.unit;

import android.util.Pair;
import android.util.SparseIntArray;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.BuildingType;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import app.listeners.SectionCommandHandler;
import app.modifier.Trade;
import app.ui.section.SectionCellView;
import app.util.AppLogger;
import app.util.TimeUtils;

import binding.BaseSection;

import sectionlist.SectionItem;

public class HabitatUnitSection extends BaseSection {

  /**
   * Same object handed to the superclass, kept with its concrete type so that hasUnits,
   * calculateCost and getUnitCounts can be called without casts.
   */
  private final HabitatUnitDataSource dataSource2;


  public HabitatUnitSection(final HabitatUnitDataSource dataSource, final BkActivity activity, final EventListener listener, final SectionCommandHandler handler) {
    super(dataSource, activity, listener, handler);
    dataSource2 = dataSource;
  }


  // Class Methods
  ////////////////////////////////////////////////////////////////////////////
  // Instance Methods

  @Override
  public void bindView(final View view, final SectionItem item) {
    if (item.hasItemClass(SectionCellView.class)) {
      final SectionCellView cell = (SectionCellView) view;

      switch (item.getType()) {
        case 0:
          final PublicHabitat habitat = (PublicHabitat) item.getPayload();
          cell.setLeftIcon(habitat.getHabitatType().getIconId());
          cell.setPrimaryText(context.getNameFormatter().format(habitat.getName(context)));
          cell.setSecondaryText(context.getString(R.string.xd_points, habitat.getPoints()));
          break;
        case 1:
          final Pair payload = (Pair) item.getPayload();
          final HabitatUnits habitatUnits = (HabitatUnits) payload.first;
          final int unitType = (Integer) payload.second;

          // If the lookup returns null, icon and name are not set, so the view keeps whatever it
          // showed before; the amount is still written.
          final BuildingType unit = (GameUnit) context.session.gameModel.unitList.findById(unitType);

          // This is the amount present in the HabitatUnits itself, not the amount picked on a
          // slider.
          final int amount = habitatUnits.getUnitCounts().get(unitType);

          if (unit != null) {
            cell.setLeftIcon(unit.getIconId(context));
            cell.setPrimaryText(unit.getName(context));
          }
          cell.setRightIconWithText(R.drawable.clickable_arrow, String.valueOf(amount));
          break;
        case 3:
          final StationedTroops troops = (StationedTroops) item.getPayload();
          // Only the DEFENSE transit id gets the defense return icon; any other typeId shows the
          // attack return icon.
          cell.setLeftIcon(troops.typeId == Transit.Type.DEFENSE.id ? R.drawable.transit_defense_return : R.drawable.transit_attack_return);
          cell.setPrimaryText(troops.title);
          cell.setButtonMode(true);

          final HabitatUnits units = troops.units;
          // Both the enabled look and selectability follow hasUnits, and they are re-evaluated
          // each time the listener refreshes type 3 after a slider move.
          final boolean hasUnits = dataSource2.hasUnits(units);
          cell.setEnabled(hasUnits);
          item.setSelectable(hasUnits);
          break;
        case 6:
          cell.setPrimaryText(R.string.transport_duration);
          cell.setLeftIcon(R.drawable.duration);

          final TransitInfo transitInfo = (TransitInfo) item.getPayload();
          // The result of calculateCost is formatted as a duration here, and type 7 adds the same
          // value to the current time.
          cell.setRightText(TimeUtils.formatDuration(dataSource2.calculateCost(context, transitInfo)));
          break;
        case 7:
          final TransitInfo info = (TransitInfo) item.getPayload();
          final long cost = dataSource2.calculateCost(context, info);

          cell.setPrimaryText(R.string.destination_eta);

          // A cost of zero or less shows a zero duration with the duration icon instead of an
          // arrival date.
          if (cost > 0) {
            // calculateCost returns a duration, as type 6 shows, so the arrival time is now plus
            // that duration.
            final BkDeviceDate date = BkDeviceDate.fromTimestamp(TimeUtils.currentTime() + cost);
            cell.setLeftIcon(date.getIconId(context));
            cell.setRightText(date.format(context));
          }
          else {
            cell.setLeftIcon(R.drawable.duration);
            cell.setRightText(TimeUtils.formatDuration(0L));
          }
          break;
        case 5:
          final HabitatUnitDataSource.HelpRequest request = (HabitatUnitDataSource.HelpRequest) item.getPayload();
          cell.setButtonMode(true);
          cell.setLeftIcon(R.drawable.button_alliance);
          cell.setPrimaryText(request.helpType.getTitleResId());
          cell.setRightIcon(android.R.drawable.ic_menu_info_details);
          // The cell is disabled once help was already sought, but setPartEnabled re-enables the
          // right info icon so the listener's FAQ path still works.
          cell.setEnabled(!request.alreadySoughtHelp);
          cell.setPartEnabled(true, R.id.right_icon);
          break;
        case 4:
          // The payload is a Pair of Trade and an int value; the value is shown as plain text.
          final Pair tradePayload = (Pair) item.getPayload();
          final Trade trade = (Trade) tradePayload.first;
          final int value = (Integer) tradePayload.second;
          cell.setLeftIcon(trade.getIconResId(context));
          cell.setPrimaryText(trade.getName(context));
          cell.setRightText(String.valueOf(value));
          break;
        default:
          final String message = "Unexpected SubType" + item.getType();
          AppLogger.logWarning("HabitatUnitSection", message, new IllegalStateException(message));
          break;
      }
    }
    // slider for entering the desired amount
    else if (item.hasItemClass(BkSlider.class)) {
      final BkSlider slider = (BkSlider) view;
      switch (item.getType()) {
        case 2:
          final Pair payload = (Pair) item.getPayload();
          final HabitatUnits habitatUnits = (HabitatUnits) payload.first;
          final int unitType = (Integer) payload.second;

          final BuildingType unit = (GameUnit) context.session.gameModel.unitList.findById(unitType);

          final int amount = habitatUnits.getUnitCounts().get(unitType);

          if (unit != null) {
            slider.setTextAndIcon(unit.getName(context), unit.getIconId(context));
          }
          // The range is 0 to the present amount in steps of 1, and max available equals max, so
          // the whole stock can be picked; for example, an amount of 40 gives 0..40.
          slider.setProgressStep(1);
          slider.setMin(0);
          slider.setMaxAvailable(amount);
          slider.setMax(amount);

          final SparseIntArray unitCounts = (SparseIntArray) dataSource2.getUnitCounts().get(habitatUnits.getId());

          // Without an entry for this HabitatUnits id, the progress is not set, so the slider
          // keeps its previous progress.
          if (unitCounts != null) {
            slider.setProgress(unitCounts.get(unitType));
          }
          // Runs after range and progress are set, so the labels show the final values.
          slider.updateLabels();
          break;
        default:
          final String message = "Unexpected SubType" + item.getType();
          AppLogger.logWarning("HabitatUnitSection", message, new IllegalStateException(message));
          return;
      }
    }
  }

  /**
   * Immutable payload of the type 6 and 7 cells, passed to calculateCost to get the transit
   * duration between the habitat and the target.
   */
  public static class TransitInfo {

    public final String label;
    public final Habitat habitat;
    public final PublicHabitat target;


    public TransitInfo(final String label, final Habitat habitat, final PublicHabitat target) {
      this.label = label;
      this.habitat = habitat;
      this.target = target;
    }
  }

  /**
   * Payload of a type 3 cell: typeId picks the icon and is passed to sendUnits as the transit
   * type, and title is a string resource id.
   */
  public static class StationedTroops {

    public final int typeId;
    public final UnitStationedDataSource.TroopType troopType;
    public final HabitatUnits units;
    public final int title;


    public StationedTroops(final int typeId, final UnitStationedDataSource.TroopType troopType,
                           final HabitatUnits units, final int title) {
      this.typeId = typeId;
      this.troopType = troopType;
      this.units = units;
      this.title = title;
    }
  }
}
