/*
 * Binds each item of a map castle action list to a ButtonCell, choosing icon and text from the
 * item type and its payload. The item type constants are shared with
 * MapCastleGeneralActionEventListener, which dispatches on the same values, so both must agree on
 * each type's payload: a PublicHabitat for all types but relocation, which uses RelocationTarget;
 * the support bridge binding reads no payload, though the listener expects a PublicHabitat there.
 * Unknown types are logged and leave the cell untouched.
 */
package map.castle;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType;

import app.listeners.SectionCommandHandler;
import app.section.cell.ButtonCell;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

public class MapCastleGeneralActionSection extends BaseSection
{
    /**
     * Values are ids, not positions: their order here does not match their numbers, and each must
     * stay unique for the switches to dispatch.
     */
    public static final int ITEM_COPY_COORDINATES = 1;
    public static final int ITEM_SHOW_ON_MAP = 4;
    public static final int ITEM_RESERVATION = 3;
    public static final int ITEM_BOOKMARK = 2;
    public static final int ITEM_RELOCATE_CASTLE = 5;
    public static final int ITEM_SUPPORT_BRIDGE = 6;

    /**
     * Payload of the relocation item: the habitat passed to relocateCastle and the date shown as
     * secondary text under the button.
     */
    public static class RelocationTarget
    {
        public final PublicHabitat habitat;
        public final BkDeviceDate date;

        public RelocationTarget(PublicHabitat habitat, BkDeviceDate date)
        {
            this.habitat = habitat;
            this.date = date;
        }
    }

    public MapCastleGeneralActionSection(Itemized items, BkActivity context, EventListener sectionListener,
            SectionCommandHandler commandHandler)
    {
        super(items, context, sectionListener, commandHandler);
    }

    @Override
    public void bindView(View view, SectionItem item)
    {
        switch (item.getType())
        {
            case MapCastleGeneralActionSection.ITEM_COPY_COORDINATES:
            {
                // Every case casts to ButtonCell, so the factory used for these items must build
                // ButtonCells.
                ButtonCell cell = (ButtonCell) view;
                PublicHabitat habitat = (PublicHabitat) item.getPayload();
                cell.setLeftIcon(habitat.getPublicType().getCopyIcon());
                // setPrimaryText on a ButtonCell also switches its centre area back from icon to
                // text.
                cell.setPrimaryText(context.getString(habitat.getPublicType().getCopyTitle()));
                break;
            }
            case MapCastleGeneralActionSection.ITEM_SHOW_ON_MAP:
            {
                ButtonCell cell = (ButtonCell) view;
                PublicHabitat habitat = (PublicHabitat) item.getPayload();
                PublicType type = habitat.getPublicType();

                cell.setLeftIcon(type.getShowOnMapIcon());
                cell.setPrimaryText(context.getString(type.getShowOnMapTitle()));
                break;
            }
            case MapCastleGeneralActionSection.ITEM_RESERVATION:
            {
                ButtonCell cell = (ButtonCell) view;
                PublicHabitat habitat = (PublicHabitat) item.getPayload();
                HabitatReservation reservation = habitat.getReservation();
                PublicType type = habitat.getPublicType();

                // An active reservation is one that is present and not expired; it offers
                // withdrawal, worded by whether it was accepted. Otherwise the reserve text
                // depends on whether the type is FORTRESS or any other.
                if (reservation != null && !reservation.isExpired())
                {
                    cell.setPrimaryText(context.getString(reservation.isAccepted() ? R.string.withdraw_reservation
                            : R.string.withdraw_request));
                    cell.setLeftIcon(type.getWithdrawIcon());
                }
                else
                {
                    cell.setLeftIcon(type.getReserveIcon());
                    cell.setPrimaryText(type == PublicType.FORTRESS ? R.string.reserve_fortress
                            : R.string.reserve_castle);
                }
                break;
            }
            case MapCastleGeneralActionSection.ITEM_BOOKMARK:
            {
                ButtonCell cell = (ButtonCell) view;
                PublicHabitat habitat = (PublicHabitat) item.getPayload();
                boolean bookmarked = context.preferences.getBookmarks().contains(habitat.getId());

                // The confirmation icon is set only for a bookmarked habitat, checked against the
                // same preferences collection that the listener toggles.
                if (bookmarked)
                    cell.setRightIcon(R.drawable.confirmation_icon);

                cell.setLeftIcon(R.drawable.button_map);
                cell.setPrimaryText(context.getString(habitat.getPublicType().getBookmarkTitle()));
                break;
            }
            case MapCastleGeneralActionSection.ITEM_RELOCATE_CASTLE:
            {
                ButtonCell cell = (ButtonCell) view;
                cell.setLeftIcon(R.drawable.castle_relocate_icon);
                cell.setPrimaryText(R.string.relocate_castle);
                // The date text is added only when isStale(0) is false; the info icon is set
                // either way.
                if (!item.isStale(0))
                {
                    RelocationTarget target = (RelocationTarget) item.getPayload();
                    cell.setSecondaryText(target.date.getDisplayString(context));
                }
                cell.setRightIcon(R.drawable.info_icon);
                break;
            }
            case MapCastleGeneralActionSection.ITEM_SUPPORT_BRIDGE:
            {
                ButtonCell cell = (ButtonCell) view;
                cell.setLeftIcon(R.drawable.support_bridge_map_icon);
                cell.setPrimaryText(R.string.support_bridge);
                break;
            }
            default:
                // Logged, not thrown, so an unknown type leaves the cell as it was.
                String msg = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("MapCastleGeneralActionSection", msg, new IllegalStateException(msg));
                break;
        }
    }
}
