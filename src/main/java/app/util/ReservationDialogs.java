package app.util;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Player;
import com.dorrefen.engine.net.NetworkException;
import network.NetworkRequest;

public abstract class ReservationDialogs {
    /**
     * Sends the accept request only after the user confirms; cancel only closes the dialog.
     */
    public static void approveReservation(final BkActivity activity, final int reservationId) {
        final AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder();
        builder.setTitle(R.string.reservation).setMessage(R.string.do_you_really_want_to_approve_the_request).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.executeRequest(new NetworkRequest() {
                    @Override
                    public void execute() throws NetworkException
                    {
                        activity.getBkContext().session.acceptReservation(reservationId);
                    }
                });
            }
        }).setNegativeButton(R.string.cancel).create(activity).show();
    }

    /**
     * Works like approveReservation but sends a decline.
     */
    public static void rejectReservation(final BkActivity activity, final int reservationId) {
        final AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder();
        builder.setTitle(R.string.reservation).setMessage(R.string.do_you_really_want_to_reject_this_request).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                activity.executeRequest(new NetworkRequest() {
                    @Override
                    public void execute() throws NetworkException
                    {
                        activity.getBkContext().session.declineReservation(reservationId);
                    }
                });
            }
        }).setNegativeButton(R.string.cancel).create(activity).show();
    }

    public static void confirmDelete(Controller controller, int reservationId, boolean isWithdraw, boolean refreshAfter)
    {
        confirmDeleteAll(controller, new int[]{reservationId}, isWithdraw, refreshAfter);
    }

    /**
     * Does nothing for an empty array; more than one id always uses the multi-entry text, even
     * when withdrawing.
     */
    public static void confirmDeleteAll(Controller controller, int[] ids, boolean isWithdraw, boolean refreshAfter)
    {
        if (ids.length > 0)
        {
            //First translation key for a single entry, second for multi selection
            int messageId = R.string.do_you_really_want_to_delete_this_request;
            if (isWithdraw)
            {
                messageId = R.string.do_you_really_want_to_withdraw_your_reservation;
            }
            if (ids.length > 1)
            {
                messageId = R.string.do_you_really_want_to_delete_all_requests_and_reservations;
            }
            AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder();
            builder.setTitle(R.string.delete).setMessage(messageId).setPositiveButton(R.string.ok, new DeleteClickListener(controller, ids, refreshAfter))
            .setNegativeButton(R.string.cancel).create(controller.getActivity()).show();
        }
    }

    public static void requestReservation(final BkActivity activity, final int reservationId)
    {
        final BkSession session = activity.getBkContext().session;
        Player player = session.player;
        //Check if user is allowed to send more requests
        if (!player.hasAlliance() || player.getReservations(session.database).size() >= player.getAlliance().getMaxReservations())
        {
            // The dialog shows the limit and sends no request.
            new AlertDialogs.AlertDialogBuilder()
                    .setTitle(R.string.reservation_limit_reached)
                    .setFormattedMessage(R.string.you_have_already_reserved_x1_d_castles_you_have_to_delete_a_reservation_to_make_a_new_request, player.getAlliance().getMaxReservations())
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).create(activity).show();
        } else {
            // Sends the inquiry in the background through the activity.
            activity.executeRequest(new NetworkRequest() {
                @Override
                public void execute() throws NetworkException
                {
                    session.makeInquiry(reservationId);
                }
            });
        }
    }
}
