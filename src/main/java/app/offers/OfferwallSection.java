/*
 * Binds offer rows to their views. A type-0 view is a PrimaryCell that gets a gold icon and the
 * owning item's count as primary text. Its secondary text is chosen by the snapshot's enabled
 * flag. Other types only log a warning and leave the view unbound.
 */
package app.offers;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import app.section.cell.PrimaryCell;

import app.ui.state.StatefulItem;

import app.util.AppLogger;

import sectionlist.Itemized;

import sectionlist.SectionItem;

import binding.BaseSection;

public class OfferwallSection extends BaseSection {

    public OfferwallSection(Itemized dataSource, BkActivity context, EventListener eventListener) {
        super(dataSource, context, eventListener);
    }

    @Override
    public void bindView(View view, SectionItem item) {
        switch (item.getType()) {
            case 0: {

                PrimaryCell cell = (PrimaryCell) view;

                StatefulItem.Snapshot snapshot = (StatefulItem.Snapshot) item.getPayload();
                // The count is read from the live owner, while the enabled flag comes from the
                // snapshot.
                StatefulItem statefulItem = snapshot.getOwner();

                cell.setLeftIcon(R.drawable.gold_icon);
                cell.setPrimaryText(statefulItem.getCount());
                // For example, an enabled snapshot shows tap_to_load; a disabled one shows
                // no_video_available.
                cell.setSecondaryText(snapshot.isEnabled() ? R.string.tap_to_load : R.string.no_video_available);

                break;
            }
            default: {
                // No separator is added, so type 3 gives "Unexpected SubType3".
                final String error = "Unexpected SubType" + item.getType();
                AppLogger.logWarning(OfferwallSection.class.getSimpleName(), error, new IllegalStateException(error));
                break;
            }

        }
    }
}
