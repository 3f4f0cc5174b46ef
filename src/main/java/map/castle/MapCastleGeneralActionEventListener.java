/*
 * Handles clicks on the action buttons of a map castle panel, dispatching on the item type
 * constants defined by MapCastleGeneralActionSection. handleEvent reacts only to select events,
 * reads the payload the section stored for that item type, and hands off to private helpers that
 * open reservation dialogs, toggle a bookmark in preferences, select the habitat, start a castle
 * relocation or open another controller. The controller and context come from BaseListener through
 * the constructor, and true is returned when an item was handled.
 */
package map.castle;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.AlertDialogs.AlertDialogBuilder;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.alliance.welvera.WelveRaController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.engine.net.NetworkException;

import app.alliance2.AllianceHelpApi;
import app.listeners.BaseListener;
import app.section.cell.ButtonCell;
import app.section.cell.InteractiveCell;
import app.support.HelpshiftBridge;
import app.util.ActivityUtils;
import app.util.AppLogger;
import app.util.ReservationDialogs;
import network.NetworkRequest;
import sectionlist.SectionItem;

import java.util.Collection;

public class MapCastleGeneralActionEventListener extends BaseListener
{
    private void showHabitatOnMap(PublicHabitat habitat)
    {
        // Called only for a reservation that is present and not expired; passes its id and
        // accepted flag to ReservationDialogs.confirmDelete, with false as the last argument.
        ReservationDialogs.confirmDelete(controller, habitat.getReservation().getId(), habitat.getReservation().isAccepted(), false);
    }

    private void toggleBookmark(PublicHabitat habitat)
    {
        // Read, flip, write back: the preferences collection is changed in place and then stored
        // again with setBookmarks; e.g. an absent id 42 is added, a present one removed.
        Collection<Integer> bookmarks = this.context.preferences.getBookmarks();

        boolean bookmarked = bookmarks.contains(habitat.getId());

        if (!bookmarked)
        {
            bookmarks.add(habitat.getId());
        }
        else
        {
            bookmarks.remove(habitat.getId());
        }

        context.preferences.setBookmarks(bookmarks);
    }

    private void relocateCastle(final PublicHabitat target)
    {
        final BkSession session = this.context.session;
        final Habitat castle = session.getHabitat();
        // relocationCost is both the switch and the price: 0 takes the plain confirmation below,
        // while any other value is passed on as the cost, e.g. 50 reaches showCostConfirmation as
        // 50 and the message as x3.
        final int relocationMode = session.settings.relocationCost;
        // The request is built once, before the dialog choice, so both branches run the same work;
        // castle, target and mode are final so the anonymous class can capture them.
        final NetworkRequest request = new NetworkRequest()
        {
            private BkDeviceDate result;

            @Override
            public void execute() throws NetworkException
            {
                result = new AllianceHelpApi(session).relocateHabitat(castle.getId(), target.getId(), target.getMapX(), target.getMapY(), relocationMode);
            }

            @Override
            public void onStart()
            {
                // A null result leads to onLowMemory on the session database and a controller
                // reload; a non-null date is shown by its remaining-time string in a dialog that
                // cannot be cancelled.
                if (this.result == null)
                {
                    session.database.onLowMemory();
                    controller.reloadData();
                }
                else
                {
                    new AlertDialogBuilder().setCancelable(false).setTitle(R.string.relocate_castle).setMessage(
                            context.getString(R.string.a_siege_is_currently_happening_to_relocate_the_castle_will_be_possible_again_in_x1_s, this.result.getRemainingTimeString())).setDismissButton(R.string.ok).build(controller.getActivity())
                            .show();
                }
            }
        };

        if (relocationMode == 0)
        {
            final String message = this.context.getString(R.string.do_you_really_want_to_relocate_the_position_of_your_castle_x1_s_with_the_position_of_x2_s_the_relocation_is_final_and_you_can_only_use_this_functionality_once,
                                                          castle.getDisplayName(this.context), target.getDisplayName(this.context));
            new AlertDialogBuilder().setTitle(R.string.relocate_castle).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The request runs only after OK; Cancel leaves everything unchanged.
                    dialog.dismiss();
                    controller.executeRequest(request);
                }
            }).setNegativeButton(R.string.cancel).build(
                    this.controller.getActivity()).show();
        }
        else
        {
            final String message = context.getString(
                                                     R.string.are_you_sure_you_want_to_change_the_position_of_your_castle_x1_s_with_the_position_of_castle_x2_s_for_x3_d_x4_s_you_have_x5_d_x6_s_the_relocating_functionality_can_only_be_used_once_and_can_not_be_undone,
                                                     castle.getDisplayName(context), target.getDisplayName(context), relocationMode,
                                                     context.getCurrencyName(), session.player.getGoldAmount(), context.getCurrencyName());
            // For a paid relocation the message also carries the currency name and the player's
            // gold amount, and showCostConfirmation receives the cost together with the request to
            // run.
            controller.showCostConfirmation(relocationMode, context.getString(R.string.relocate_castle),
                             message, request);
        }

    }

    private void showPlayerInfo(PublicHabitat habitat)
    {
        // Used when there is no reservation or it has expired; asks ReservationDialogs to request
        // one for this habitat id.
        ReservationDialogs.requestReservation(controller.getActivity(), habitat.getId());
    }

    private void openHabitatOnMap(PublicHabitat habitat)
    {
        // Habitats that do not belong to the session are ignored; otherwise the selection changes
        // and player and map observers are notified.
        if (habitat.belongsTo(this.context.session))
        {
            this.context.session.selectHabitat(habitat.getId());
            Controller.notifyObservers(context, "ObType_PLAYER", "ObType_MAP");
        }
    }

    @Override
    public boolean handleEvent(SectionEvent event)
    {
        SectionItem item = event.getItem();
        // Every view in this section is expected to be an InteractiveCell; the cast throws
        // ClassCastException otherwise.
        InteractiveCell cell = (InteractiveCell) event.getView();

        // Only select events for this cell are handled; anything else returns false.
        if (cell.isSelectEvent(event))
        {
            switch (item.getType())
            {
                case MapCastleGeneralActionSection.ITEM_COPY_COORDINATES:
                    // Payload types depend on item type: a PublicHabitat for every case except
                    // relocation, which carries a RelocationTarget.
                    PublicHabitat copyCoordsHabitat = (PublicHabitat) item.getPayload();
                    ActivityUtils.copyDescription(context, copyCoordsHabitat, copyCoordsHabitat.getPublicType().getCopyTitle());
                    return true;
                case MapCastleGeneralActionSection.ITEM_SHOW_ON_MAP:
                    openHabitatOnMap((PublicHabitat) item.getPayload());
                    return true;
                case MapCastleGeneralActionSection.ITEM_RESERVATION:
                    PublicHabitat habitat = (PublicHabitat) item.getPayload();
                    if (habitat.getReservation() != null && !habitat.getReservation().isExpired())
                        showHabitatOnMap(habitat);
                    else
                        showPlayerInfo(habitat);

                    return true;
                case MapCastleGeneralActionSection.ITEM_BOOKMARK:
                    toggleBookmark((PublicHabitat) item.getPayload());
                    // Redraws the bookmark ButtonCell so bindView re-reads preferences and updates
                    // the confirmation icon.
                    controller.updateCells(ButtonCell.class, MapCastleGeneralActionSection.ITEM_BOOKMARK);
                    return true;
                case MapCastleGeneralActionSection.ITEM_RELOCATE_CASTLE:
                    ButtonCell buttonCell = (ButtonCell) cell;
                    if (cell.isSelectEvent(event))
                    {
                        // Only target.habitat is used here; the date in the payload is for display
                        // by the section.
                        MapCastleGeneralActionSection.RelocationTarget target = (MapCastleGeneralActionSection.RelocationTarget) item.getPayload();
                        relocateCastle(target.habitat);
                        return true;
                    }
                    else if (buttonCell.isRightImageEvent(event))
                    {
                        HelpshiftBridge.showFaqSectionByResource(this.controller, R.string.helpshift_relocate_castle);
                        return true;
                    }
                    break;
                case MapCastleGeneralActionSection.ITEM_SUPPORT_BRIDGE:
                    if (cell.isSelectEvent(event))
                    {
                        PublicHabitat habitat2 = (PublicHabitat) item.getPayload();
                        WelveRaController.open(controller, habitat2.getId());
                        return true;
                    }
                    break;
                default:
                    // Unknown item types are logged with an IllegalStateException for its stack
                    // trace, not thrown, and reported as unhandled.
                    String msg = "Unexpected SubType" + event.getItem().getType();
                    AppLogger.logWarning("MapCastleGeneralActionEventListener", msg, new IllegalStateException(msg));
                    return false;

            }
        }
        return false;
    }

    public MapCastleGeneralActionEventListener(ListViewController controller)
    {
        super(controller);
    }
}
