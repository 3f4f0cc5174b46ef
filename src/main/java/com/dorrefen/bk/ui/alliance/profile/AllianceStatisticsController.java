/*
 * Ranking-category screen for one alliance. open passes the alliance id under the "alliance"
 * argument key, and RankCategoryController does the loading and display; this class only supplies
 * the controller name and the title.
 */
package com.dorrefen.bk.ui.alliance.profile;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.RankCategoryController;

/**
 * The statistics of one alliance: its value and position in every ranking category.
 */
public class AllianceStatisticsController extends RankCategoryController {

    public static void open(Controller parent, int allianceId) {
        parent.showController(AllianceStatisticsController.class, arguments("alliance", allianceId));
    }

    @Override
    public String getControllerName() {
        return "AllianceStatisticsController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.alliance_statistics_button;
    }
}
