/*
 * Builds the screen for sending units from the source habitat to support the destination habitat.
 * setup fills the target header and one slider per stationed unit type, skipping the units listed
 * as needed for conquest. Each slider change updates the inherited selectedUnits map, then
 * recomputes travel time from the slowest selected unit and the map distance and pushes duration,
 * arrival text and a day or night icon to the slider list. On commit the selection is sent with an
 * empty second dictionary through the session's support transit action on a network task, or an
 * error dialog appears when the list reports no units.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.map.MapUtil;
import com.dorrefen.bk.model.HabitatUnit;
import com.dorrefen.bk.model.game.Modifiers;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.items.InformationView;
import com.dorrefen.bk.view.items.SliderItem;
import com.dorrefen.bk.view.items.UnitSliderItemList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class SupportController extends AbstractHabitatActionController {

  public static String getInfoHtmlFile() {
    return "Transit-0.html";
  }

  /** Units slider view shown for the user. */
  private UnitSliderItemList unitSliders;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
    final View view = inflater.inflate(R.layout.support_view, container, false);
    return view;
  }

  /**
   * Setup the {@link Controller}.
   */
  @Override
  public void setup() {
    super.setup();
    this.updateTitleBar();
    this.setupHeader();
    this.setupUnitSliderSection();
    this.setupBottom();

    /* defend habitat button */
    this.btnCommit.setLabel(this.getString(R.string.defend_habitat));
    this.btnCommit.setIcon(R.drawable.transit_defense);
  }

  @Override
  public void setupHeader() {
    // Replaces the inherited header with a fixed target-habitat headline and the destination's
    // name beside a castle icon.
    final TextView headline = (TextView) this.getView().findViewById(R.id.header);
    headline.setText(this.getString(R.string.target_habitat));

    final InformationView targetName = (InformationView) this.getView().findViewById(
        R.id.target_name);
    targetName.setBackgroundResource(R.drawable.ui_item_background_single);
    targetName.setLabel(this.destHabitat.name);
    targetName.setIcon(R.drawable.button_castle);
  }

  public void setupUnitSliderSection() {
    this.unitSliders = (UnitSliderItemList) this.getView().findViewById(R.id.units);
    this.unitSliders.removeAllViews();
    HabitatUnit habitatUnit = null;
    // habitatUnit stays null when the habitat has no unit records, which the next test treats like
    // having no units.
    if (this.srcHabitat.habitatUnits != null && this.srcHabitat.habitatUnits.size() > 0) {
      habitatUnit = this.srcHabitat.habitatUnits.getStationedUnit();
    }

    // The list is hidden when source and destination are the same habitat or nothing is stationed;
    // the update listener is still registered after the branch.
    if (this.srcHabitat.id.equals(this.destHabitat.id) || habitatUnit == null
        || habitatUnit.habitatUnits == null || habitatUnit.habitatUnits.size() <= 0) {
      this.unitSliders.setVisibility(View.GONE);
    } else {
      this.unitSliders.setHeader(this.getContext().getString(R.string.available_units));
      final ArrayList<Integer> sortedKeys = new ArrayList<Integer>(habitatUnit.habitatUnits
          .keySet());
      // Conquest units are removed from the keys, so they never get a slider and cannot be chosen
      // here.
      sortedKeys.removeAll(Session.current.defaultvalues.unitsNeededForConquest);
      // Sorting by unit key gives a fixed slider order whatever the map's iteration order.
      Collections.sort(sortedKeys);

      for (final Integer unitPk : sortedKeys) {
        final Unit unit = Session.current.model.units.findById(unitPk);
        final SliderItem unitSlider = new SliderItem(this.getContext());
        unitSlider.setSliderId(unitPk);
        unitSlider.setId(unitPk);
        unitSlider.setThumbDrawableId(unit.iconId);
        // The maximum is the count of that unit stationed in the habitat.
        unitSlider.setMaximumValue(habitatUnit.habitatUnits.get(unitPk), true);
        unitSlider.setLabel(this.getContext().getString(unit.nameId));
        unitSlider.setOnSeekBarChangeListener(this.unitSliders);
        this.unitSliders.addView(unitSlider);
      }

      // Duration and arrival rows start at zero seconds; onUnitSelectionChange overwrites them
      // once a unit is chosen.
      this.unitSliders.durationInformationView = new InformationView(this.getContext());
      this.unitSliders.durationInformationView.setLabel(this.getContext().getString(
          R.string.transport_duration), StringUtils.formatSeconds(0L));
      this.unitSliders.durationInformationView.setIcon(R.drawable.duration);
      this.unitSliders.addView(this.unitSliders.durationInformationView);
      this.unitSliders.arrivalInformationView = new InformationView(this.getContext());
      this.unitSliders.arrivalInformationView.setLabel(this.getContext().getString(
          R.string.destination_eta), StringUtils.formatSeconds(0L));
      this.unitSliders.arrivalInformationView.setIcon(R.drawable.duration);
      this.unitSliders.addView(this.unitSliders.arrivalInformationView);
      this.unitSliders.setVisibility(View.VISIBLE);
    }
    this.unitSliders.setOnUpdateSeekbarsListener(this);
  }

  @Override
  public void onUnitSelectionChange(final Integer unitPk, final Integer newAmount,
      final boolean fromUser) {
    // Missing entries count as 0, and a zero new amount removes the key, so selectedUnits holds
    // only units with a positive count.
    Integer oldAmount = 0;
    if (this.selectedUnits.containsKey(unitPk)) {
      oldAmount = this.selectedUnits.get(unitPk);
    }
    if (newAmount > 0) {
      this.selectedUnits.put(unitPk, newAmount);
    } else if (newAmount == 0 && oldAmount > 0) {
      this.selectedUnits.remove(unitPk);
    }

    // The slowest selected unit sets the travel speed; null means nothing is selected.
    final Unit slowest = Session.current.model.units.getSlowestUnit(this.selectedUnits.keySet());

    if (slowest != null) {
      final Modifiers habitatModifiers = HabitatUtils.getModifierForHabitat(Session.current.habitats
          .get(this.srcHabitat.id), Session.current.model);
      Integer secondsPerField;
      // Without habitat modifiers the unit's base seconds per field is used; otherwise the
      // modifiers give an adjusted movement duration for that unit.
      if (habitatModifiers == null || habitatModifiers.size() <= 0) {
        secondsPerField = slowest.secondsPerField;
      } else {
        secondsPerField = habitatModifiers.getMovementDuration(this.getContext(), slowest);
      }
      // e.g. 5 fields at 600 seconds per field gives 3000 seconds, passed on as 3,000,000 ms.
      final Integer time = MapUtil.distance(this.srcHabitat, this.destHabitat) * secondsPerField;
      final String arrival = DateTimeUtils.getArrivalTimeToString(this.getContext(), time * 1000L);
      this.unitSliders.update(this.srcHabitat, time, arrival);
      final Date arrTime = DateTimeUtils.getArrivalTime(time * 1000L);
      // When dawn's hour comes before dusk's, day is [dawn, dusk). Otherwise the night window
      // [dusk, dawn) is tested and any hour outside it is day; e.g. dusk 2, dawn 10: hour 5 is
      // night and hour 23 is day.
      if (Session.current.dawn.getHours() < Session.current.dusk.getHours()) {
        if (arrTime.getHours() >= Session.current.dawn.getHours()
            && arrTime.getHours() < Session.current.dusk.getHours()) {
          this.unitSliders.setArrivalIcon(R.drawable.day_icon);
        } else {
          this.unitSliders.setArrivalIcon(R.drawable.night_icon);
        }
      } else {
        if (arrTime.getHours() >= Session.current.dusk.getHours()
            && arrTime.getHours() < Session.current.dawn.getHours()) {
          this.unitSliders.setArrivalIcon(R.drawable.night_icon);
        } else {
          this.unitSliders.setArrivalIcon(R.drawable.day_icon);
        }
      }
    } else {
      // With no units selected the rows reset to zero and the arrival icon falls back to the
      // duration icon.
      this.unitSliders.update(this.srcHabitat, 0, StringUtils.formatSeconds(0L));
      this.unitSliders.setArrivalIcon(R.drawable.duration);
    }
  }

  /**
   * Support sends only units, so resource changes are ignored.
   */
  @Override
  public void onResourceSelectionChange(final Integer resourceId, final Integer newAmount,
      final boolean fromUser) {}

  @Override
  public void onButtonFired() {
    // The check asks the slider list for its selected count rather than reading selectedUnits.
    if (this.unitSliders.getSelectedUnits() > 0) {
      AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
        @Override
        public void doNetwork() throws NetworkException, NetworkError {
          // selectedUnits is encoded with StringUtils.urlDict; the last argument is an empty map
          // encoded the same way.
          Session.current.transitActionSupport(SupportController.this.srcHabitat.id,
              SupportController.this.destHabitat.id,
              StringUtils.urlDict(SupportController.this.selectedUnits),
              StringUtils.urlDict(new HashMap<Integer, Integer>()));
        }
      });
    } else {
      this.showErrorDialog(this.getString(R.string.insuffient_capacity), this
          .getString(R.string.please_assign_more_transport_units_or_reduce_the_amount_of_resources));
    }
  }

  @Override
  public String getInfoFile() {
    return getInfoHtmlFile();
  }
}
