/*
 * Builds the alliance report list. It shows a single text row when there are no reports; otherwise
 * it adds one type-0 row per report, with a day header inserted before each run of reports that
 * share a formatted day.
 */
package elrevel;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.alliance.BriroRia;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

public class AllianceReportsSource extends BaseSection {

    private BriroRia[] reports;

    @Override
    public SectionCellFactory getViewType(int type) {
        switch (type) {
            case 0: return SectionCellFactory.spacerFactory;
        }
        return null;
    }

    public void populate(BkContext context) {
        items = new ArrayList<SectionItem>();
        // A null array and an empty one both give the single no-reports row.
        if (reports == null || reports.length == 0) {
            items.add(SectionItem.SectionItems.text(context.getString(R.string.there_are_no_alliance_reports)));
            return;
        }

        // a date header is added whenever the day changes between consecutive reports
        String dateString = null;
        for (BriroRia report : reports) {
            String newDateString = report.date.formatDay(context);
            // Only neighbouring reports are compared, so days A, B, A in that order produce three
            // headers.
            if (dateString == null || !dateString.equals(newDateString)) {
                dateString = newDateString;
                items.add(SectionItem.SectionItems.infoText(dateString));
            }
            // Type 0 rows carry the report itself; BriroRiaEventListener opens its details
            // from that payload.
            items.add(newObjectItem(0, report).build());
        }
    }

    /**
     * The new array takes effect on the next populate call.
     */
    public void setReports(BriroRia[] reports) {
        this.reports = reports;
    }
}
