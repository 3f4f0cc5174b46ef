/*
 * Turns taps and slider moves in a transit screen's list into game actions for one movement model.
 * handleEvent dispatches on the item type: cell taps start one of several send paths, open FAQ
 * sections, open the destination habitat or show an arrival-date dialog, while slider moves write
 * new unit or resource amounts into the model. Each send path checks the model's amounts on the
 * calling thread, showing an alert if they fail, and otherwise runs the server call inside a
 * controller network request. After a send or slider change, the model's refreshSets or
 * refreshActions is called and the affected cell classes are redrawn.
 */
package app.habitat.ui;

import android.util.SparseIntArray;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.dialog.DateRangeDialog;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.basic.BkSlider;
import com.dorrefen.engine.net.NetworkException;

import app.formation.AttackFormation;
import app.formation.LastFormation;
import app.formation.SpyFormation;
import app.formation.SupportFormation;
import app.formation.TransportFormation;
import app.listeners.BaseListener;
import app.modifier.Trade;
import app.section.cell.ButtonCell;
import app.section.cell.InteractiveCell;
import app.section.cell.PrimaryCell;
import app.support.HelpshiftBridge;
import app.util.AppLogger;
import app.util.Strings;
import network.NetworkRequest;
import sectionlist.SectionItem;

import java.util.Date;

public class TransitActionListener extends BaseListener {
    /**
     * Movement state shared by every handler and by the dialog callbacks. It is set once in the
     * constructor and never replaced, so all actions work on the same model.
     */
    final private MovementModel transit;
    /**
     * The player's silver limit, read once when the listener is built; later changes to the limit
     * are not seen by the check for item type 21.
     */
    final private int maxCapacity;

    public TransitActionListener(ListViewController dataSource, MovementModel transit) {
        super(dataSource);
        this.transit = transit;
        this.maxCapacity = dataSource.getActivity().getBkContext().model.player.getSilverLimit();
    }

    /**
     * With nothing to carry (total amount 0), shows the capacity alert and sends nothing.
     */
    private void sendUnitsOrWait(final MovementModel transit) {
        if (transit.getTotalAmount() > 0) {
            controller.runNetworkRequest(new NetworkRequest() {
                @Override
                public void execute() throws NetworkException {
                    // Sent units are copied into a SparseIntArray keyed by unit primary key, sized
                    // for the sent units plus one slot per transport unit id.
                    PrimaryKeyCounts sentUnits = transit.getSentUnits();
                    int[] transportUnitIds = context.model.settings.transportUnitIds;
                    SparseIntArray sentUnitsArray = new SparseIntArray(sentUnits.size() + transportUnitIds.length);
                    for (int key : sentUnits) {
                        sentUnitsArray.put(key, sentUnits.getCount(key));
                    }
                    // Transport unit ids with no matching GameUnit are skipped. For a listed unit,
                    // put overwrites any count copied from the sent units, so its entry holds the
                    // capacity value from settings for the transit's public type rather than a
                    // selected count.
                    for (int type : transportUnitIds) {
                        GameUnit transportUnit = context.model.gameModel.unitList.get(type);
                        if (transportUnit != null) {
                            sentUnitsArray.put(transportUnit.primaryKey,
                                    context.model.settings.getCapacityFor(getTransit(TransitActionListener.this).getPublicType()));
                        }
                    }


                    // With no public destination habitat, the request finishes without starting a
                    // transport and without any message.
                    PublicHabitat destination = transit.getPublicHabitat();
                    if (destination != null) {
                        context.model.startTransport(
                                context.session.getHabitat().getId(),
                                destination.getId(),
                                sentUnitsArray,
                                null,
                                transit.getTransit(),
                                transit.getValidArrivalDate());
                    }
                }
            });
        } else {
            showCapacityAlert();
        }
    }

    /**
     * Three ordered checks: an empty total on a non-premium resource shows the capacity alert;
     * otherwise a zero leftover shows the no-resources alert; only then are the sound and the
     * request run.
     */
    private void sendResources(final MovementModel transit) {
        if (transit.getTotalAmount() == 0 && !transit.isPremiumResource(context)) {
            showCapacityAlert();
        } else {
            if (transit.getLeftoverAmount() == 0) {
                showNoResourcesAlert();
                return;
            }

            // The trade sound is looked up by the habitat resource's primary key and plays before
            // the request starts; with no matching Trade the request still runs, just without
            // sound.
            final Trade gameResource = context.model.gameModel.gameResourceList.get(transit.getHabitatResource().primaryKey);
            if (gameResource != null) {
                context.getSoundManager().play(context, gameResource.getTradeResId(context));
            }
            controller.runNetworkRequest(new NetworkRequest() {
                @Override
                public void execute() throws NetworkException {
                    // Premium resources go through tradeConquestPoints with only the resource map;
                    // other resources go through tradeResources with the resource key plus both
                    // resource and unit maps, each formatted by Strings.formatIntMap.
                    if (transit.isPremiumResource(context)) {
                        context.model.tradeConquestPoints(
                                context.model.getHabitat().getId(),
                                Strings.formatIntMap(transit.getSentResources().toSparseIntArray())
                        );
                    } else {
                        context.model.tradeResources(
                                context.model.getHabitat().getId(),
                                transit.getHabitatResource().primaryKey,
                                Strings.formatIntMap(transit.getSentResources().toSparseIntArray()),
                                Strings.formatIntMap(transit.getSentUnits().toSparseIntArray())
                        );
                    }
                    // Runs only after the trade call returns normally; a NetworkException skips
                    // the refresh.
                    transit.refreshSets(context);
                }
            });
        }
    }

    /**
     * Builds a dispatch with the transit type and sends it through AttackFormation; with a zero
     * total amount the capacity alert is shown instead.
     */
    private void sendUnitsByRequest(final MovementModel transit) {
        if (transit.getTotalAmount() > 0) {
            controller.runNetworkRequest(new NetworkRequest() {
                @Override
                public void execute() throws NetworkException {
                    // The source id is the current session habitat's id; a missing destination
                    // becomes -1 in the dispatch.
                    int ownPlayerId = context.session.getHabitat().getId();
                    PublicHabitat destination = transit.getPublicHabitat();
                    int destHabitatId = null != destination ? destination.getId() : -1;

                    SparseIntArray units = transit.getSentUnits().toSparseIntArray();
                    // The sent resources are included only when transport is enabled; otherwise an
                    // empty resource map is attached.
                    SparseIntArray resources = context.model.settings.transportEnabled ?
                            transit.getSentResources().toSparseIntArray() : new SparseIntArray(0);
                    Transit transitType = transit.getTransit();

                    LastFormation.DispatchBuilder builder = LastFormation.DispatchBuilder
                            .create(ownPlayerId, destHabitatId, true)
                            .withDate(transit.getValidArrivalDate())
                            .withUnits(units)
                            .withResources(resources)
                            .withTransit(transitType);

                    new AttackFormation().send(context, builder.build());
                    transit.refreshSets(context);
                }
            });
        } else {
            showCapacityAlert();
        }
    }

    /**
     * Needs both a positive total amount and a positive leftover amount: a zero total shows the
     * capacity alert, a zero leftover the no-resources alert. Unlike the attack and support paths,
     * the dispatch carries no transit type.
     */
    private void sendResourcesByRequest(final MovementModel transit) {
        if (transit.getTotalAmount() > 0) {
            if (transit.getLeftoverAmount() > 0) {
                controller.runNetworkRequest(new NetworkRequest() {
                    @Override
                    public void execute() throws NetworkException {
                        SparseIntArray units = transit.getSentUnits().toSparseIntArray();
                        SparseIntArray resources = transit.getSentResources().toSparseIntArray();
                        PublicHabitat destination;
                        int ownPlayerId = context.session.getHabitat().getId();
                        destination = transit.getPublicHabitat();
                        int destHabitatId = null != destination ? destination.getId() : -1;
                        LastFormation.DispatchBuilder builder = LastFormation.DispatchBuilder
                                .create(ownPlayerId, destHabitatId, true)
                                .withDate(transit.getValidArrivalDate())
                                .withUnits(units)
                                .withResources(resources);
                        new TransportFormation().send(context, builder.build());
                        transit.refreshSets(context);
                    }
                });
            } else {
                showNoResourcesAlert();
            }
        } else {
            showCapacityAlert();
        }
    }

    /**
     * Only the leftover amount is checked here; with none left, a message built from the
     * resources_needed string and the context's missing-resources text is shown.
     */
    private void sendPlunder(final MovementModel transit) {
        if (transit.getLeftoverAmount() > 0) {
            controller.runNetworkRequest(new NetworkRequest() {
                @Override
                public void execute() throws NetworkException {
                    // The counts of all selected resource entries are summed into one number that
                    // becomes the spy amount; for example counts 3 and 4 give 7.
                    final PrimaryKeyCounts selected = transit.getSentResources();
                    int count = 0;
                    for (int unitId : selected) {
                        count += selected.getCount(unitId);
                    }

                    int ownPlayerId = context.session.getHabitat().getId();
                    PublicHabitat publicHabitat = transit.getPublicHabitat();
                    int destinationHabitatId = null != publicHabitat ? publicHabitat.getId() : -1;

                    LastFormation.Dispatch spyDispatch = LastFormation.DispatchBuilder
                            .create(ownPlayerId, destinationHabitatId, true)
                            .withDate(transit.getValidArrivalDate())
                            .withSpyAmount(count)
                            .build();
                    new SpyFormation().send(context, spyDispatch);
                    transit.refreshSets(context);
                }
            });
        } else {
            controller.showMessage(
                    context.getString(R.string.resources_needed),
                    context.getString(R.string.resources_needed) + ":" + context.getString(context.getMissingResourcesTextId())
            );
        }
    }

    /**
     * Same shape as sendUnitsByRequest but without resources, and the dispatch goes through
     * SupportFormation.
     */
    private void sendUnitsWithTransit(final MovementModel transit) {
        if (transit.getTotalAmount() > 0) {
            controller.runNetworkRequest(new NetworkRequest() {
                @Override
                public void execute() throws NetworkException {
                    int ownPlayerId = context.session.getHabitat().getId();
                    PublicHabitat destination = transit.getPublicHabitat();
                    int destination_id = null != destination ? destination.getId() : -1;
                    SparseIntArray units = transit.getSentUnits().toSparseIntArray();
                    Transit transitType = transit.getTransit();

                    LastFormation.DispatchBuilder builder = LastFormation.DispatchBuilder
                            .create(ownPlayerId, destination_id, true)
                            .withDate(transit.getValidArrivalDate())
                            .withUnits(units)
                            .withTransit(transitType);

                    new SupportFormation().send(context, builder.build());
                    transit.refreshSets(context);
                }
            });
        } else {
            showCapacityAlert();
        }
    }

    /**
     * The capacity alert and the no-resources alert share the insuffient_capacity title and differ
     * only in their message.
     */
    private void showCapacityAlert() {
        controller.showMessage(context.getString(R.string.insuffient_capacity),
                context.getString(R.string.please_assign_more_transport_units_or_reduce_the_amount_of_resources));
    }

    private void showNoResourcesAlert() {
        controller.showMessage(context.getString(R.string.insuffient_capacity),
                context.getString(R.string.alert_message_no_resources_selected));
    }

    /**
     * Informational dialog whose only button dismisses it; nothing is sent from here.
     */
    private void showExchangeDialog() {
        new AlertDialogs.AlertDialogBuilder()
                .setTitle(R.string.exchange_silver_quick_link)
                .setMessage(R.string.limit_reached)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .attachTo(controller.getActivity())
                .show();
    }

    /**
     * Returns true when the event was handled. Views that are InteractiveCells are dispatched on
     * the item type; otherwise items of the BkSlider class go to the slider switch. Anything
     * unmatched falls through to false.
     */
    @Override
    public boolean handleEvent(SectionEvent sectionEvent) {
        // The PrimaryCell and ButtonCell casts below assume the view for that item type has that
        // class; any other class throws ClassCastException.
        SectionItem item = sectionEvent.getItem();
        if (sectionEvent.getView() instanceof InteractiveCell) {
            InteractiveCell cell = (InteractiveCell) sectionEvent.getView();
            switch (item.getType()) {
                // Each of types 25, 24, 23 and 22 has a select event that starts its send path and
                // a right-image event that opens a FAQ section; 25 and 24 choose a different
                // section when the model has a transit.
                case 25:
                    if (((PrimaryCell) cell).isSelectEvent(sectionEvent)) {
                        sendUnitsByRequest(transit);
                        return true;
                    } else if (((PrimaryCell) cell).isRightImageEvent(sectionEvent)) {
                        HelpshiftBridge.showFaqSectionByResource(controller,
                                transit.hasTransit() ? R.string.helpshift_transit_20_id : R.string.helpshift_transit_2_id);
                        return true;
                    }
                    break;
                case 24:
                    if (((PrimaryCell) cell).isSelectEvent(sectionEvent)) {
                        sendUnitsWithTransit(transit);
                        return true;
                    } else if (((PrimaryCell) cell).isRightImageEvent(sectionEvent)) {
                        HelpshiftBridge.showFaqSectionByResource(controller,
                                transit.hasTransit() ? R.string.helpshift_transit_20_id : R.string.helpshift_transit_0_id);
                        return true;
                    }
                    break;
                case 23:
                    if (((PrimaryCell) cell).isSelectEvent(sectionEvent)) {
                        sendPlunder(transit);
                        return true;
                    } else if (((PrimaryCell) cell).isRightImageEvent(sectionEvent)) {
                        HelpshiftBridge.showFaqSectionByResource(controller, R.string.helpshift_transit_6_id);
                        return true;
                    }
                    break;
                case 22:
                    if (((PrimaryCell) cell).isSelectEvent(sectionEvent)) {
                        sendResourcesByRequest(transit);
                        return true;
                    } else if (((PrimaryCell) cell).isRightImageEvent(sectionEvent)) {
                        HelpshiftBridge.showFaqSectionByResource(controller, R.string.helpshift_transit_4_id);
                        return true;
                    }
                    break;
                // Only the select event is handled for type 21, through the InteractiveCell method
                // without a cast.
                case 21:
                    if (cell.isSelectEvent(sectionEvent)) {
                        // For key 6 the player's current silver plus the leftover count must stay
                        // within maxCapacity. For example silver 900, leftover 200 and limit 1000
                        // gives 1100, over the limit, so the exchange dialog opens and nothing is
                        // sent.
                        int currentCapacity = controller.getActivity().getBkContext().model.player.getSilver();
                        // resource 6 may not be sent beyond the player's maximum capacity
                        if (6 == transit.getHabitatResource().primaryKey && currentCapacity + transit.getLeftoverCount() > maxCapacity) {
                            showExchangeDialog();
                        } else {
                            sendResources(transit);
                        }
                        return true;
                    }
                    break;
                case 6:
                    // Rebalancing changes the amounts, so primary, button and slider cells are all
                    // redrawn afterwards.
                    if (((PrimaryCell) cell).isRightImageButtonEvent(sectionEvent)) {
                        transit.rebalanceResources(context);
                        controller.refreshCells(PrimaryCell.class, -1);
                        controller.refreshCells(ButtonCell.class, -1);
                        controller.refreshCells(BkSlider.class, 5);
                        return true;
                    }
                    break;

                case 7:
                    if (cell.isSelectEvent(sectionEvent)) {
                        // Returns false after opening the habitat, so the event counts as not
                        // handled even though it acted.
                        controller.openHabitat(transit.getPublicHabitat());
                        return false;
                    }
                    break;

                case 3:
                    if (((PrimaryCell) cell).isRightImageButtonEvent(sectionEvent)) {
                        // Without an arrival date no dialog is shown, and the event falls through
                        // to return false.
                        final BkDeviceDate arrivalDate = transit.getArrivalDate();
                        if (arrivalDate != null) {
                            final long transitDurationMillis = transit.getDurationMillis();
                            // The latest allowed date is the clamped duration from settings plus
                            // the transit duration, both in milliseconds; the earliest is the
                            // duration alone.
                            BkDeviceDate maxDate = BkDeviceDate.fromMillis(
                                    transit.getClampedDurationMillis(context.model.settings) + transitDurationMillis
                            );
                            DateRangeDialog.show(
                                    controller.getActivity(),
                                    new DateRangeDialog.RangeListener() {
                                        @Override
                                        public void onRangeSelected(Date startDate, Date arrivalDate) {
                                            // The offset stored is the start minus the arrival,
                                            // less the transit duration. For example start 5000
                                            // ms, arrival 2000 ms and duration 1000 ms give a
                                            // delta of 3000 ms and an offset of 2000 ms.
                                            final long deltaMs = startDate.getTime() - arrivalDate.getTime();
                                            getTransit(TransitActionListener.this).setEtaOffset(deltaMs - transitDurationMillis);
                                            refreshFromDialog(TransitActionListener.this);
                                        }
                                    },
                                    arrivalDate,
                                    BkDeviceDate.fromMillis(transitDurationMillis),
                                    maxDate,
                                    new DateRangeDialog.ResetListener() {
                                        @Override
                                        public void onReset() {
                                            // Reset clears the manual arrival on the model, then
                                            // refreshes its actions the same way a selected range
                                            // does.
                                            getTransit(TransitActionListener.this).clearArrival();
                                            refreshFromDialog(TransitActionListener.this);
                                        }
                                    }
                            );
                            return true;
                        }
                    }
                    break;

                case 16:
                    if (((PrimaryCell) cell).isRightImageEvent(sectionEvent)) {
                        HelpshiftBridge.showFaqSectionByResource(controller, R.string.helpshift_manually_delayed_transits);
                        return true;
                    }
                    break;

                case 14:
                    // Type 14 is the only case that casts to ButtonCell instead of PrimaryCell.
                    if (((ButtonCell) cell).isSelectEvent(sectionEvent)) {
                        sendUnitsOrWait(transit);
                        return true;
                    } else if (((ButtonCell) cell).isRightImageEvent(sectionEvent)) {
                        HelpshiftBridge.showFaqSectionByResource(controller, R.string.helpshift_transit_666_id);
                        return true;
                    }
                    break;
                // An unknown type in the cell switch is logged as a warning with an
                // IllegalStateException for its stack trace and returns false straight away.
                default:
                    String message = "Unexpected SubType" + sectionEvent.getItem().getType();
                    AppLogger.logWarning("UnitAndResourceEventListener", message, new IllegalStateException(message));
                    return false;
            }
        } else if (item.hasItemClass(BkSlider.class)) {
            switch (item.getType()) {
                // A unit slider's value is taken only when the event is a slider event and
                // getHabitatUnits is true; otherwise it falls to break and returns false. The
                // payload must be a GameUnit, whose primary key selects the model's UnitSlider.
                case 1:
                    GameUnit unit = (GameUnit) item.getPayload();
                    UnitSlider slider = transit.getUnitContainers().get(unit.primaryKey);
                    if (sectionEvent.isSlider() && sectionEvent.getSlider().getHabitatUnits()) {
                        slider.setCurrentValue(sectionEvent.getSlider().getCurrentValue());
                        transit.refreshActions(context);
                        controller.refreshCells(ButtonCell.class, -1);
                        controller.refreshCells(PrimaryCell.class, -1);
                        controller.refreshCells(BkSlider.class, 5);
                        return true;
                    }
                    break;
                // The payload must be a Trade; its primary key picks the ResourceSlot whose stored
                // amount becomes the slider value. Any slider event updates it, but BkSlider cells
                // are redrawn only when getHabitatUnits is true.
                case 5:
                    Trade trade = (Trade) item.getPayload();
                    ResourceSlot resourceSlot = transit.getResourceContainers().get(trade.primaryKey);
                    if (sectionEvent.isSlider()) {
                        resourceSlot.setStored(sectionEvent.getSlider().getCurrentValue());
                        transit.refreshActions(context);
                        controller.refreshCells(ButtonCell.class, -1);
                        controller.refreshCells(PrimaryCell.class, -1);
                        if (sectionEvent.getSlider().getHabitatUnits()) {
                            controller.refreshCells(BkSlider.class, 5);
                        }
                        return true;
                    }
                    break;
                // Unlike the cell switch, an unknown slider type is logged and then falls through
                // to return false.
                default:
                    String errorMsg = "Unexpected SubType" + sectionEvent.getItem().getType();
                    AppLogger.logWarning("UnitAndResourceEventListener", errorMsg, new IllegalStateException(errorMsg));
            }
        }
        return false;
    }

    /**
     * Recomputes the model's actions only; it redraws no cells itself.
     */
    private void refresh() {
        transit.refreshActions(context);
    }

    /**
     * Static helpers that the dialog callbacks call with TransitActionListener.this to reach the
     * shared model and its refresh.
     */
    private static void refreshFromDialog(TransitActionListener listener) {
        listener.refresh();
    }

    private static MovementModel getTransit(TransitActionListener listener) {
        return listener.transit;
    }
}
