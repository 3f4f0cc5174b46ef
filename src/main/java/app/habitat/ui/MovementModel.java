/*
 * Builds the list of section items for a screen that sends units and resources from the session's
 * current habitat toward a target, choosing content by an integer mode (21 to 25). buildActions is
 * the entry point: it assigns the habitat, rejects invalid or unit-less cases, creates the
 * sentUnits and sentResources counts, and picks per-mode selectedAmounts and amountNeeded. It then
 * calls refreshActions, which rebuilds the unit sliders and resource slots and runs
 * recalculateAmounts to derive capacity, used amount, slot count and duration. The inner value
 * holders expose totalAmount, leftover and sentUnits to those sliders and slots, which also write
 * into the shared count maps. buildActions has to run before refreshActions, refreshSets or
 * rebalanceResources, because those read habitat and the count maps it sets up.
 */
package app.habitat.ui;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.ModelObjectList;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.ResourceMap;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import app.section.cell.SectionCellFactory;
import app.modifier.Building;
import app.modifier.Trade;
import sectionlist.BaseSection;
import sectionlist.SectionItem;
import sectionlist.ValueHolder;
import app.util.AppLogger;
import app.util.ArrayUtils;
import app.util.BoundedCounter;
import app.util.TimeUtils;

public class MovementModel extends BaseSection {

  /**
   * Sorts keys in natural order, except that any comparison with 6 as the second argument returns
   * -1, which pushes 6 toward the end; for keys {6, 2, 5} a sort yields {2, 5, 6}. The same order
   * is used when building slots and when listing them.
   */
  private static final ArrayUtils.IntComparator RESOURCE_ORDER = new ArrayUtils.IntComparator() {
    @Override
    public int compare(int o1, int o2) {
      if (o2 == 6) {
        return -1;
      }
      return Integer.valueOf(o1).compareTo(Integer.valueOf(o2));
    }
  };
  /**
   * Passed to every ResourceSlot so the slots can read the current used amount and the total
   * capacity without holding the model.
   */
  private final LeftoverValue leftoverValue = new LeftoverValue();
  private final TotalValue totalValue = new TotalValue();
  private final SentUnitsValue sentUnitsValue = new SentUnitsValue();
  /**
   * Selects the per-mode branches in buildActions and recalculateAmounts, and doubles as the item
   * type of the final button added to items.
   */
  private int mode;
  /**
   * Chosen arrival time; setEtaOffset sets it, getValidArrivalDate may move it forward to the
   * deadline, and refreshActions clears it.
   */
  protected BkDeviceDate arrivalDate;
  private Building belsaRen;
  private Trade habitatResource;
  private PublicHabitat publicHabitat;
  private Transit transit;

  /**
   * Capacity computed by recalculateAmounts: resource amounts in mode 23, unit capacity times
   * count in unit modes, or slot upper limits in resource-attack mode.
   */
  private int totalAmount;
  /**
   * Sum of the reconciled amounts of all resource slots after trimming to capacity, so totalAmount
   * minus leftover is the free capacity.
   */
  private int leftover;
  /**
   * Number of whole slot steps making up leftover.
   */
  private transient int leftoverCount;

  /**
   * Null until buildActions creates it; shared with unit sliders through sentUnitsValue and with
   * the slots as the resource count map.
   */
  protected PrimaryKeyCounts sentUnits = null;
  protected PrimaryKeyCounts sentResources = null;
  /**
   * Per-mode map from resource key to the value each ResourceSlot receives, also used as the
   * multiplier when rebalanceResources writes distributed counts back.
   */
  private SparseIntArray selectedAmounts = new SparseIntArray();
  private int storedAmount = 0;
  private int unitsAvailable = 0;
  private UnitSlider unitContainer;
  private Trade selectedResource;
  private long timeSeconds;
  private GameUnit unitType;
  private boolean skipLocked = false;

  protected long durationSeconds;
  /**
   * Distance or market distance set per mode in buildActions; the duration is computed from it.
   */
  private int amountNeeded;
  /**
   * Starts at -1 so the first buildActions always treats the habitat as changed and refills the
   * count keys.
   */
  private int habitatKey = -1;

  protected Map unitContainers = new HashMap();
  protected Map resourceContainers = new HashMap();
  private Habitat habitat;

  /**
   * Now plus the current duration; with durationSeconds 600 this is 600000 ms from now.
   */
  private long deadlineMillis() {
    return TimeUtils.currentTime() + TimeUnit.SECONDS.toMillis(durationSeconds);
  }

  private boolean isTransportMode() {
    return mode == 21 || mode == 22 || mode == 25;
  }

  /**
   * Reads key 5 of sentResources, so it requires buildActions to have created the map.
   */
  private boolean hasStoredResources() {
    return sentResources.getCount(5) > 0;
  }

  /**
   * Discards the previous slots and builds one ResourceSlot per selected key, in RESOURCE_ORDER,
   * each bound to the habitat's Resource for that key and to the shared count map.
   */
  private void updateResourceContainers(BkContext context) {
    Map newContainers = new HashMap();
    final SparseIntArray amounts = this.selectedAmounts;
    final int[] keys = ArrayUtils.keysToArray(amounts);
    ArrayUtils.sort(keys, RESOURCE_ORDER);
    final SparseArray habitatAmounts = habitat.getResources();
    // Removes old entries
    for (Integer key : (Iterable<Integer>) sentResources) {
      if (!ArrayUtils.contains(keys, key)) {
        sentResources.setCount(key, 0);
      }
    }
    for (int key : keys) {
      final Trade currentResource = (Trade) context.session.gameModel.gameResourceList.get(key);
      if (!newContainers.containsKey(key)) {
        final ResourceSlot resourceContainer =
            new ResourceSlot(currentResource, (Resource) habitatAmounts.get(key),
                amounts.get(key),
                sentResources, totalValue, leftoverValue);
        newContainers.put(key, resourceContainer);

      }
    }
    resourceContainers = newContainers;
  }

  /**
   * Builds one UnitSlider per unit id the habitat holds, skipping hidden ids; with no unit holder
   * content the map is simply emptied.
   */
  private void updateUnitContainers(BkContext context) {
    Map newContainers = new HashMap();
    final HabitatUnits excludedUnits = habitat.getUnitHolder().getUnits();
    if (excludedUnits == null || habitat.getUnitHolder().size() <= 0) {
      unitContainers = newContainers;
      return;
    }
    // Ensure to reset the unit counts in hidden unit count map.
    for (int key : context.session.settings.hiddenUnitIds) {
      sentUnits.setCount(key, 0);
    }
    // Checks for changed units.
    final int[] unitCountKeys = excludedUnits.getUnitIds();
    for (int key : unitCountKeys) {
      final GameUnit currentUnit = (GameUnit) context.session.gameModel.unitList.get(key);
      if (!newContainers.containsKey(key) &&
          !ArrayUtils.contains(context.session.settings.hiddenUnitIds, key)) {
        final UnitSlider unitContainer = new UnitSlider(currentUnit, excludedUnits, sentUnitsValue);
        newContainers.put(key, unitContainer);
      }
    }
    unitContainers = newContainers;
  }

  /**
   * Static accessors that the inner value holders call with their enclosing instance.
   */
  static int getTotal(MovementModel model) {
    return model.totalAmount;
  }

  static int getLeftover(MovementModel model) {
    return model.leftover;
  }

  /**
   * Adds the dismiss item (type 16) only when recall is allowed; its Long.MAX_VALUE time is passed
   * through to the item builder.
   */
  private void addDismissItem(boolean canRecall) {
    if (canRecall) {
      items.add(newObjectItem(16, null).withTime(Long.MAX_VALUE).withSelectable(false)
          .build());
    }
  }

  /**
   * Lists one slider per selected key in the same order used to build the slots, so each lookup in
   * resourceContainers finds a slot built from the same key set.
   */
  private void addResourceSection(final BkContext context) {
    if (!resourceContainers.isEmpty()) {
      items.add(SectionItem.SectionItems.infoText(context.getString(R.string.available_resources)));
      final int[] keys = ArrayUtils.keysToArray(selectedAmounts);
      ArrayUtils.sort(keys, RESOURCE_ORDER);
      for (int key : keys) {
        ResourceSlot container = (ResourceSlot) resourceContainers.get(key);
        items.add(SectionItem.ObjectItems.ofObject(BkSlider.class, container.getResourceType())
            .withType(5).build());
      }
      // In mode 23 the cancel, transit and dismiss items follow the resources and the method
      // returns, so the type 6 item is only added in other modes.
      if (mode == 23) {
        final boolean canRecall = canRecall(context);
        addCancelItem();
        addTransitItem(canRecall, null);
        addDismissItem(canRecall);
        return;
      }
      items.add(newObjectItem(6, null).withSelectable(false).build());
    }
  }

  /**
   * The transit may be null; TransitInfo carries it together with the recall flag for the type 3
   * item.
   */
  private void addTransitItem(boolean canRecall, Transit currentTransit) {
    items.add(newObjectItem(3,
        new TransportSection.TransitInfo(currentTransit, canRecall)).withSelectable(false)
        .withTime(Long.MAX_VALUE).build());
  }

  private void addCancelItem() {
    items.add(newObjectItem(2, null).withSelectable(false).withTime(Long.MAX_VALUE)
        .build());
  }

  /**
   * Adds the unit sliders and the action items after them; nothing is added in mode 23, when there
   * are no sliders, or when the habitat reports no unit counts.
   */
  private void addTransportUnitSection(final BkContext context) {
    if (mode != 23 && !unitContainers.isEmpty()) {
      final SparseIntArray habUnits = habitat.getUnitHolder().getUnitCounts();
      if (habUnits.size() > 0) {
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.transport_units)));
        for (int i = 0; i < habUnits.size(); i++) {
          final int key = habUnits.keyAt(i);
          if (!ArrayUtils.contains(context.session.settings.hiddenUnitIds, key)) {
            final UnitSlider container = (UnitSlider) unitContainers.get(key);
            // A unit count without a slider is logged with an attached exception instead of
            // thrown, and that unit is left out of the list.
            if (container == null) {
              String message = "Could not get unit container from unit " + key;
              AppLogger.logWarning(MovementModel.class.getName(), message,
                  new NullPointerException(message));
            } else {
              final GameUnit unitType = container.getUnitType();
              final SectionItem.SectionItemBuilder b =
                  SectionItem.ObjectItems.ofObject(BkSlider.class, unitType)
                      .withType(1);
              // Load delay
              if (hasTransit() && !unitType.isAvailableAt(context, transit)) {
                Date d = unitType.getAvailableDate(context, transit);
                if (d != null) {
                  b.withTime(d.getTime());
                }
              }
              items.add(b.build());
            }
          }
        }
        final boolean canRecall = canRecall(context);
        addCancelItem();
        final Transit currentTransit = this.transit;
        // The arrival item (type 8) is added only with a transit and uses its arrival time.
        if (hasTransit() && currentTransit != null) {
          final Date arrival = currentTransit.getArrival();
          items.add(newObjectItem(8, transit).withSelectable(false)
              .withTime(arrival.getTime()).build());
        }
        addTransitItem(canRecall, currentTransit);
        // DISMISS
        addDismissItem(canRecall);
        // The type 4 item appears only in modes 21, 22 and 25.
        if (isTransportMode()) {
          items.add(newObjectItem(4, null).withSelectable(false).build());
        }
      }
    }
  }

  /**
   * Runs only when conquest is available; it resets storedAmount and unitsAvailable, then fills
   * them from the first resource key the player has for the target type and from the first hidden
   * unit id.
   */
  private void updateTargetInfo(final BkContext context) {
    storedAmount = 0;
    unitsAvailable = 0;
    final int[] keys =
        ArrayUtils.keysToArray(context.session.player.getResourceCounts(publicHabitat.getType()));
    if (keys.length > 0) {
      final int key = keys[0];
      selectedResource = (Trade) context.session.gameModel.gameResourceList.get(key);
      if (selectedResource != null) {
        storedAmount = context.session.player.getResourceCounts(publicHabitat.getType()).get(key);
        final ResourceSlot container =
            new ResourceSlot(selectedResource, (Resource) habitat.getResources().get(
                selectedResource.primaryKey), 1, sentResources, totalValue, leftoverValue);
        // Copies the map before adding the slot, so the slots built by updateResourceContainers
        // are kept alongside the new one with multiplier 1.
        final Map newContainers = new HashMap(resourceContainers);
        newContainers.put(selectedResource.primaryKey, container);
        resourceContainers = newContainers;
      }
    }
    final int[] hidden = context.session.settings.hiddenUnitIds;
    HabitatUnits units = null;
    long travelMillis = 0;
    if (hidden != null && hidden.length > 0) {
      final int key = hidden[0];
      final GameUnit unit = (GameUnit) context.session.gameModel.unitList.get(key);
      if (unit != null) {
        // Scans every unit group of the session habitat; when several contain the unit, the last
        // match sets unitsAvailable and units.
        for (HabitatUnits inside : context.session.getHabitat().getUnitHolder()) {
          if (inside.getCounts().get(unit.primaryKey, -1) != -1) {
            unitsAvailable = inside.getCounts().get(unit.primaryKey);
            units = inside;
          }
        }
        if (unit.travelSpec != null) {
          travelMillis = unit.getTravelMillis(context, habitat, publicHabitat);
        } else {
          // Without a travel spec the time is speed times distance in milliseconds; speed 60000 at
          // distance 5 gives 300000 ms, so timeSeconds becomes 300.
          final int dist = habitat.distanceTo(publicHabitat);
          travelMillis = (long) unit.speed * dist;
        }
      }
      // Created whenever a hidden id exists, even when the unit lookup returned null.
      unitContainer = new UnitSlider(unit, units, null);
    }
    timeSeconds = TimeUnit.MILLISECONDS.toSeconds(travelMillis);
  }

  /**
   * Derives total capacity for the mode, scales and trims the resource slots to fit it, then
   * writes the results into sentResources, leftover and leftoverCount.
   */
  private void recalculateAmounts(BkContext context) {
    int total = 0;
    if (mode == 23) {
      if (hasStoredResources()) {
        // Duration grows linearly with amountNeeded, which is the distance in this mode. For
        // example, distance 10 with 60 seconds per field gives 600 s.
        durationSeconds = amountNeeded * context.session.settings.spySecondsPerField;
      } else {
        durationSeconds = 0;
      }
      // Mode 23 capacity is the habitat's own amount of each selected resource.
      for (int i = 0; i < selectedAmounts.size(); ++i) {
        final int key = selectedAmounts.keyAt(i);
        total += ((Resource) habitat.getResources().get(key)).getAmount();
      }
    } else if (!isResourceAttackMode(context)) {
      // Capacity comes from each slider: unit capacity times the chosen count, while the same loop
      // writes every count, zero or not, into sentUnits.
      for (UnitSlider container : (Collection<UnitSlider>) unitContainers.values()) {
        if (container.getCurrentValue() > 0) {
          total += container.getUnitType().capacity * container.getCurrentValue();
          sentUnits.setCount(container.getUnitType().primaryKey, container.getCurrentValue());
        } else {
          sentUnits.setCount(container.getUnitType().primaryKey, 0);
        }
      }
      final SparseIntArray units = sentUnits.copyNonZero();
      final GameUnit slowestUnit = context.session.gameModel.unitList.findByKeys(units);
      if (slowestUnit != null) {
        // The duration is recomputed only when the unit returned for the non-zero counts differs
        // from the previous one; amountNeeded 12 with a cost of 2.5 gives 30 seconds after
        // half-even rounding.
        if (!slowestUnit.equals(unitType)) {
          durationSeconds =
              BigDecimal.valueOf(amountNeeded, 0)
                  .multiply(slowestUnit.getCostFor(context, habitat)).setScale(0, BigDecimal.ROUND_HALF_EVEN)
                  .longValue();
        }
      } else {
        durationSeconds = 0;
      }
      unitType = slowestUnit;
    } else {
      // In resource-attack mode capacity is the sum of every slot's upper limit.
      for (Map.Entry<Integer, ResourceSlot> entry : (Set<Map.Entry<Integer, ResourceSlot>>) resourceContainers
          .entrySet()) {
        total += entry.getValue().getUpperLimit();
      }
    }
    // When capacity dropped and the used amount exceeds it, each slot is scaled down
    // proportionally in whole slot steps; old total 1000, new 500 gives diff 2.0, and stored 300
    // with slot 10 becomes (int)(30 / 2.0) * 10 = 150.
    if (totalAmount > total && total > 0 && leftover > total) {
      double diff = (float) totalAmount / total;
      for (ResourceSlot container : (Collection<ResourceSlot>) resourceContainers.values()) {
        container
            .setStored((int) (container.getStored() / container.getSlot() / diff) * container.getSlot());
      }
    }
    totalAmount = total;
    int selectedAmount = 0;
    int selectedCount = 0;
    for (ResourceSlot container : (Collection<ResourceSlot>) resourceContainers.values()) {
      // A zero capacity clears every slot before the sums are taken.
      if (total == 0) {
        container.setStored(0);
      }
      // Counts whole slot steps; 45 stored with slot 10 counts as 4 steps while adding 45 to the
      // amount.
      selectedCount += container.reconcile() / container.getSlot();
      selectedAmount += container.reconcile();
    }
    // Removes one slot step from each non-empty slot in turn until the amount fits; total 100 with
    // 130 selected in steps of 10 over two slots removes 10, 10, then 10 from the first again.
    while (selectedAmount > total) {
      for (Iterator<ResourceSlot> itr = resourceContainers.values().iterator();
           itr.hasNext(); ) {
        ResourceSlot container = itr.next();
        if (container.reconcile() > 0 && container.reconcile() + container.getSlot() > 0) {
          selectedAmount -= container.getSlot();
          selectedCount--;
          container.setStored(container.reconcile() - container.getSlot());
        }
        if (selectedAmount <= total) {
          break;
        }
      }
    }
    // Writes the final amount of every slot, including zeros, so sentResources matches the slots
    // after trimming.
    for (ResourceSlot container : (Collection<ResourceSlot>) resourceContainers.values()) {
      if (container.reconcile() > 0) {
        sentResources.setCount(container.getResourceType().primaryKey, container.reconcile());
      } else {
        sentResources.setCount(container.getResourceType().primaryKey, 0);
      }
    }
    leftover = selectedAmount;
    leftoverCount = selectedCount;
  }


  /**
   * Returns null when nothing is being sent; otherwise the chosen arrival if it still lies after
   * the deadline, or else the deadline itself, because getValidArrivalDate returns null after
   * moving the arrival forward.
   */
  public BkDeviceDate getArrivalDate() {
    if (isTransferActive()) {
      final long deadline = deadlineMillis();
      final BkDeviceDate validArrivalDate = getValidArrivalDate();
      if (validArrivalDate != null) {
        return validArrivalDate;
      }
      return BkDeviceDate.fromMillis(deadline);
    } else {
      return null;
    }
  }

  /**
   * With totalAmount 500 and leftover 350 this returns 150.
   */
  public int getRemainingCapacity() {
    return totalAmount - leftover;
  }

  public Trade getSelectedResource() {
    return selectedResource;
  }

  public long getTimeSeconds() {
    return timeSeconds;
  }

  public UnitSlider getUnitContainer() {
    return unitContainer;
  }

  /**
   * How far the chosen arrival lies beyond the deadline, floored at zero and zero with no arrival.
   */
  public long getRemainingMillis() {
    if (arrivalDate != null) {
      return Math.max(0, arrivalDate.getTime() - deadlineMillis());
    } else {
      return 0;
    }
  }

  public PublicHabitat getPublicHabitat() {
    return publicHabitat;
  }

  protected PublicHabitat.Type.PublicType getPublicType() {
    return publicHabitat.getType();
  }

  /**
   * Returns the arrival date while it lies after the deadline; otherwise moves it to the
   * deadline and returns null.
   */
  public BkDeviceDate getValidArrivalDate() {
    final boolean activeState = isTransferActive();
    if (arrivalDate != null && activeState) {
      final long deadline = deadlineMillis();
      // Arrival 500 s from now with a 600 s duration is earlier than the deadline, so it is moved
      // to the deadline and null is returned.
      if (arrivalDate.getTime() - deadline < 0) {
        arrivalDate = BkDeviceDate.fromMillis(deadline);
        return null;
      } else {
        return arrivalDate;
      }
    }
    return null;
  }

  public int getTotalAmount() {
    return totalAmount;
  }

  /**
   * Scales the duration by the configured percent, truncating, then clamps it; 600 s at 50 percent
   * with a 60 s minimum and 3600 s maximum gives 300 s, or 300000 ms.
   */
  public long getClampedDurationMillis(GameConfig config) {
    long duration =
        Math.max(Math.min((durationSeconds * config.durationPercent) / 100, config.maxDurationSeconds),
            config.minDurationSeconds);
    return TimeUnit.SECONDS.toMillis(duration);
  }

  public long getDurationMillis() {
    return TimeUnit.SECONDS.toMillis(durationSeconds);
  }

  public PrimaryKeyCounts getSentResources() {
    return sentResources;
  }

  public Map<Integer, ResourceSlot> getResourceContainers() {
    return resourceContainers;
  }

  public int getLeftoverCount() {
    return leftoverCount;
  }

  public Transit getTransit() {
    return transit;
  }

  public PrimaryKeyCounts getSentUnits() {
    return sentUnits;
  }

  public Map<Integer, UnitSlider> getUnitContainers() {
    return unitContainers;
  }

  public int getLeftoverAmount() {
    return leftover;
  }

  public Trade getHabitatResource() {
    return habitatResource;
  }

  /**
   * In mode 23 activity depends on resource key 5 having a count; in other modes on any unit count
   * being set.
   */
  public boolean isTransferActive() {
    boolean isResourceAct = (mode == 23);
    return (isResourceAct && hasStoredResources()) ||
        (!isResourceAct && !sentUnits.isEmpty());
  }

  public boolean isConquestAvailable(BkContext context) {
    final boolean available =
        context.session.isSettingEnabled() && publicHabitat != null &&
            mode == 25;
    return available;
  }

  /**
   * True only with the setting enabled and the selected habitat resource having key 6.
   */
  public boolean isPremiumResource(BkContext context) {
    return context.session.isSettingEnabled() && (habitatResource != null) &&
        (habitatResource.primaryKey == 6);
  }

  /**
   * Same test as isPremiumResource restricted to mode 21; in this mode unit sliders are not
   * rebuilt and capacity comes from slot limits.
   */
  public boolean isResourceAttackMode(BkContext context) {
    return context.session.isSettingEnabled() && (mode == 21) &&
        (habitatResource != null) && (habitatResource.primaryKey == 6);
  }

  public boolean hasTransit() {
    return transit != null;
  }

  public void clearArrival() {
    this.arrivalDate = null;
  }

  /**
   * Refills the key sets of non-empty count maps before rebuilding, so the counts stay keyed by
   * the game model's ids.
   */
  public void refreshSets(BkContext context) {
    if (!sentUnits.isEmpty()) {
      PrimaryKeyCounts.fillUnitKeys(context.session.gameModel, sentUnits);
    }
    if (!sentResources.isEmpty()) {
      PrimaryKeyCounts.fillResourceKeys(context.session.gameModel, sentResources);
    }
    refreshActions(context);
  }

  /**
   * Item types 14 and 21 to 25 map to buttons; because buildActions adds an item whose type is the
   * mode, each mode gets a button cell. Unknown types return null.
   */
  @Override
  public SectionCellFactory getViewType(int type) {
    switch (type) {
      case 0:
      case 2:
      case 3:
      case 4:
      case 6:
      case 7:
      case 8:
      case 10:
      case 11:
      case 12:
      case 13:
      case 16:
        return SectionCellFactory.spacerFactory;
      case 9:
        return SectionCellFactory.descriptionFactory;
      case 14:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
        return SectionCellFactory.buttonFactory;
      case 15:
        return SectionCellFactory.captionFactory;
      default:
        return null;
    }
  }

  /**
   * Sets the mode.
   */
  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Positions the arrival the given offset after the current deadline; an offset of 60000 ms puts
   * it one minute past it.
   */
  public void setEtaOffset(long etaOffsetMillis) {
    arrivalDate = BkDeviceDate.fromMillis(deadlineMillis() + etaOffsetMillis);
  }

  /**
   * Sets the target public habitat.
   */
  public void setPublicHabitat(PublicHabitat habitat) {
    publicHabitat = habitat;
  }

  /**
   * Sets the habitat resources.
   */
  public void setHabitatResources(Building belsaRen, Trade habitatResource) {
    this.belsaRen = belsaRen;
    this.habitatResource = habitatResource;
  }

  /**
   * Sets the transit.
   */
  public void setTransit(Transit transit) {
    this.transit = transit;
  }


  /**
   * Rebuilds the unit and resource containers and recalculates the amounts.
   * 
   * @see MovementModel#recalculateAmounts(BkContext)
   */
  public void refreshActions(final BkContext context) {
    if (!isResourceAttackMode(context)) {
      updateUnitContainers(context);
    }
    updateResourceContainers(context);
    recalculateAmounts(context);
    if (isConquestAvailable(context)) {
      updateTargetInfo(context);
    }
    // The arrival is dropped when nothing is being sent or when it lies further past the deadline
    // than the clamped duration, such as 400000 ms against 300000 ms.
    if (!isTransferActive() ||
        ((getRemainingMillis() > getClampedDurationMillis(context.session.settings)))) {
      clearArrival();
    }
  }

  /**
   * Whether the transfering can be recalled.
   */
  protected boolean canRecall(BkContext context) {
    // False in mode 21, whenever a transit is set, or when transport is disabled in the settings.
    return getMode() != 21 && !hasTransit() &&
        context.session.settings.transportEnabled;
  }

  /**
   * Distributes totalAmount across the selected resources through ResourceMap.distributeResources,
   * writes the result back into the slots and rebuilds everything.
   */
  public void rebalanceResources(BkContext context) {
    final List<BoundedCounter> availableResources = new ArrayList<BoundedCounter>();
    // Builds the resource array and distributes it.
    if (!(habitat.getResources().size() <= 0)) {
      final SparseIntArray orderedAmounts = this.selectedAmounts;
      int i = 0;
      for (int j = 0; j < orderedAmounts.size(); j++) {
        final int key = orderedAmounts.keyAt(j);
        final ResourceSlot item = (ResourceSlot) resourceContainers.get(key);
        // Untracked resources keep their current amount.
        if (skipLocked && !ResourceMap.trackedIds.contains(key)) {
          availableResources.add(new BoundedCounter(key, item.reconcile()
              / item.getSlot(), item.reconcile() / item.getSlot(), item.getSlot()));
        } else {
          // Others are bounded by the smaller of the slot limit and total capacity; reconcile 40,
          // limit 300, capacity 200 and slot 10 give BoundedCounter(key, 4, 20, 10).
          availableResources.add(new BoundedCounter(key, item.reconcile()
              / item.getSlot(), Math.min(item.getUpperLimit(),
              getTotalAmount())
              / item.getSlot(), item.getSlot()));
        }
      }
      final SparseIntArray distributedResources =
          ResourceMap.distributeResources(availableResources, totalAmount);
      for (; i < orderedAmounts.size(); i++) {
        final int key = orderedAmounts.keyAt(i);
        // Only keys present in the distribution are written, multiplied by the selectedAmounts
        // value for that key.
        if (distributedResources.indexOfKey(key) >= 0) {
          ((ResourceSlot) resourceContainers.get(key)).setStored(distributedResources
              .get(key) * orderedAmounts.get(key));
        }
      }
    }
    refreshActions(context);
  }

  /**
   * Builds the items to present in the movement model.
   */
  public void buildActions(final BkContext context) {
    final BkSession session = context.session;
    habitat = session.getHabitat();
    // An invalid target replaces the whole list with a single message item and stops.
    if (publicHabitat != null && habitat.isInvalidTarget(context, publicHabitat)) {
      items = new ArrayList<>(1);
      items.add(SectionItem.SectionItems.text(habitat.getInvalidTargetMessage(context)));
      return;
    }
    // Modes 22, 24 and 25 need units; with none, only the two notice items are shown.
    if ((mode == 22 || mode == 24 || mode == 25) &&
        ArrayUtils.sumValues(habitat.getUnitHolder().getUnitCounts()) == 0) {
      items = new ArrayList<>(2);
      items.add(SectionItem.SectionItems.infoText(context
          .getString(R.string.action_not_available)));
      items.add(SectionItem.SectionItems.infoText(context
          .getString(R.string.there_are_no_units_in_the_castle_you_have_chosen_recruit_new_troops_to_perform_this_action)));
      return;
    }
    items = new ArrayList<>();
    if (sentUnits == null) {
      sentUnits = new PrimaryKeyCounts();
      PrimaryKeyCounts.fillUnitKeys(session.gameModel, sentUnits);
    }
    if (sentResources == null) {
      sentResources = new PrimaryKeyCounts();
      PrimaryKeyCounts.fillResourceKeys(session.gameModel, sentResources);
    }
    // Refresh.
    if (habitatKey != habitat.getId()) {
      unitType = null;
      clearArrival();
      PrimaryKeyCounts.fillUnitKeys(session.gameModel, sentUnits);
      PrimaryKeyCounts.fillResourceKeys(session.gameModel, sentResources);
    }
    habitatKey = habitat.getId();
    // Collected in a local variable and stored only after the switch, so every mode overwrites the
    // previous value.
    boolean skipLocked = false;
    final SparseIntArray amounts = new SparseIntArray();
    switch (mode) {
      case 23:
        amountNeeded = habitat.distanceTo(publicHabitat);
        amounts.put(5, 1);
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.target_habitat)));
        items.add(newObjectItem(7, null).build());
        break;
      case 22:
        amountNeeded = habitat.distanceTo(publicHabitat);
        // Mode 22 selects every tracked resource; when conquest is enabled and the target is the
        // player's own habitat it also adds key 5, key 6 unless the setting is enabled, and locks
        // untracked resources.
        for (Integer index : (List<Integer>) ResourceMap.trackedIds) {
          amounts.put(index, 1);
        }
        if (session.settings.conquestEnabled &&
            session.player.getHabitatList().containsHabitat(publicHabitat)) {
          amounts.put(5, 1);
          if (!session.isSettingEnabled()) {
            amounts.put(6, 1);
          }
          skipLocked = true;
        }
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.target_habitat)));
        items.add(newObjectItem(7, null).build());
        Habitat target = session.player.getHabitatList().findById(publicHabitat.getId());
        if (target != null) {
          final ModelObjectList tradeResources = session.gameModel.gameResourceList;
          // Rows are sorted by the resource's order value; two resources sharing an order keep
          // only the later one, since TreeMap.put replaces it.
          final TreeMap<Integer, ResourceRow> ordered = new TreeMap<Integer, ResourceRow>();
          for (int j = 0; j < target.getResources().size(); ++j) {
            int key = target.getResources().keyAt(j);
            // Key 4 is never listed, and key 6 is skipped when the setting is enabled.
            if (key == 4) {
              continue;
            } else if (key == 6 && session.isSettingEnabled()) {
              continue;
            }
            Trade resourceType = (Trade) tradeResources.get(key);
            if (resourceType != null) {
              Resource resource = (Resource) target.getResources().valueAt(j);
              int cost = resource.getCost(context);
              ordered.put(resourceType.order, new ResourceRow(resourceType.getIconResId(context),
                  resource.getAmount(), resource.getRate(), cost));
            }
          }
          items.add(newObjectItem(15, ordered.values()).build());
        }
        break;
      case 21:
        final Building belsaRen = this.belsaRen;
        // Without a building or selected resource, amounts stays empty and amountNeeded keeps its
        // previous value.
        if (belsaRen != null && habitatResource != null) {
          amountNeeded = belsaRen.marketDistance;
          if (isResourceAttackMode(context)) {
            ArrayUtils.putAll(belsaRen.conquestPointsRates, amounts);
          } else {
            ArrayUtils.putAll((SparseIntArray) belsaRen.marketRates.get(habitatResource.primaryKey), amounts);
          }
        }
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.wanted_resource)));
        items.add(newObjectItem(0, null).withSelectable(false).build());
        break;
      case 25:
        amountNeeded = habitat.distanceTo(publicHabitat);
        amounts.put(6, 1);
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.target_habitat)));
        items.add(newObjectItem(7, null).build());
        if (session.shouldRenewSession()) {
          items.add(SectionItem.SectionItems.text(context.getString(R.string.nighttime_attack_warning)));
        }
        break;
      case 24:
        amountNeeded = habitat.distanceTo(publicHabitat);
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.target_habitat)));
        items.add(newObjectItem(7, null).build());
        break;
      default:
        break;
    }
    this.skipLocked = skipLocked;
    this.selectedAmounts = amounts;
    // eta
    if (hasTransit()) {
      items.add(SectionItem.SectionItems.text(context.getString(R.string.destination_eta) + ": " +
          transit.getArrival().format(context)));
    }
    // Actions
    refreshActions(context);
    // Transport units
    addTransportUnitSection(context);
    // In conquest mode the conquest rows replace the resource section and the method returns
    // early; the confirm item (type 14) appears only with enough units and a stored amount within
    // the attack limit.
    if (isConquestAvailable(context)) {
      items.add(SectionItem.SectionItems.spacer());
      items.add(newObjectItem(mode, null).build());
      items.add(SectionItem.SectionItems.infoText(context
          .getString(R.string.conquest_section_title)));
      items.add(newObjectItem(9, null).withSelectable(false).build());
      items.add(newObjectItem(10, null).withSelectable(false).build());
      items.add(newObjectItem(11, null).withSelectable(false).build());
      items.add(newObjectItem(12, null).withSelectable(false).build());
      items.add(newObjectItem(13, null).withSelectable(false).withTime(Long.MAX_VALUE).build());
      if (unitsAvailable >= session.settings.minimumUnitsFor(getPublicType()) &&
          (storedAmount <= session.player.getAttackLimit())) {
        items.add(SectionItem.SectionItems.spacer());
        items.add(newObjectItem(14, null).build());
      }
      return;
    }
    addResourceSection(context);
    // Lists what the target needs, comma-separated, skipping unknown keys; counts 3 and 2 give a
    // text such as "3 A, 2 B".
    if (mode == 25) {
      final SparseIntArray conquestResources =
          session.player.getResourceCounts(publicHabitat.getType());
      if (conquestResources != null) {
        final ModelObjectList resources = session.gameModel.gameResourceList;
        final StringBuilder sb = new StringBuilder();
        boolean successive = false;
        for (int i = 0; i < conquestResources.size(); i++) {
          final int key = conquestResources.keyAt(i);
          final int count = conquestResources.valueAt(i);
          final Trade res = (Trade) resources.get(key);
          if (res != null) {
            if (successive) {
              sb.append(", ");
            }
            sb.append(count);
            sb.append(' ');
            sb.append(res.getDescription(context));
            successive = true;
          }
        }
        items.add(SectionItem.SectionItems.text(context.getString(R.string.needed_for_conquest_xs,
            sb.toString())));
      }
    }
    items.add(SectionItem.SectionItems.spacer());
    items.add(newObjectItem(mode, null).build());
  }

  public int getMode() {
    return mode;
  }

  /**
   * Read-only view of leftover for the slots; setValue casts its argument and ignores it.
   */
  public class LeftoverValue implements ValueHolder {

    @Override
    public Integer getValue() {
      return getLeftover(MovementModel.this);
    }

    @SuppressWarnings("unused")
    public void setLeftoverValue(Integer value) {

    }

    @Override
    public void setValue(Object value) {
      setLeftoverValue((Integer) value);
    }
  }

  /**
   * Read-only view of totalAmount; setValue casts and ignores the value.
   */
  public class TotalValue implements ValueHolder {

    @Override
    public Integer getValue() {
      return getTotal(MovementModel.this);
    }

    @SuppressWarnings("unused")
    public void setTotalValue(Integer value) {

    }

    @Override
    public void setValue(Object value) {
      setTotalValue((Integer) value);
    }
  }

  /**
   * Gives unit sliders the live sentUnits map of the enclosing model; writes are ignored.
   */
  public class SentUnitsValue implements ValueHolder {

    @Override
    public PrimaryKeyCounts getValue() {
      return MovementModel.this.sentUnits;
    }

    @SuppressWarnings("unused")
    public void setSentUnitsValue(PrimaryKeyCounts value) {

    }

    @Override
    public void setValue(Object value) {
      setSentUnitsValue((PrimaryKeyCounts) value);
    }
  }

  /**
   * One row of the target habitat table built in mode 22: icon, amount, rate and the cost from the
   * Resource.
   */
  public static class ResourceRow {
    public final int iconId;
    public final int amount;
    public final int rate;
    public final int cost;

    public ResourceRow(int iconId, int amount, int rate, int cost) {
      this.iconId = iconId;
      this.amount = amount;
      this.rate = rate;
      this.cost = cost;
    }
  }
}
