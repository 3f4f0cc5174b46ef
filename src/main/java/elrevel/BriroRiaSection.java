/*
 * Binds each report row of the alliance report list into a PrimaryCell, showing the report title,
 * then the time and sender name, plus a clickable arrow.
 */
package elrevel;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.BriroRia;

import app.section.cell.PrimaryCell;
import app.util.AppLogger;

import binding.BaseSection;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class BriroRiaSection extends BaseSection {
    public BriroRiaSection(Itemized itemized, BkActivity context, EventListener listener) {
        super(itemized, context, listener);
    }

    @Override
    public void bindView(View view, SectionItem item) {
        switch (item.getType()) {
            case 0:
                BriroRia report = (BriroRia) item.getPayload();
                PrimaryCell cell = (PrimaryCell) view;
                cell.setPrimaryText(report.getTitle(context));

                PublicPlayer sender = report.sendingPlayer;
                // A report with no sending player still shows its time and the " - " separator,
                // followed by the formatted empty name.
                String senderName = "";
                if (sender != null) {
                    senderName = sender.getName(context);
                }

                // Only the time is shown here; the day comes from the header rows
                // AllianceReportsSource inserts.
                cell.setSecondaryText(
                        report.date.formatTime(context)
                                + " - " +
                                context.getTextFormatter().format(senderName)
                );
                cell.setRightIcon(R.drawable.clickable_arrow);
                return;
            default:
                String msg = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("BriroRiaSection", msg, new IllegalStateException(msg));
                break;
        }
    }
}
