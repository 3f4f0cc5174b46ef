/*
 * Handles input on the alliance reservation settings list. Slider items write the chosen value
 * back into the ValueHolder payload built by the settings model, so the model's limits follow the
 * sliders. Interactive cells open the diplomacy screen for sharing, open alliance profiles, or, on
 * an alternate select, offer to withdraw or reject a pending sharing request. Withdraw and reject
 * share one confirmation dialog, whose OK button hands the controller a network request that
 * deletes the sharing by id. The returned flag tells the caller whether the event was consumed.
 */
package app.reservation;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.ui.alliance.diplomacy.AllianceDiplomacyController;
import com.dorrefen.bk.ui.alliance.profile.AllianceProfileController;
import com.dorrefen.bk.ui.alliance.reservation.HabitatReservationSettingsController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.basic.BkSlider;
import com.dorrefen.engine.net.NetworkException;

import java.io.Serializable;
import java.util.Set;

import binding.SliderChange;
import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import sectionlist.ValueUtils;
import app.util.AppLogger;
import network.NetworkRequest;

public class HabitatReservationSettingEventListener extends BaseListener {

    /**
     * Constructor.
     *
     * @param controller base controller
     */
    public HabitatReservationSettingEventListener(final HabitatReservationSettingsController controller) {
        super(controller);
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        // Stays false for a slider item with no slider change, for unmatched gestures and for
        // unknown types.
        boolean result = false;

        // Slider items are recognised by their item class rather than by their view, and this
        // check comes first, so a slider is never handled as an interactive cell.
        if (event.getItem().hasItemClass(BkSlider.class)) {
            final BkSlider bkSlider = (BkSlider) event.getView();
            // Events on a slider item that carry no slider change are ignored and left unhandled.
            if (event.isSlider()) {
                final SliderChange sliderChange = event.getSlider();
                switch (event.getItem().getType()) {
                    // Type 0 is the reservations-per-player slider; the new value goes straight
                    // into the model's holder and the slider text is not touched.
                    case 0:
                        ValueUtils.asValueHolder(event.getItem().getPayload())
                                .setValue(sliderChange.getValue());
                        result = true;
                        break;
                    // Type 1 is the reservation period slider, and its text is rewritten on every
                    // change. For example, value 5 gives the x1_d_days string formatted with 5,
                    // the same text the section sets when binding.
                    case 1:
                        bkSlider.setText(context.getString(R.string.x1_d_days, sliderChange.getValue()));

                        ValueUtils.asValueHolder(event.getItem().getPayload())
                                .setValue(sliderChange.getValue());
                        result = true;
                        break;
                    default:
                        String message = "Unexpected SubType" + event.getItem().getType();
                        AppLogger.logWarning("HabitatReservationSettingEventListener", message, new IllegalStateException(message));
                        break;
                }
            }
        } else if (event.getView() instanceof InteractiveCell) {
            final InteractiveCell interactiveCell = (InteractiveCell) event.getView();
            switch (event.getItem().getType()) {
                case 2:
                    if (interactiveCell.isSelectEvent(event)) {
                        // The share button's payload is the set of alliance ids the model
                        // collected from every sharing in both directions; it is passed on under
                        // the key excludedAllianceIds.
                        Set excludedAllianceIds = (Set) event.getItem().getPayload();
                        // The Serializable cast holds for the HashSet the model builds, and the
                        // Bundle is sized for its two entries.
                        Bundle extras = new Bundle(2);
                        extras.putInt("action", 1);
                        extras.putSerializable("excludedAllianceIds", (Serializable) excludedAllianceIds);
                        controller.getBkActivity().openController(AllianceDiplomacyController.class, extras);
                        result = true;
                    }
                    break;
                // Type 3 is a pending request sent by the player's alliance: an alternate select
                // offers to withdraw it, and a plain select opens the target alliance. The
                // alternate select is tested first, so it wins if a cell reports both.
                case 3: {
                    final AllianceSharing allianceSharing = (AllianceSharing) event.getItem().getPayload();
                    if (interactiveCell.isAltSelectEvent(event)) {
                        withdrawRequest(allianceSharing);
                        result = true;
                    } else if (interactiveCell.isSelectEvent(event)) {
                        AllianceProfileController.show(controller, allianceSharing.getTargetAlliance().getId());
                        result = true;
                    }
                    break;
                }
                // Type 4 is a pending request received from another alliance: an alternate select
                // offers to reject it, and a plain select opens the source alliance.
                case 4: {
                    final AllianceSharing allianceSharing = (AllianceSharing) event.getItem().getPayload();
                    if (interactiveCell.isAltSelectEvent(event)) {
                        rejectRequest(allianceSharing);
                        result = true;
                    } else if (interactiveCell.isSelectEvent(event)) {
                        AllianceProfileController.show(controller, allianceSharing.getSourceAllianceId());
                        result = true;
                    }
                    break;
                }
                // Type 5 is an active sharing that may point either way, so the profile opened is
                // the alliance on the other side. For example, with own alliance 7, a sharing from
                // 7 to 12 opens 12, and one from 12 to 7 also opens 12.
                case 5: {
                    final AllianceSharing allianceSharing = (AllianceSharing) event.getItem().getPayload();
                    if (interactiveCell.isSelectEvent(event)) {
                        final int myAllianceId = controller.getBkContext().session.player.getAlliance().getId();
                        // With no positive own alliance id no profile opens, yet the select still
                        // counts as handled.
                        if (myAllianceId > 0) {
                            int allianceId = allianceSharing.getSourceAllianceId();
                            if (allianceId == myAllianceId) {
                                allianceId = allianceSharing.getTargetAllianceId();
                            }
                            AllianceProfileController.show(controller, allianceId);
                        }

                        result = true;
                    }
                    break;
                }
                default: {
                    String message = "Unexpected SubType" + event.getItem().getType();
                    AppLogger.logWarning("HabitatReservationSettingEventListener", message, new IllegalStateException(message));
                }
            }
        }

        return result;
    }

    /**
     * Rejecting and withdrawing delete the same kind of sharing record; only the dialog title
     * differs.
     */
    private void rejectRequest(final AllianceSharing allianceSharing) {
        showDeleteRequestDialog(allianceSharing, context.getString(R.string.reject));
    }

    private void withdrawRequest(final AllianceSharing allianceSharing) {
        showDeleteRequestDialog(allianceSharing, context.getString(R.string.withdraw_request));
    }

    /**
     * Builds a confirmation that cannot be cancelled from outside, titled with the given question.
     * Only OK acts: it dismisses the dialog and then queues the deletion. Cancel just closes the
     * dialog.
     */
    private void showDeleteRequestDialog(final AllianceSharing allianceSharing, final String question) {
        final AlertDialogs.AlertDialogBuilder alertDialogBuilder = new AlertDialogs.AlertDialogBuilder();
        alertDialogBuilder
                .setCancelable(false)
                .setTitle(question)
                .setMessage(context.getString(R.string.do_you_really_want_to_delete_this_request));
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                // The request body only names the sharing to delete through the session; running
                // it and handling its NetworkException are left to the controller's
                // executeNetworkRequest.
                controller.executeNetworkRequest(new NetworkRequest() {
                    @Override
                    public void execute() throws NetworkException {
                        context.session.deleteSharings(allianceSharing.getId());
                    }
                });
            }
        }).setNegativeButton(R.string.cancel).create(controller.getBkActivity()).show();
    }
}
