/*
 * Binds habitat rows to HabitatCell views from a BelsaRenBuilder payload, showing icon, name,
 * points, unit and resource caption rows, and capacity. A habitat under attack gets a warning icon
 * and a red name. Any other row type is logged as a warning.
 */
package eventui;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.habitat.HabitatUnderAttackSet;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.habitat2.CaptionEntry;
import app.habitat2.BelsaRenBuilder;
import app.listeners.SectionCommandHandler;
import app.util.AppLogger;
import app.ui.section.HabitatCell;

import binding.SectionViewBinder;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class HabitatDetailSection extends SectionViewBinder {


    /**
     * Collected once in the constructor and then used by every bind for the under-attack check.
     */
    private final HabitatUnderAttackSet currentHabitat;

    public HabitatDetailSection(Itemized itemized, BkActivity activity, SectionViewBinder.EventListener listener, SectionCommandHandler commandHandler) {
        super(itemized, activity, listener, commandHandler);
        currentHabitat = activity.getBkContext().player.collectAttackTargets();
    }

    @Override
    public void bindView(View view, SectionItem item) {
        int type = item.getType();

        switch (type) {
            case 1:
                // Type 1 rows must pair a HabitatCell view with a BelsaRenBuilder payload, as
                // built by IxroTraSections.
                HabitatCell cell = (HabitatCell) view;
                final BelsaRenBuilder builder = (BelsaRenBuilder) item.getPayload();

                PublicHabitat habitat = builder.getHabitat();
                // When the habitat is under attack, the warning icon replaces the type icon and
                // the name color is set to red. Otherwise only the type icon is set.
                if (habitat.isUnderAttack(currentHabitat)) {
                    cell.setHabitatIcon(R.drawable.attack_warning);
                    cell.setHabitatNameColor(context.getResources().getColor(R.color.red));
                } else {
                    cell.setHabitatIcon(builder.getHabitat().getHabitatType().getIconResId());
                }
                // The display name is passed through the context's text formatter before it is
                // shown.
                CharSequence habitatName = context.getTextFormatter().format(habitat.getDisplayName(context));
                cell.setHabitatName(habitatName);
                cell.setHabitatPoints(String.valueOf(habitat.getPoints()));

                // Unit rows fill the top caption area and resource rows fill the bottom, each kept
                // in the builder's order.
                for (CaptionEntry row : builder.getUnitRows()) {
                    cell.addTopCaptionView(row);
                }

                for (CaptionEntry row : builder.getResourceRows()) {
                    cell.addBottomCaptionView(row);
                }
                cell.setRightIcon(builder.getCapacity());
                break;
            default:
                String msg = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("EventHabitatDetailSection", msg, new IllegalStateException(msg));
                break;
        }
    }
}
