/*
 * Turns taps and text submissions on alliance menu rows into navigation, confirmation dialogs or
 * session requests. handleEvent reads the row's item type, one of the AllianceMenuBuilder
 * constants, and the payload the menu builder stored with it. It then either opens a controller
 * through the navigator or calls one of three private helpers. The disband and leave helpers first
 * ask for OK in a dialog, and the form helper first rejects an empty name. Each then passes a
 * NetworkRequest to controller.runRequest, and that request calls a method on the inherited
 * context's session.
 */
package app.alliance4;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.alliance.chat.AllianceChatController;
import com.dorrefen.bk.ui.alliance.diplomacy.AllianceDiplomacyController;
import com.dorrefen.bk.ui.alliance.forum.ForumController;
import com.dorrefen.bk.ui.alliance.help.AllianceHelpController;
import com.dorrefen.bk.ui.alliance.invitation.AllianceInvitationSentAndApplicationController;
import com.dorrefen.bk.ui.alliance.member.AllianceMemberController;
import com.dorrefen.bk.ui.alliance.profile.AllianceProfileController;
import com.dorrefen.bk.ui.alliance.rank.AllianceBranoVexController;
import com.dorrefen.bk.ui.alliance.report.BriroRiaController;
import com.dorrefen.bk.ui.alliance.war.AllianceClashController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.controller.RankCategoryController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.map.reservation.HabitatReservationController;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.engine.net.NetworkException;

import app.section.cell.InputCell;
import app.section.cell.InteractiveCell;

import app.util.AppLogger;
import app.util.Strings;

import network.NetworkRequest;

import sectionlist.SectionItem;

import app.listeners.BaseListener;

/**
 * Relies on BaseListener for the controller and context fields used throughout.
 */
public class AllianceEventListener extends BaseListener {

    /**
     * The controller is handed to BaseListener and is used afterwards for navigation, for running
     * requests and as the activity source for dialogs.
     */
    public AllianceEventListener(ListViewController controller) {
        super(controller);
    }

    /**
     * Returns true only when a known row type was handled. Unknown types are logged and return
     * false, as does any event that is neither a select nor a text submit.
     */
    @Override
    public boolean handleEvent(SectionEvent event) {
        SectionItem sectionItem = event.getItem();
        // The view is cast before the event kind is checked, so every view that sends events here
        // must be an InteractiveCell.
        InteractiveCell interactiveCell = (InteractiveCell) event.getView();
        // Selection is tested first, and a text submit is only considered when the event is not a
        // select event.
        if (interactiveCell.isSelectEvent(event)) {
            Object payload = sectionItem.getPayload();
            switch (sectionItem.getType()) {
                case AllianceMenuBuilder.ALLIANCE_PROFILE:
                    // The profile payload is the Alliance stored by the menu builder, and only its
                    // id is passed on.
                    final PublicAlliance a = (Alliance)payload;
                    AllianceProfileController.showProfile(controller, a.getId());
                    return true;
                case AllianceMenuBuilder.ALLIANCE_MEMBER:
                    Alliance alliance   = (Alliance)payload;
                    AllianceMemberController.showMembers(controller, alliance);
                    return true;
                case AllianceMenuBuilder.ALLIANCE_RANKING:
                    alliance = (Alliance) payload;
                    // The ranking screen receives the alliance under the key "alliance". Because
                    // putSerializable takes a Serializable, Alliance must be one for this to
                    // compile.
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("alliance", alliance);
                    controller.getNavigator().openControllerWithArguments(AllianceBranoVexController.class, bundle);
                    return true;
                case AllianceMenuBuilder.ALLIANCE_CHAT:
                    controller.getNavigator().openController(AllianceChatController.class);
                    return true;
                case AllianceMenuBuilder.ALLIANCE_FORUM:
                    controller.getNavigator().openController(ForumController.class);
                    return true;
                case AllianceMenuBuilder.ALLIANCE_REPORT:
                    controller.getNavigator().openController(BriroRiaController.class);
                    return true;
                case AllianceMenuBuilder.ALLIANCE_CASTLE_RESERVATION:
                    controller.getNavigator().openController(HabitatReservationController.class);
                    return true;
                case AllianceMenuBuilder.ALLIANCE_DIPLOMACY:
                    controller.getNavigator().openController(AllianceDiplomacyController.class);
                    return true;
                case AllianceMenuBuilder.ALLIANCE_INVITATIONS:
                    controller.getNavigator().openController(AllianceInvitationSentAndApplicationController.class);
                    return true;
                case AllianceMenuBuilder.ALLIANCE_DISBAND:
                    // Disband needs the alliance so that the confirmation callback can capture it
                    // and read its id.
                    alliance    = (Alliance) payload;
                    confirmDisband(alliance);
                    return true;
                case AllianceMenuBuilder.ALLIANCE_LEAVE :
                    confirmLeave();
                    return true;
                case AllianceMenuBuilder.ALLIANCE_RANKINGS_APPLICATION:
                    // The payload here is the Boolean gameConfig.rankingsFiltered, which the
                    // builder stores only for players without an alliance.
                    final boolean rankingsFiltered = (Boolean)sectionItem.getPayload();

                    // Check if we need to show user rankings or alliance rankings
                    if (rankingsFiltered) {
                        // Alliance rankings is a solo category, use the category controller
                        RankCategoryController.showCategory(controller, "alliance");
                    } else {
                        // Normally we just show both
                        controller.getNavigator().openControllerWithArguments(AllianceBranoVexController.class, null);
                    }
                    return true;
                case AllianceMenuBuilder.ALLIANCE_CLASHES:
                    controller.getNavigator().openController(AllianceClashController.class);
                    return true;
                case AllianceMenuBuilder.ALLIANCE_APPLICATION:
                    // There is one such row per alliance in the player's application list. Tapping
                    // it opens that alliance's profile by id, the same way the profile row does.
                    final PublicAlliance alliance1 = (PublicAlliance)sectionItem.getPayload();
                    AllianceProfileController.showProfile(controller, alliance1.getId());
                    return true;
                case AllianceMenuBuilder.ALLIANCE_ONLY_RANKINGS:
                    alliance = (Alliance)payload;
                    RankCategoryController.showAllianceRankings(controller, alliance);
                    return true;
                case AllianceMenuBuilder.ALLIANCE_HELP:
                    controller.getNavigator().openController(AllianceHelpController.class);
                    return true;
                default:
                    // The exception is only handed to the logger, not thrown, so an unknown type
                    // leaves the event unhandled instead of crashing.
                    String errorMsg = "Unexpected SubType" + event.getItem().getType();
                    AppLogger.logWarning("AllianceEventListener", errorMsg, new IllegalStateException(errorMsg));
                    return false;
            }
        }
        else if(event.isTextSubmit()) {
            switch (sectionItem.getType()) {
                case AllianceMenuBuilder.ALLIANCE_FORM:
                    // Only the form row is handled on text submit, so this cast relies on that row
                    // being built by the input factory.
                    InputCell cell = (InputCell) interactiveCell;
                    // The text passes through Strings.stripLineBreaks before renameAlliance checks
                    // it for emptiness.
                    final String name = Strings.stripLineBreaks(cell.getRightEditTextValue());
                    this.renameAlliance(name);
                    return true;

                default:
                    String errorMsg = "Unexpected SubType" + sectionItem.getType();
                    AppLogger.logWarning("AllianceEventListener", errorMsg, new IllegalStateException(errorMsg));
                    return false;
            }
        }
        // Reached when the event is neither a select nor a text submit.
        return false;
    }

    /**
     * Shows a dialog titled with the disband string. Cancel has no listener here, while OK
     * dismisses the dialog first and then hands the disband request to the controller.
     */
    private void confirmDisband(final Alliance alliance) {
        DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // execute declares NetworkException, so failure handling is left to whatever
                // runRequest does with the request.
                controller.runRequest(new NetworkRequest() {

                    @Override
                    public void execute() throws NetworkException {
                        // The parameter is final so that both nested anonymous classes can capture
                        // it. Its id is read when the request executes, not when the dialog opens.
                        context.session.disbandAlliance(alliance.getId());
                    }

                });
            }
        };
        new AlertDialogs.AlertDialogBuilder()
                .setCancelable(false)
                .setTitle(this.context.getString(R.string.disband_alliance))
                .setNegativeButton(R.string.cancel)
                .setPositiveButton(R.string.ok, onclickListener)
                .create(controller.getBkActivity()).show();
    }

    /**
     * Follows the same flow as confirmDisband but with the leave title. The request needs no id
     * because leaveAlliance takes no argument.
     */
    private void confirmLeave() {
        DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                controller.runRequest(new NetworkRequest() {

                    @Override
                    public void execute() throws NetworkException {
                        context.session.leaveAlliance();
                    }

                });
            }
        };
        new AlertDialogs.AlertDialogBuilder()
                .setCancelable(false)
                .setTitle(this.context.getString(R.string.leave_alliance))
                .setNegativeButton(R.string.cancel)
                .setPositiveButton(R.string.ok, onclickListener)
                .create(controller.getBkActivity()).show();
    }

    /**
     * Sends a non-empty name to session.createAlliance through a network request. An empty name
     * instead shows an invalid-input dialog and sends nothing.
     */
    private void renameAlliance(final String name) {
        // Only zero length is rejected, so a name made only of spaces still reaches the request.
        if (name.length() == 0) {
            String title = this.context.getString(R.string.invalid_input);
            String text = this.context.getString(R.string.please_enter_alliance_name);
            new AlertDialogs.AlertDialogBuilder()
                    .setTitle(title)
                    .setMessage(text)
                    .setPositiveButton (R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK only closes the notice; no request is made on this path.
                            dialog.dismiss();
                        }

                    })
                    .create(controller.getBkActivity()).show();
        } else {
            controller.runRequest(new NetworkRequest() {

                @Override
                public void execute() throws NetworkException {
                    // The name captured here is the processed text from the form row, passed
                    // unchanged to the session.
                    context.session.createAlliance(name);
                }
            });
        }
    }

}
