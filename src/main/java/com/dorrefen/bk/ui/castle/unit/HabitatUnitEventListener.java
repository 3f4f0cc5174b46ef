/*
 * Turns taps and slider moves in the habitat unit list into navigation, network requests or
 * changes to the counts shared with the data source. Cell taps are dispatched on the item type: 0
 * opens a habitat, 1 opens unit details, 3 sends the chosen counts as a transit, and 5 posts a
 * help request or opens help. Slider moves write the picked amount into the data source's counts
 * map, under the HabitatUnits id. They then re-bind the cells of types 7, 6 and 3. sendUnits reads
 * that same map and empties it once its request runs.
 */
package com.dorrefen.bk.ui.castle.unit;

import android.util.Pair;
import android.util.SparseIntArray;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.basic.BkSlider;
import com.dorrefen.engine.net.NetworkException;

import app.listeners.BaseListener;
import app.support.HelpshiftBridge;
import app.ui.section.SectionCellView;
import app.util.AppLogger;
import network.NetworkRequest;

import sectionlist.SectionItem;

public class HabitatUnitEventListener extends BaseListener {

  /**
   * Shared with the section that binds the views; its getUnitCounts map holds the per-HabitatUnits
   * counts that the sliders fill and sendUnits sends.
   */
  private final HabitatUnitDataSource dataSource;


  public HabitatUnitEventListener(final ListViewController controller,
                                  final HabitatUnitDataSource dataSource) {
    super(controller);
    this.dataSource = dataSource;
  }


  /**
   * Runs postBattleClash for the request's habitat id through the controller's request runner; the
   * request object is the payload of a type 5 cell.
   */
  private void joinAlliance(final HabitatUnitDataSource.HelpRequest request) {
    controller.runRequest(new NetworkRequest() {
      @Override
      public void execute() throws NetworkException {
        context.session.postBattleClash(request.habitatId);
      }
    });
  }

  /**
   * Sends only if counts exist for this HabitatUnits id and the data source's total is above zero;
   * otherwise it shows an invalid-input alert and starts no request.
   */
  public void sendUnits(final HabitatUnits habitatUnits, final int transitType) {
    final SparseIntArray unitCounts = (SparseIntArray) dataSource.getUnitCounts().get(habitatUnits.getId());
    if (unitCounts != null && dataSource.getTotalUnitCount() > 0) {
      controller.runRequest(new NetworkRequest() {
        @Override
        public void execute() throws NetworkException {
          // Clearing the outer map drops only its entries, while the captured unitCounts reference
          // still holds the chosen amounts. The transit below therefore still sends them, and the
          // next screen starts with no counts.
          getDataSource(HabitatUnitEventListener.this).getUnitCounts().clear();
          // transitType is the typeId of the tapped StationedTroops, so the same counts can go out
          // as different transit kinds.
          context.session.startTransitOfType(habitatUnits.getSourceHabitat().getId(),
              habitatUnits.getTargetHabitat().getId(), unitCounts, transitType);
        }
      });
    }
    else {
      final String title = context.getString(R.string.invalid_input);
      final String message = context.getString(R.string.no_untis_were_assigned);
      new AlertDialogs.AlertDialogBuilder()
          .setTitle(title)
          .setMessage(message)
          .setPositiveButton(
              R.string.ok)
          .build(controller.getBkActivity())
          .show();
    }
  }


  // Class Methods
  ////////////////////////////////////////////////////////////////////////////
  // Instance Methods

  /**
   * Handles user interaction.
   *
   * @param event The user interaction.
   * @return True, if the event was cosumed, false if not..
   */
  @Override
  public boolean handleEvent(final SectionEvent event) {
    // Stays false for unknown types, for taps on parts of a cell that no case checks, and for
    // slider events the slider does not claim.
    boolean eventConsumed = false;
    final SectionItem item = event.getItem();

    // the cell was selected
    if (item.hasItemClass(SectionCellView.class)) {
      final SectionCellView cell = (SectionCellView) event.getView();

      switch (item.getType()) {
        case 0:
          // Only a tap on the cell itself counts; a tap on another part of the cell falls through
          // and is left unconsumed.
          if (cell.isSelfEvent(event)) {
            final PublicHabitat habitat = (PublicHabitat) item.getPayload();
            controller.showHabitat(habitat);
            eventConsumed = true;
          }
          break;
        case 1:
          if (cell.isSelfEvent(event)) {
            // The payload is a Pair of HabitatUnits and unit type id, the same shape the section
            // binds for type 1; only the unit type is used here.
            final int unitType = (Integer) ((Pair) item.getPayload()).second;
            UnitDetailController.openUnitDetail(controller, unitType);
            eventConsumed = true;
          }
          break;
        case 3:
          if (cell.isSelfEvent(event)) {
            final HabitatUnitSection.StationedTroops troops = (HabitatUnitSection.StationedTroops) item.getPayload();
            sendUnits(troops.units, troops.typeId);
            eventConsumed = true;
          }
          break;
        case 5:
          if (cell.isSelfEvent(event)) {
            joinAlliance((HabitatUnitDataSource.HelpRequest) item.getPayload());
            eventConsumed = true;
          }
          else if (cell.isRightIconEvent(event)) {
            HelpshiftBridge.showFaqSectionByResource(controller, R.string.helpshift_call_help_id);
            eventConsumed = true;
          }
          break;
        default:
          // Every type without a case lands here and is logged as severe. This includes the cell
          // types 4, 6 and 7 that the section binds. The event is then left unconsumed.
          final String message = "Unexpected SubType" + event.getItem().getType();
          AppLogger.logSevere("HabitatUnitEventListener", message,
              new IllegalStateException(message));
          break;
      }
    }
    // one or more units were selected
    else if (item.hasItemClass(BkSlider.class)) {
      final BkSlider slider = (BkSlider) event.getView();
      if (slider.handlesEvent(event)) {
        final Pair payload = (Pair) item.getPayload();
        final HabitatUnits habitatUnits = (HabitatUnits) payload.first;
        final int unitType = (Integer) payload.second;

        // If the data source has no entry for this HabitatUnits id, the slider value is not stored
        // and the event is not consumed.
        final SparseIntArray unitCounts = (SparseIntArray) dataSource.getUnitCounts()
            .get(habitatUnits.getId());
        if (unitCounts != null) {
          // Replaces the previous amount for this unit type; for example, moving the slider to 25
          // for unit type 3 stores 3 → 25.
          unitCounts.put(unitType, event.getSlider().getValue());
          // refresh the arrival time, transport duration and transit cells
          controller.refreshItems(SectionCellView.class, 7);
          controller.refreshItems(SectionCellView.class, 6);
          // Re-binding type 3 re-evaluates hasUnits, so the send cell's enabled state follows the
          // new counts.
          controller.refreshItems(SectionCellView.class, 3);
          eventConsumed = true;
        }
      }
    }
    return eventConsumed;
  }

  /**
   * Static accessor through which the anonymous request in sendUnits reaches the data source.
   */
  static HabitatUnitDataSource getDataSource(final HabitatUnitEventListener self) {
    return self.dataSource;
  }
}
