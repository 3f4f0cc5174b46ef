/*
 * Fills the PrimaryCell views of the habitat info list from each item's type and payload. bindView
 * casts the view and payload per type. Types 1 and 2 show the habitat name, icon and the session
 * player's alliance icon; type 1 adds points, and type 2 adds the remaining time or a finish
 * label. Type 3 shows the player, type 4 the alliance or a no-alliance placeholder, and type 5 a
 * plain label. HabitatEntry is the immutable payload for type 2.
 */
package belsaren;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.listeners.SectionCommandHandler;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

/**
 * Binds habitat info rows. Each type expects the payload class that BelsaRenGroup stored for
 * it.
 */
public class BelsaRenSection extends BaseSection {

    public BelsaRenSection(Itemized viewSource, BkActivity activity, EventListener listener, SectionCommandHandler commandHandler) {
        super(viewSource, activity, listener, commandHandler);
    }

    @Override
    public void bindView(View view, SectionItem item) {

        switch (item.getType()) {
            case 1: {
                // Case 2 declares cell without braces, which puts it in the switch's scope; that
                // is why cases 3 to 5 assign cell instead of declaring it.
                PrimaryCell cell = (PrimaryCell)view;
                Pair<PublicHabitat, Integer> pair = (Pair<PublicHabitat, Integer>)item.getPayload();
                PublicHabitat habitat = pair.first;
                // pair.second is the image id BelsaRenGroup stored, used as a drawable resource.
                cell.setLeftIcon(pair.second);
                cell.setPrimaryText(context.getTextFormatter().format(habitat.getName(context)));
                cell.setSecondaryText(context.getString(R.string.xd_points, habitat.getPoints()));
                // The right icon comes from the session player's getAllianceIcon for the habitat's
                // owner.
                cell.setRightIcon(context.bkContext.session.player.getAllianceIcon(habitat.getPlayer()));
                break;
            }
            case 2:
                PrimaryCell cell = (PrimaryCell)view;
                HabitatEntry entry = (HabitatEntry)item.getPayload();
                PublicHabitat habitat = entry.habitat;
                cell.setLeftIcon(entry.imageResId);
                cell.setPrimaryText(context.getTextFormatter().format(habitat.getName(context)));
                // Entry 0 of the timeline is the finish time set via withTime. It shows the
                // remaining time until finished and the fixed finish string afterwards.
                if (!item.isFinished(0)) {
                    BkDeviceDate finishTime = BkDeviceDate.fromTimestamp(item.getTimeline().get(0));
                    cell.setSecondaryText(finishTime.formatRemaining(context));
                } else {
                    cell.setSecondaryText(R.string.finish);
                }
                cell.setRightIcon(context.bkContext.session.player.getAllianceIcon(habitat.getPlayer()));
                break;

            case 3: {
                cell = (PrimaryCell) view;
                PublicPlayer player = (PublicPlayer) item.getPayload();
                cell.setLeftIcon(R.drawable.button_player);
                cell.setPrimaryText(context.getTextFormatter().format(player.getName(context)));
                cell.setSecondaryText(context.getString(R.string.xd_points, player.getPoints()));
                // The arrow appears only with a profile, matching the listener, which opens the
                // profile only then.
                if (player.hasProfile())
                    cell.setRightIcon(R.drawable.clickable_arrow);
                break;
            }
            case 4: {
                cell = (PrimaryCell) view;
                PublicAlliance alliance = (PublicAlliance) item.getPayload();
                cell.setLeftIcon(R.drawable.button_alliance);
                // An id above 0 shows name, points and an arrow; otherwise the row shows the
                // no-alliance text, "0" points and no arrow.
                if (alliance.getAllianceId() > 0) {
                    cell.setRightIcon(R.drawable.clickable_arrow);
                    cell.setPrimaryText(context.getTextFormatter().format(alliance.getName()));
                    cell.setSecondaryText(context.getString(R.string.xd_points, alliance.getPoints()));
                } else {
                    cell.setPrimaryText(context.getString(R.string.no_alliance));
                    cell.setSecondaryText(String.valueOf(0));
                }
                break;
            }
            case 5: {
                cell = (PrimaryCell) view;
                // Type 5 holds the string BelsaRenGroup passed; String.valueOf turns whatever
                // payload is present into text.
                Object entityName = item.getPayload();
                cell.setLeftIcon(R.drawable.center_habitat);
                cell.setPrimaryText(String.valueOf(entityName));
                break;
            }
            default:
                // Unknown types are logged as warnings and leave the view unbound.
                String message = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("BelsaRenSection", message, new IllegalStateException(message));
        }
    }

    /**
     * Type 2 payload: the habitat and its icon resource id, both fixed at construction.
     */
    public static class HabitatEntry {
        public final PublicHabitat habitat;
        public final int imageResId;

        public HabitatEntry(PublicHabitat habitat, int imageResId) {
            this.habitat = habitat;
            this.imageResId = imageResId;
        }
    }
}
