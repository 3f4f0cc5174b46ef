/*
 * Fills the rows of a form for sending resources, spies or troops, bartering and conquest, using a
 * shared MovementModel. bindView picks each row by its item type. Interactive cells show icons,
 * labels and values read from the model and the session. Slider rows are set up from the model's
 * resource slots or unit containers. Several rows depend on timer 0 kept on the section item, so
 * when that timer is stale a row shows no time or a "too slow" warning. Editable rows get a
 * right-hand button whose id names the action.
 */
package app.habitat.ui;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import app.listeners.SectionCommandHandler;
import app.modifier.Trade;
import app.section.cell.ButtonCell;
import app.section.cell.CaptionCell;
import app.section.cell.DescriptionCell;
import app.section.cell.InteractiveCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import app.util.TextFormats;
import app.util.TimeUtils;

import binding.BaseSection;
import sectionlist.SectionItem;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class TransportSection extends BaseSection {

	/**
	 * Kept as the concrete MovementModel so the binding code can reach its movement-specific
	 * getters; the same object is also passed to the base class.
	 */
	private final MovementModel model;

	public TransportSection(final MovementModel model, final BkActivity context, EventListener listener, final SectionCommandHandler commandHandler) {
		super(model, context, listener, commandHandler);
		this.model = model;
	}


	/**
	 * Shows a value either read-only or with an edit button carrying the given action id. The
	 * button is enabled only while the model reports an active transfer, so otherwise the value
	 * stays visible but cannot be changed.
	 */
	private void bindActionRow(final PrimaryCell cell, final boolean editable, final String text, int id) {
		if (editable) {
			cell.setRightTextAndButton(text, R.drawable.ic_mode_edit_black_24dp, id);
			cell.setRightActionEnabled(this.model.isTransferActive());
		} else {
			cell.clearRightView();
			cell.setRightText(text);
		}

	}

	/**
	 * Unchecked cast of the item payload, so it must only be used on rows whose payload is a
	 * Collection, such as the resource row of type 15.
	 */
	private Collection getCollection(SectionItem item) {
		return (Collection) item.getPayload();
	}

    @Override
    public void bindView(View view, final SectionItem item) {

		final BkSession session = context.session;
		// Interactive cells are bound first. Slider rows are bound only when the view is not an
		// InteractiveCell and the item declares BkSlider as its class.
		if (view instanceof InteractiveCell) {
			switch (item.getType()) {
				case 0: {
					final PrimaryCell cell = (PrimaryCell) view;
					cell.setLeftIcon(this.model.getHabitatResource().getIconResId(context));
					cell.setPrimaryText(this.model.getHabitatResource().getName(context));
					cell.setRightText(String.valueOf(this.model.getLeftoverCount()));
				}
				break;
				case 16: {
					final PrimaryCell cell = ((PrimaryCell) view);
					cell.setLeftIcon(R.drawable.time_delay_icon);
					cell.setPrimaryText(R.string.time_delay);
					cell.setRightIcon(R.drawable.info_icon);
					// Timer 0 of the item drives the countdown; once it is stale, no remaining
					// time is written.
					if (!item.isStale(0)) {
						cell.setRightText(TimeUtils.formatDuration(model.getRemainingMillis()));
					}
				}
				break;
				case 3: {
					final PrimaryCell cell = (PrimaryCell) view;
					final TransitInfo info = (TransitInfo) item.getPayload();
					cell.setPrimaryText(R.string.destination_eta);
					// An existing transit fixes the arrival, so it is shown read-only. Without
					// one, the arrival comes from the model and may be editable through action id
					// 3. If the model has no arrival either, a zero duration is shown instead of a
					// time.
					if (info.transit != null) {
						final BkDeviceDate arrivalDate = info.transit.getArrivalDate();
						cell.setLeftIcon(arrivalDate.getIcon(context));
						cell.setRightText(arrivalDate.getFormattedTime(context));
					} else {
						final BkDeviceDate arrivalDate = this.model.getArrivalDate();
						if (arrivalDate == null) {
							cell.setLeftIcon(R.drawable.duration);
							final String string = TimeUtils.formatDuration(0);
							bindActionRow(cell, info.editable, string, 3);
						} else {
							cell.setLeftIcon(arrivalDate.getIcon(context));
							final String string = arrivalDate.getFormattedTime(this.context);
							bindActionRow(cell, info.editable, string, 3);
						}
					}
				}
				break;
				case 7: {
					final PrimaryCell cell = (PrimaryCell) view;
					final PublicHabitat habitat = this.model.getPublicHabitat();
					if (habitat != null) {
						cell.setLeftIcon(habitat.getHabitatType().getIcon());
						cell.setPrimaryText(context.getFormatter().format(habitat.getDisplayName(context)));
						final Transit transit = this.model.getTransit();
						// The arrival icon of the running transit is added only when the session
						// says it should refresh.
						if (transit != null && session.shouldRefresh()) {
							cell.setRightIcon(transit.getArrivalDate().getIcon(context));
						}
					}
				}
				break;
				case 6: {
					final PrimaryCell cell = (PrimaryCell) view;
					cell.setLeftIcon(R.drawable.capacity);
					cell.setPrimaryText(R.string.transport_capacity);
					// Outside mode 23 the capacity fraction gets a button with action id 0,
					// enabled only when the total amount is positive.
					if (model.getMode() != 23) {
						cell.setRightTextAndButton(TextFormats.formatFraction(model.getLeftoverAmount(), model.getTotalAmount()),
								R.drawable.capacity_full, 0);
						cell.setRightActionEnabled(model.getTotalAmount() > 0);
					}
				}
				break;
				case 4: {
					final PrimaryCell cell = (PrimaryCell) view;
					cell.setLeftIcon(R.drawable.capacity);
					cell.setPrimaryText(R.string.transport_capacity);
					cell.setRightText(TextFormats.formatFraction(model.getLeftoverAmount(), model.getTotalAmount()));
				}
				break;
				case 8: {
					final PrimaryCell cell = (PrimaryCell) view;
					cell.setLeftIcon(R.drawable.synch_delay);
					cell.setPrimaryText(R.string.delay);
					final long delay = this.model.getDurationMillis();
					// With a positive delay, the row shows the time left after the delay, computed
					// as timer-0 end minus now minus delay. For example, an end 600000 ms ahead
					// with a 200000 ms delay leaves 400000 ms. A 700000 ms delay gives -100000
					// instead, so the row reads "too slow" in red. A stale timer also ends as "too
					// slow".
					if (delay > 0) {
						// the remaining time must cover the delay
						boolean inTime = false;
						if (!item.isStale(0)) {
							final long now = TimeUtils.currentTime();
							final long remaining = item.getTimers().getEndTime(0) - now - delay;
							if (remaining >= 0) {
								cell.setRightText(TimeUtils.formatDuration(remaining));
								inTime = true;
							}
						}
						if (!inTime) {
							cell.setRightText(context.getString(R.string.too_slow));
							cell.setRightTextColorRes(R.color.red);
						}
					} else {
						// too slow when all units are too slow
						int tooSlowCount = 0;
						for (final UnitSlider unitSlider : this.model.getUnitContainers().values()) {
							if (unitSlider.getUnitType().isTooSlow(context, this.model.getTransit())) {
								tooSlowCount++;
							}
						}
						// The check is >= against the container count, so an empty container map
						// also counts as too slow (0 >= 0).
						if (tooSlowCount >= this.model.getUnitContainers().size()) {
							cell.setRightText(context.getString(R.string.too_slow));
							cell.setRightTextColorRes(R.color.red);
						} else {
							cell.setRightText(TimeUtils.formatDuration(0));
						}
					}
				}
				break;
				case 2: {
					final PrimaryCell cell = (PrimaryCell) view;
					cell.setLeftIcon(R.drawable.duration);
					cell.setPrimaryText(R.string.transport_duration);
					final BkDeviceDate arrivalDate = this.model.getArrivalDate();
					if (arrivalDate != null) {
						// Without a model arrival date, the duration reads as zero.
						cell.setRightText(arrivalDate.getFormattedDuration());
					} else {
						cell.setRightText(TimeUtils.formatDuration(0));
					}
				}
				break;
				case 15: {
					final CaptionCell cell = (CaptionCell) view;
					cell.setPrimaryText(R.string.resources);
					Collection<MovementModel.ResourceRow> payload = getCollection(item);
					// Adds one colored caption per resource row, showing its cost with an
					// "amount/rate" label; for example, amount 40 and rate 10 give "40/10".
					for (final MovementModel.ResourceRow row : payload) {
						cell.addUpCaptionColored(row.iconId, row.cost, row.amount + "/" + row.rate);
					}
				}
				break;
				case 10: {
					final PrimaryCell cell = (PrimaryCell) view;
					cell.setLeftIcon(this.model.getSelectedResource().getIconResId(context));
					cell.setPrimaryText(this.model.getSelectedResource().getName(context));
					cell.setRightText(String.valueOf(session.player.getGold()));
				}
				break;
				case 11: {
					final PrimaryCell cell = (PrimaryCell) view;
					cell.setLeftIcon(this.model.getUnitContainer().getUnitType().getIconResId(context));
					cell.setPrimaryText(this.model.getUnitContainer().getUnitType().getName(context));
					// A container without habitat units shows 0; otherwise the count is looked up
					// by the unit type's primary key.
					if (this.model.getUnitContainer().getHabitatUnits() == null) {
						cell.setRightText(String.valueOf(0));
					} else {
						cell.setRightText(String
								.valueOf(this.model.getUnitContainer().getHabitatUnits().getCounts().get(this.model.getUnitContainer().getUnitType().primaryKey)));
					}
				}
				break;
				case 12: {
					final PrimaryCell cell = (PrimaryCell) view;
					cell.setLeftIcon(R.drawable.duration);
					cell.setPrimaryText(R.string.transport_duration);

					// The model time is in seconds and is converted to milliseconds for
					// formatting.
					cell.setRightText(TimeUtils.formatDuration(TimeUnit.SECONDS.toMillis(this.model.getTimeSeconds())));
				}
				break;
				case 13: {
					final PrimaryCell cell = (PrimaryCell) view;
					cell.setPrimaryText(R.string.destination_eta);
					final long timeSeconds = this.model.getTimeSeconds();
					// Zero seconds shows a zero duration instead of an arrival. Otherwise the
					// arrival is now plus the seconds; for example, 90 s gives a time 90000 ms
					// from now.
					if (timeSeconds == 0) {
						cell.setLeftIcon(R.drawable.duration);
						cell.setRightText(TimeUtils.formatDuration(0));
					} else {
						final BkDeviceDate arrivalDate = BkDeviceDate.fromMillis(TimeUtils.currentTime() + TimeUnit.SECONDS.toMillis(timeSeconds));
						cell.setLeftIcon(arrivalDate.getIcon(context));
						cell.setRightText(arrivalDate.getFormattedTime(context));
					}
				}
				break;
				case 14: {
					final ButtonCell cell = (ButtonCell) view;
					cell.setLeftIcon(R.drawable.transit_attack);
					cell.setPrimaryText(R.string.conquer_button_title);
				}
				break;
                case 9:
                    final int pk = this.model.getSelectedResource().primaryKey;
                    final String resourceName = this.model.getSelectedResource().getName(context);
                    final String unitName = this.model.getUnitContainer().getUnitType().getName(context);
                    // The needed unit count comes from the session settings for the model's public
                    // type. The available amount of the selected resource comes from the player's
                    // conquest costs for the target's habitat type. Nothing is written when the
                    // model has no public habitat.
                    final int needed = session.settings.getConquestUnitCount(this.model.getPublicType());
                    final PublicHabitat habitat = this.model.getPublicHabitat();
                    if (habitat != null) {
                        int available = session.player.getConquestCosts(habitat.getHabitatType()).get(pk);
                        String availableSpaceString = context.getString(R.string.amount_x_element, available, resourceName);
                        DescriptionCell nCell = (DescriptionCell) view;
                        String neededSpaceString = context.getString(R.string.amount_x_element, needed, unitName);
                        nCell.setDescriptionText(context.getString(R.string.needed_for_conquest_x1_s_and_x2_s, availableSpaceString, neededSpaceString));
                    }
                    break;
					case 21: {
						PrimaryCell cellA = (PrimaryCell) view;
						cellA.setLeftIcon(this.model.getHabitatResource().getIconResId(context));
						cellA.setPrimaryText(context.getString(R.string.barter_xs, this.model.getHabitatResource().getName(context)));
						int availableResource = this.model.getLeftoverCount();
						// check if we have space for this
						if (6 == this.model.getHabitatResource().primaryKey) {

							int currentGold = session.player.getGold();

							boolean enable = session.player.getGoldCapacity() >= currentGold + availableResource;
							cellA.setEnabledWithClicks(enable, true);
						}

						cellA.setRightText(String.valueOf(availableResource));
						break;
					}
					case 22: {
						final PrimaryCell cellS = (PrimaryCell) view;
						cellS.setLeftIcon(R.drawable.transit_transport);
						cellS.setPrimaryText(R.string.send_resources);
						cellS.setRightIcon(R.drawable.info_icon);
						break;
					}
					case 23: {
						final PrimaryCell cellE = (PrimaryCell) view;
						cellE.setLeftIcon(R.drawable.transit_spy);
						cellE.setPrimaryText(R.string.send_spy);
						cellE.setRightIcon(R.drawable.info_icon);
						break;
					}
					case 24: {
						final PrimaryCell cellD = (PrimaryCell) view;
						// An existing transit turns this row into a synchronize action; otherwise
						// it starts a new defence.
						if (this.model.hasTransit()) {
							cellD.setPrimaryText(R.string.synchronize_defence);
						} else {
							cellD.setPrimaryText(R.string.defend_habitat);
						}
						cellD.setLeftIcon(R.drawable.transit_defense);
						cellD.setRightIcon(R.drawable.info_icon);
						break;
					}
					case 25: {
						final PrimaryCell cellA = (PrimaryCell) view;
						// An existing transit turns this row into a synchronize action; otherwise
						// it starts a new attack.
						if (this.model.hasTransit()) {
							cellA.setPrimaryText(R.string.synchronize_battle);
						} else {
							cellA.setPrimaryText(R.string.attack_habitat);
						}
						cellA.setLeftIcon(R.drawable.transit_attack);
						cellA.setRightIcon(R.drawable.info_icon);
						break;
					}
					default: {
						// Unknown interactive types are logged as warnings and leave the cell
						// unbound.
						final String message = "Unexpected SubType" + item.getType();
						AppLogger.logWarning("UnitAndResourceSection", message, new IllegalStateException(message));
						break;
					}
				}
		} else if (item.hasItemClass(BkSlider.class)) {
			final BkSlider slider = (BkSlider) view;
			switch (item.getType()) {
				case 5:
					// if no amount we disable the slider
					final Trade rt = (Trade) item.getPayload();

					// The payload's primary key selects the model's resource slot, and its methods
					// are called directly, so each resource row needs a matching slot.
					final ResourceSlot resourceSlot = this.model.getResourceContainers().get(rt.primaryKey);

					slider.setMin(0);
					slider.setMax(resourceSlot.getUpperLimit());
					slider.setMaxAvailable(resourceSlot.getAvailable());
					slider.setProgressStep(resourceSlot.getSlot());

					String labelText;

					// With a habitat resource, the label shows the exchange ratio as "slot
					// resource : 1 habitat resource"; otherwise it shows only the resource name.
					if(model.getHabitatResource() != null){
						labelText = resourceSlot.getSlot() + " " + resourceSlot.getResourceType().getName(context) +  " : " + String.valueOf(1) + " " + model.getHabitatResource().getName(context);
					}
					else{
						labelText = resourceSlot.getResourceType().getName(context);
					}

					slider.setTextAndIcon(labelText, resourceSlot.getResourceType().getIconResId(context));
					// Progress moves in whole slots: it is stored divided by slot using integer
					// division, so 250 stored with a slot of 100 gives progress 2.
					slider.setProgress(resourceSlot.getStored() / resourceSlot.getSlot());
					slider.updateLabels();
					// The slider is disabled when nothing is available or the model's total is
					// zero. It is also disabled when nothing is stored yet and the remaining
					// capacity cannot take one slot, for example 40 capacity left with a slot of
					// 100.
					if (resourceSlot.getAvailable() == 0 || this.model.getTotalAmount() == 0) {
						slider.setEnabled(false);
					} else {
						if (resourceSlot.getStored() == 0 && this.model.getRemainingCapacity() < resourceSlot.getSlot()) {
							slider.setEnabled(false);
						}
					}
					break;
				case 1:
					final GameUnit rsu = (GameUnit) item.getPayload();

					// Unit containers are keyed by the unit's primary key; a missing container is
					// logged and the slider is left unbound.
					final UnitSlider sdu = this.model.getUnitContainers().get(rsu.primaryKey);

					if (sdu != null) {
						slider.setTextAndIcon(rsu.getName(context), rsu.getIconResId(context));
						slider.setMin(0);
						slider.setMax(sdu.getMaxValue());
						slider.setMaxAvailable(sdu.getMaxValue());
						slider.setProgress(sdu.getCurrentValue());
						slider.updateLabels();
						// Only with an existing transit: a unit too slow to catch it is reset to
						// zero, disabled and marked red.
						if (this.model.hasTransit()) {
							if (rsu.isTooSlow(context, this.model.getTransit())) {
								slider.setProgress(0);
								slider.setEnabled(false);
								slider.setCenterTextColorRes(R.color.red);
							} else if (item.isStale(0)) {
								slider.setProgress(0);
								slider.setEnabled(false);
								slider.setCenterTextColorRes(R.color.red);
								slider.setEnabled(true);
							}
						}
					} else {
						final String message = "Could not get unit container from unit " + rsu.primaryKey;
						AppLogger.logWarning(TransportSection.class.getName(), message, new NullPointerException(message));
					}

					break;
				default:
					final String message = "Unexpected SubType" + item.getType();
					AppLogger.logWarning("UnitAndResourceSection", message, new IllegalStateException(message));
					break;
			}
		}
	}

	/**
	 * Payload of the type-3 arrival row: the transit whose arrival is shown, if any, and whether
	 * the model's arrival may be edited when there is none.
	 */
	public static class TransitInfo {
		public final Transit transit;
		public final boolean editable;

		public TransitInfo(final Transit transit, final boolean editable) {
			this.transit = transit;
			this.editable = editable;
		}
	}
}
