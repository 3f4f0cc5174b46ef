/*
 * Builds the rows of the alliance newsfeed settings list, one INFO row for each BriroRiaType
 * except UNKNOWN, in the enum's declaration order, each with its enum constant as payload. It also
 * holds the set of chosen settings that the section reads when it binds rows.
 */
package app.elvalin;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.alliance.BriroRiaType;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import app.util.SortedIntSet;

import sectionlist.SectionModel;

public class AllianceNewsfeedSettingsModel extends SectionModel {
    public static final int INFO = 0;

    public void loadItems(BkContext context) {
        BriroRiaType[] reportTypes = BriroRiaType.values();
        // Sized for every enum value, although UNKNOWN is skipped below, so one slot stays unused.
        items = new ArrayList<>(reportTypes.length);
        for (BriroRiaType reportType: reportTypes) {
            if(reportType != BriroRiaType.UNKNOWN) {
                items.add(newObjectItem(INFO, reportType)
                              .build());
            }
        }
    }

    @Override
    public SectionCellFactory getViewType(int type) {
        switch (type) {
            case INFO:
                return SectionCellFactory.spacerFactory;
        }
        // Any type other than INFO gets no cell factory.
        return null;
    }

    public SortedIntSet getSettings() {
        return settings;
    }

    public void setSettings(SortedIntSet settings) {
        this.settings = settings;
    }

    /**
     * Stays null until setSettings is called; AllianceNewsfeedSettingsSection treats null as
     * "nothing checked".
     */
    private SortedIntSet settings;
}
