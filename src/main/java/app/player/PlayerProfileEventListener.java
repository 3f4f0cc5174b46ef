/*
 * Handles taps on the action rows of a player profile, dispatching on the item type that
 * PlayerProfileSection assigns. The actions are copying the player link, messaging, toggling
 * moderator permissions, opening the permission or statistics screen, and the alliance actions
 * dismiss, invite, cancel invitation, accept and decline. Each case acts only on a select event
 * and then returns true; otherwise false is returned and the event is not consumed. Network
 * actions run through the controller's executeRequest, with the player id captured in a
 * NetworkRequest.
 */
package app.player;

import android.content.DialogInterface;
import android.util.Pair;

import app.section.cell.InteractiveCell;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.common.MultiLineController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.PlayerStatisticsController;
import com.dorrefen.bk.ui.profile.player.PlayerPermissionController;
import com.dorrefen.bk.view.LegacyProfileDialog;
import com.dorrefen.engine.net.NetworkException;
import app.listeners.BaseListener;
import network.NetworkRequest;
import sectionlist.SectionItem;
import app.util.ActivityUtils;
import app.util.AppLogger;
import app.util.ArrayUtils;

import java.util.AbstractCollection;

public class PlayerProfileEventListener extends BaseListener {
    private final boolean legacyProfile;

    public PlayerProfileEventListener(ListViewController controller) {
        super(controller);
        // Read once at construction, so a later change of the setting does not affect an existing
        // listener.
        this.legacyProfile = this.context.session.settings.useLegacyProfile;
    }


    /**
     * Adds or removes all given ids in the permission store's collection in place, writes the
     * collection back, then refreshes the controller's refresh target.
     */
    private void updateGrantedPermissions(int[] allPermissions, boolean shouldBeGranted) {
        AbstractCollection moderatorPrivileges = context.permissionStore.getPermissions();

        if (shouldBeGranted) {
            moderatorPrivileges.addAll(ArrayUtils.asList(allPermissions));
        } else {
            moderatorPrivileges.removeAll(ArrayUtils.asList(allPermissions));
        }

        // The in-place change is still passed back through the setter, so the store receives the
        // updated collection explicitly.
        context.permissionStore.setPermissions(moderatorPrivileges);
        Controller.refresh(context, controller.getRefreshTarget());
    }

    private void acceptApplication(final int playerId) {
        controller.executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                context.session.acceptApplication(playerId);
            }

            // The view reload is tied to the request's start, before its result is known.
            @Override
            public void onStart() {
                controller.reloadView();
            }
        });
    }

    /**
     * Asks for confirmation first: only the Yes button sends dismissPlayer, while No or cancelling
     * leaves the member in place. Unlike accept and decline, no reload is attached to this
     * request.
     */
    private void showDismissDialog(final PublicPlayer player) {
        new AlertDialogs.AlertDialogBuilder()
                .setCancelable(true)
                .setTitle(R.string.dismiss_member)
                .setMessage(context.getString(R.string.do_you_really_want_to_dismiss_xs_from_the_alliance, player.getDisplayName(context)))
                .setNegativeButton(R.string.no)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog before the request is queued.
                        dialog.dismiss();
                        controller.executeRequest(new NetworkRequest() {
                            @Override
                            public void execute() throws NetworkException {
                                context.session.dismissPlayer(player.getId());
                            }
                        });
                    }
                })
                .attachTo(controller.getActivityHost())
                .show();
    }

    private void sendInvitation(final int playerId) {
        controller.executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                context.session.sendInvitation(playerId);
            }
        });
    }

    /**
     * Mirrors acceptApplication, including the reload when the request starts.
     */
    private void declineApplication(final int playerId) {
        controller.executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                context.session.declineApplication(playerId);
            }

            @Override
            public void onStart() {
                controller.reloadView();
            }
        });
    }

    private void cancelInvitation(final int playerId) {
        controller.executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                context.session.cancelInvitation(playerId);
            }
        });
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        SectionItem sectionItem = event.getItem();
        // Cast happens before the type switch, so every view routed to this listener must be an
        // InteractiveCell.
        InteractiveCell cell = (InteractiveCell) event.getView();

        switch (sectionItem.getType()) {
            case 0:
                if (cell.isSelectEvent(event)) {
                    PublicPlayer player = (PublicPlayer) sectionItem.getPayload();
                    ActivityUtils.copyDescription(context, player, R.string.copy_player_link);
                    return true;
                }
                break;

            // message the player
            case 1:
                if (cell.isSelectEvent(event)) {
                    // The legacy dialog gets only the controller. Otherwise a one-entry Players
                    // list is built for the multi-line controller.
                    if (legacyProfile) {
                        LegacyProfileDialog.show(controller);
                    } else {
                        Players players = new Players(1);
                        players.add((PublicPlayer) sectionItem.getPayload());
                        MultiLineController.show(controller, players);
                    }
                    return true;
                }
                break;

            case 2:
                if (cell.isSelectEvent(event)) {
                    // Payload built by PlayerProfileSection: the player's granted permission ids
                    // and whether the store already holds all of them.
                    Pair<int[], Boolean> allPermissions = (Pair) sectionItem.getPayload();
                    @SuppressWarnings("all")
                    boolean hasAllPermissionsSelected = allPermissions.second;
                    // Inverts the current state. Example: if the store holds every id, second is
                    // true, shouldChange is false and the ids are removed; if any id is missing,
                    // all are added.
                    boolean shouldChange = !hasAllPermissionsSelected;
                    //noinspection ConstantConditions
                    updateGrantedPermissions(allPermissions.first, shouldChange);
                    return true;
                }
                break;

            case 3:
                if (cell.isSelectEvent(event)) {
                    PublicPlayer player = (PublicPlayer) sectionItem.getPayload();
                    // The section adds this row only for alliance members when the viewer may
                    // change permissions.
                    PlayerPermissionController.show(controller, player, true);
                    return true;
                }
                break;

            // Show dialog and dismiss from alliance
            case 4:
                if (cell.isSelectEvent(event)) {
                    PublicPlayer player = (PublicPlayer) sectionItem.getPayload();
                    showDismissDialog(player);
                    return true;
                }
                break;

            case 5:
                if (cell.isSelectEvent(event)) {
                    PublicPlayer player = (PublicPlayer) sectionItem.getPayload();
                    // The section adds type 5 rows for invited non-members. The request carries no
                    // reload, unlike accept and decline.
                    cancelInvitation(player.getId());
                    return true;
                }
                break;

            case 6:
                if (cell.isSelectEvent(event)) {
                    PublicPlayer player = (PublicPlayer) sectionItem.getPayload();
                    sendInvitation(player.getId());
                    return true;
                }
                break;

            case 7:
                if (cell.isSelectEvent(event)) {
                    PublicPlayer player = (PublicPlayer) sectionItem.getPayload();
                    acceptApplication(player.getId());
                    return true;
                }
                break;

            case 8:
                if (cell.isSelectEvent(event)) {
                    PublicPlayer player = (PublicPlayer) sectionItem.getPayload();
                    declineApplication(player.getId());
                    return true;
                }
                break;

            // player statistics
            case 9:
                if (cell.isSelectEvent(event)) {
                    PublicPlayer player = (PublicPlayer) sectionItem.getPayload();
                    PlayerStatisticsController.show(controller, player.getId());
                    return true;
                }
                break;
            // Unknown types are logged with an exception for the stack trace and fall through to
            // return false.
            default:
                String message = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning("PlayerProfileActionEventListener", message, new IllegalStateException(message));
        }
        return false;
    }
}
