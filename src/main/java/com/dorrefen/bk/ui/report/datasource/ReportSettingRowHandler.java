/*
 * Binds one row of a report settings list and writes changes to its checkbox back. The row knows
 * its setting only by enum ordinal. bindView reads the data source's active set to draw the
 * checkbox. handleEvent updates that shared set and the isActive flag of the matching entries in
 * the setting list, so the two stay in step.
 */
package com.dorrefen.bk.ui.report.datasource;

import android.view.View;

import com.dorrefen.bk.ui.common.list.ListDataSource;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.ui.section.SectionCellView;

/**
 * One report setting row: its icon, its text and a checkbox kept in the data source's set of
 * active settings; ticking the box switches the setting on or off.
 */
public class ReportSettingRowHandler implements ListDataSource.RowHandler {

    private final ReportSettingDataSource dataSource;
    /**
     * Index into ReportSetting.values(). A value outside that range makes getSetting throw
     * ArrayIndexOutOfBoundsException.
     */
    private final int ordinal;
    private final ReportSettingDataSource.ReportSettingList settingList;

    public ReportSettingRowHandler(ReportSettingDataSource dataSource, int ordinal, ReportSettingDataSource.ReportSettingList settingList) {
        this.dataSource = dataSource;
        this.ordinal = ordinal;
        this.settingList = settingList;
    }

    private ReportSettingDataSource.ReportSetting getSetting() {
        return ReportSettingDataSource.ReportSetting.values()[ordinal];
    }

    @Override
    public void bindView(View view) {
        SectionCellView cell = (SectionCellView) view;
        ReportSettingDataSource.ReportSetting setting = getSetting();
        cell.setLeftIcon(setting.iconResId);
        cell.setPrimaryText(setting.textResId);
        cell.setCheckboxSelection(dataSource.getActiveSettings(), ordinal, true);
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        SectionCellView cell = (SectionCellView) event.getView();
        // Only the right checkbox counts here; any other event is reported back as not handled.
        if (!cell.isRightCheckboxEvent(event)) {
            return false;
        }
        boolean active = event.isChecked();
        if (active) {
            dataSource.getActiveSettings().add(ordinal);
        } else {
            dataSource.getActiveSettings().remove(ordinal);
        }
        // There is no break, so every entry of the list with this ordinal gets the new flag.
        for (ReportSettingDataSource.ReportSetting setting : settingList) {
            if (setting.ordinal() == ordinal) {
                setting.isActive = active;
            }
        }
        return true;
    }
}
