/*
 * Lists reports as rows grouped under day headings, or a single message row when there are none.
 * setReports stores the list, and loadReports rebuilds the rows from it.
 */
package report;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Report;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;
import java.util.Iterator;

import sectionlist.SectionItem;
import sectionlist.ToggleSection;

public class ReportListSection extends ToggleSection {

    private ArrayList reports;

    /**
     * Report rows use type 0 and the spacer factory; any other type returns null.
     */
    @Override public SectionCellFactory getViewType(int type) {

        switch (type) {

            case 0: {
                return SectionCellFactory.spacerFactory;
            }

            default:
                return null;
        }

    }

    public void loadReports(BkContext context) {
        // A null list and an empty list both yield just the message row.
        if (reports == null || reports.isEmpty()) {
            items = new ArrayList<SectionItem>(1);
            items.add(SectionItem.SectionItems.text(context.getString(R.string.you_do_not_have_any_reports_in_this_category)));
        } else {
            items = new ArrayList<SectionItem>();
            String lastTitle = null;

            // a header row is inserted whenever the group title changes
            for (Iterator<Report> i = reports.iterator(); i.hasNext();){
                Report reportHeader = i.next();
                String title = reportHeader.getDate().toDayString(context);
                // Only consecutive reports with the same day string share a heading, so days A, A,
                // B, A give the headings A, B, A.
                if (lastTitle == null || !lastTitle.equals(title)) {
                    items.add(SectionItem.SectionItems.infoText(title));
                    lastTitle = title;
                }

                // Rows can be selected unless the section is in view-only mode.
                items.add(newObjectItem(0, reportHeader)
                        .setSelectable(!isModeViewOnly())
                        .build());
            }
        }
    }

    public ArrayList getReports() {
        return reports;
    }

    /**
     * Takes effect on the next loadReports call.
     */
    public void setReports(ArrayList reports) {
        this.reports = reports;
    }
}
