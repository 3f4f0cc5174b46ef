/*
 * Binds each INFO row of the alliance newsfeed settings list. The icon and title come from the
 * row's BriroRiaType, and a confirmation icon on the right marks types whose id is in the model's
 * settings set. The set is read from the model on every bind, so rows show a new set once they are
 * bound again. Rows of other types are only logged as warnings.
 */
package app.elvalin;

import static app.elvalin.AllianceNewsfeedSettingsModel.INFO;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.alliance.BriroRiaType;

import app.section.cell.PrimaryCell;

import app.util.AppLogger;
import app.util.SortedIntSet;

import sectionlist.SectionItem;

import binding.BaseSection;

public class AllianceNewsfeedSettingsSection extends BaseSection {
    /**
     * Kept with its concrete type because the base section is given only the general model, and
     * bindView needs getSettings.
     */
    private final AllianceNewsfeedSettingsModel model;

    public AllianceNewsfeedSettingsSection(AllianceNewsfeedSettingsModel model, BkActivity context, EventListener eventListener) {
        super(model, context, eventListener);
        this.model = model;
    }

    @Override
    public void bindView(View view, SectionItem sectionItem) {
        // Assumes INFO rows are PrimaryCells whose payload is an BriroRiaType.
        switch (sectionItem.getType()) {
            case INFO:
                PrimaryCell cell = (PrimaryCell) view;
                BriroRiaType reportType = (BriroRiaType) sectionItem.getPayload();
                cell.setLeftIcon(reportType.getIcon(null));
                cell.setPrimaryText(reportType.getTitle(context, null));
                // A null set or a missing id leaves the right icon untouched here. For example,
                // with settings {3}, only the report type whose id is 3 gets the confirmation
                // icon.
                SortedIntSet settings = model.getSettings();
                if (settings != null && settings.contains(reportType.id)) {
                    cell.setRightIcon(R.drawable.confirmation_icon);
                }
                break;
            default:
                // Logged rather than thrown, so one bad row does not stop the list from binding.
                String msg = "Unexpected SubType" + sectionItem.getType();
                AppLogger.logWarning("AllianceNewsfeedSettingsSection", msg,
                        new IllegalStateException(msg));
        }
    }

}
