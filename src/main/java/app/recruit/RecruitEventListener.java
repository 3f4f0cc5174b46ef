/*
 * Handles events from the recruitment slider row. Moving the slider stores the chosen amount in
 * the shared RecruitSectionBuilder and refreshes the cost cells, and the slider's center button
 * starts recruiting that many units. Recruiting first checks the current habitat's order queue;
 * when it is full, the player is asked to pay gold for an extra slot before the request is sent.
 */
package app.recruit;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.basic.BkSlider;
import com.dorrefen.engine.net.NetworkException;

import app.ui.section.SectionCellView;
import app.util.AppLogger;
import app.listeners.BaseListener;
import network.NetworkRequest;

public class RecruitEventListener extends BaseListener {

    private final RecruitSectionBuilder sectionBuilder;

    public RecruitEventListener(ListViewController controller, RecruitSectionBuilder sectionBuilder) {
        super(controller);
        this.sectionBuilder = sectionBuilder;
    }

    public void confirmRecruit(final GameUnit unit, final int count) {
        Habitat habitat = context.session.getCurrentHabitat();
        // The queue counts as full once its order count reaches the limit for the habitat's level,
        // for example 3 orders against a limit of 3.
        if (habitat.getUnitOrders().size() >= context.session.settings.maxUnitOrders.get(habitat.getLevel())) {

            final String additionalSlotTitle = context.getString(R.string.additional_order_slot);
            final String goldLabel = context.getString(R.string.gold);
            // The slot price scales with the batch: a buildSpeedupCost of 5 for 10 units gives 50
            // gold.
            final int cost = unit.buildSpeedupCost * count;

            // The arguments follow the string's placeholders: cost, currency label, the player's
            // gold, currency label.
            final String msg = context.getString(R.string.your_unit_order_queue_is_full_an_additional_slot_costs_xd_xs_you_have_xd_xs,
                    cost,
                    goldLabel,

                    context.session.player.getGold(),
                    goldLabel);

            controller.showGoldDialog(cost, additionalSlotTitle, msg, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sends the order flagged as a new-slot order with the quoted cost; if the
                    // player does not tap, nothing is recruited.
                    recruit(unit, count, true, cost);
                    dialog.dismiss();
                }
            });
        }
        else {
            // A free slot needs no extra payment, so no cost is sent.
            recruit(unit, count, false, 0);
        }
    }

    public void recruit(final GameUnit unit, final int count, final boolean isNewSlotOrder, final int cost) {
        // The sound plays as soon as the request is handed over, before any server answer.
        context.getSoundManager().playSound(context, unit.getRecruitSound(context));
        controller.executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                // The habitat is read when the request runs, not when the button was pressed.
                context.session.buildUnit(context.session.getCurrentHabitat().getHabitatId(), isNewSlotOrder, unit, count, cost);
            }

            @Override
            public void onStart() {
                controller.refreshList();
            }
        });
    }

    @Override
    public boolean onSectionEvent(SectionEvent event) {
        if (event.getItem().hasItemClass(BkSlider.class)) {
            BkSlider view = (BkSlider) event.getView();
            switch (event.getItem().getType()) {
                case 2: {
                    final GameUnit unit = (GameUnit)event.getItem().getPayload();
                    if (event.isSlider()) {
                        // The slider value becomes the shared amount that RecruitSection
                        // multiplies into every caption; the cost cells are rebound so their
                        // totals follow.
                        sectionBuilder.setAmount(event.getSlider().getValue());
                        controller.refreshCells(SectionCellView.class, 1);
                        return true;
                    }
                    else if (view.isCenterClick(event)) {
                        confirmRecruit(unit, sectionBuilder.getAmount());
                        return true;
                    }
                 } break;
                default: {
                    final String message = "Unexpected SubType" + event.getItem().getType();
                    AppLogger.logWarning("RecruitEventListener", message, new IllegalStateException(message));
                    return false;
                }
            }
        }
        // Reached for non-slider items and for type 2 events that were neither a slider move nor a
        // center click.
        return false;
    }
}
