/*
 * Builds the screen that sends a spy from the source habitat to the destination habitat, paid with
 * resources chosen on sliders. setup resets the selection and fills the rates map. It computes
 * travel time from map distance and the session's spy seconds per field, then builds one slider
 * per rate key plus duration and arrival rows. Slider moves reach onResourceSelectionChange, which
 * keeps selectedResources and the inherited usedCapacity in step and relabels the sliders. On
 * commit the selected amounts are summed and sent through the session's send-spy transit action on
 * a network task, or an error dialog is shown when nothing is selected.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.map.MapUtil;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.Resources;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.items.InformationView;
import com.dorrefen.bk.view.items.ResourceSliderItemList;
import com.dorrefen.bk.view.items.SliderItem;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SendSpyController extends AbstractHabitatActionController {

  /**
   * Static so the info file name can be read without an instance; getInfoFile returns the same
   * value.
   */
  public static String getInfoHtmlFile() {
    return "Transit-6.html";
  }

  /** contains the capacity rates for each resource type */
  private final Map<Integer, Integer> rates = new HashMap<Integer, Integer>();
  /**
   * Resource key to the amount chosen on its slider. Only positive amounts are kept, so an empty
   * map means nothing is selected and the commit button shows an error.
   */
  private final Map<Integer, Integer> selectedResources = new HashMap<Integer, Integer>();
  private ResourceSliderItemList resourceSliders;
  /**
   * Arrival time text derived from time in setup and shown in the arrival row.
   */
  private String arrival;
  /**
   * Travel time in seconds, set in setup; multiplied by 1000 wherever a millisecond offset is
   * needed.
   */
  private Integer time;

  /** Moves every resource slider to its maximum value. */
  protected final View.OnClickListener maxButtonClickHandler = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      // Same empty check as setupResourceSliderSection, which builds sliders only when the habitat
      // has resources.
      final Resources habitatResources = SendSpyController.this.srcHabitat.resources;
      if (habitatResources != null && habitatResources.size() > 0) {
        // Each slider was given its resource key as view id, so every key in rates locates its
        // slider.
        for (final Integer resPk : SendSpyController.this.rates.keySet()) {
          final SliderItem resourceSlider = (SliderItem) SendSpyController.this.resourceSliders
              .findViewById(resPk);
          resourceSlider.stepSeekbarToMax();
        }
      }
    }
  };

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
    final View view = inflater.inflate(R.layout.send_spy_view, container, false);
    return view;
  }

  /**
   * Setup the {@link Controller}.
   */
  @Override
  public void setup() {
    // Resets the selection so the deltas computed in onResourceSelectionChange start from zero on
    // every setup.
    this.selectedResources.clear();
    super.setup();
    this.updateTitleBar();
    // rates decides which sliders exist and the step each moves by; with the single entry put
    // here, one slider stepping by 1 is built.
    this.rates.clear();
    /* TODO change to something based Model/Round */
    this.rates.put(5, 1);
    this.setupHeader();
    // Travel time is map distance times spy seconds per field, e.g. 4 fields at 30 seconds gives
    // 120 seconds. This must run before setupResourceSliderSection, which reads time and arrival.
    this.time = MapUtil.distance(this.srcHabitat, this.destHabitat)
        * Session.current.defaultvalues.spySecondsPerField;
    this.arrival = DateTimeUtils.getArrivalTimeToString(this.getContext(), this.time * 1000L);
    this.setupResourceSliderSection();
    this.setupBottom();
    /* send spy button */
    this.btnCommit.setLabel(this.getString(R.string.send_spy));
    this.btnCommit.setIcon(R.drawable.transit_spy);
  }

  private void setupResourceSliderSection() {
    // The list is emptied first so repeated setup calls do not stack duplicate sliders.
    this.resourceSliders = (ResourceSliderItemList) this.getView().findViewById(R.id.resources);
    this.resourceSliders.removeAllViews();
    final Resources habitatResources = this.srcHabitat.resources;
    // With no resources the list is hidden and no sliders are built; the update listener is still
    // registered after the branch.
    if (habitatResources == null || habitatResources.size() <= 0) {
      this.resourceSliders.setVisibility(View.GONE);
    } else {
      this.resourceSliders.setHeader(this.getContext().getString(R.string.available_resources));
      for (final Integer resPk : this.rates.keySet()) {
        final GameResource resource = Session.current.model.resources.findById(resPk);
        final SliderItem resourceSlider = new SliderItem(this.getContext());
        resourceSlider.setSliderId(resPk);
        // The view id equals the resource key so maxButtonClickHandler and updateResourceSlider
        // can find the slider again by key.
        resourceSlider.setId(resPk);
        resourceSlider.setThumbDrawableId(resource.iconId);
        // The step comes from rates, so a rate of 1 lets the slider move one unit at a time.
        resourceSlider.setProgressStep(this.rates.get(resPk));
        // TODO adjust max Value of slider to remaining space
        resourceSlider.setMaximumValue(habitatResources.get(resPk).available(), true);
        final String resourceName = this.getContext().getString(resource.nameId);
        resourceSlider.setLabel(resourceName);
        // The list is the seek bar listener; this controller is registered on the list at the end
        // of the method.
        resourceSlider.setOnSeekBarChangeListener(this.resourceSliders);
        resourceSlider.enableSlider(true);
        this.resourceSliders.addView(resourceSlider);
      }
      this.resourceSliders.durationInformationView = new InformationView(this.getContext());
      this.resourceSliders.durationInformationView.setIcon(R.drawable.duration);
      this.resourceSliders.durationInformationView.setLabel(
          this.getContext().getString(R.string.transport_duration),
          StringUtils.formatSeconds(this.time));
      this.resourceSliders.addView(this.resourceSliders.durationInformationView);
      this.resourceSliders.arrivalInformationView = new InformationView(this.getContext());
      this.resourceSliders.arrivalInformationView.setLabel(
          this.getContext().getString(R.string.destination_eta), this.arrival);
      // The day icon is chosen when the arrival hour lies in [dawn hour, dusk hour); e.g. dawn 6,
      // dusk 22 and arrival 23:10 give hour 23 and the night icon.
      final Date arrTime = DateTimeUtils.getArrivalTime(this.time * 1000L);
      if (arrTime.getHours() >= Session.current.dawn.getHours()
          && arrTime.getHours() < Session.current.dusk.getHours()) {
        this.resourceSliders.arrivalInformationView.setIcon(R.drawable.day_icon);
      } else {
        this.resourceSliders.arrivalInformationView.setIcon(R.drawable.night_icon);
      }
      this.resourceSliders.addView(this.resourceSliders.arrivalInformationView);
      this.resourceSliders.setVisibility(View.VISIBLE);
    }
    this.resourceSliders.setOnUpdateSeekbarsListener(this);
  }

  /**
   * Relabels each slider named in rates and reapplies its step, looking sliders up through this
   * controller's findViewById by resource key. Hides the list when the habitat has no resources;
   * maximum values stay as set in setup.
   */
  public void updateResourceSlider(final Habitat habitat, final Map<Integer, Integer> rates) {
    final Resources habitatResources = habitat.resources;
    if (habitatResources == null || habitatResources.size() <= 0) {
      this.resourceSliders.setVisibility(View.GONE);
    } else {
      for (final Integer resPk : rates.keySet()) {
        SliderItem resourceSlider;
        final GameResource resource = Session.current.model.resources.findById(resPk);
        resourceSlider = (SliderItem) this.findViewById(resPk);
        final String resourceName = this.getContext().getString(resource.nameId);
        resourceSlider.setLabel(resourceName);
        resourceSlider.setProgressStep(rates.get(resPk));
        resourceSlider.enableSlider(true);
      }
    }
  }

  /**
   * Spies take no units, so unit changes are ignored.
   */
  @Override
  public void onUnitSelectionChange(final Integer unitPk, final Integer newAmount,
      final boolean fromUser) {

  }

  @Override
  public void onResourceSelectionChange(final Integer resourceId, final Integer newAmount,
      final boolean fromUser) {
    // A resource absent from the map counts as 0, the state after setup or after its slider went
    // back to zero.
    Integer oldAmount = 0;
    if (this.selectedResources.containsKey(resourceId)) {
      oldAmount = this.selectedResources.get(resourceId);
    }
    // Delta against the previous amount; e.g. moving from 30 to 10 gives -20, which is added to
    // usedCapacity below.
    final Integer variance = newAmount - oldAmount;
    // Zero amounts are removed rather than stored, which keeps a non-empty selectedResources
    // meaning something is selected.
    if (newAmount > 0) {
      this.selectedResources.put(resourceId, newAmount);
    } else if (newAmount == 0 && oldAmount > 0) {
      this.selectedResources.remove(resourceId);
    }
    this.usedCapacity += variance;
    /* update the resource sliders */
    if (this.resourceSliders.getVisibility() == View.VISIBLE) {
      this.updateResourceSlider(this.srcHabitat, this.rates);
    }
  }

  /**
   * Sums each selected amount divided by its rate with integer division, e.g. 7 at rate 2 adds 3,
   * and stores the total in the inherited resultAmount as well as returning it.
   */
  public Integer getExchangeResultAmount() {
    this.resultAmount = 0;

    if (this.selectedResources.size() > 0) {
      for (final Integer resourceId : this.selectedResources.keySet()) {
        this.resultAmount += this.selectedResources.get(resourceId) / this.rates.get(resourceId);
      }
    }
    return this.resultAmount;
  }

  @Override
  public void onButtonFired() {

    if (this.selectedResources.size() > 0) {
      // The request only starts when at least one resource is selected.
      AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

        public void doNetwork() throws NetworkException, NetworkError {
          // Amounts of all selected resources are added into the single value sent as the payment.
          int copperAmount = 0;
          for (final Integer resourceId : SendSpyController.this.selectedResources.keySet()) {
            copperAmount += SendSpyController.this.selectedResources.get(resourceId);
          }
          Session.current.transitActionSendSpy(
              SendSpyController.this.srcHabitat.id, SendSpyController.this.destHabitat.id,
              copperAmount);
        }
      });
    } else {
      // Title and message both use the resources-needed text; the message appends the copper name
      // after a colon.
      this.showErrorDialog(this.getString(R.string.resources_needed), this
          .getString(R.string.resources_needed)
          + ":" + this.getString(R.string.copper));
    }
  }

  @Override
  public String getInfoFile() {
    return getInfoHtmlFile();
  }
}
