/*
 * Opens the ranking-category screen for one player. The player id goes into the "player" argument,
 * and the category list itself comes from RankCategoryController; this class only fixes the
 * screen's name and title.
 */
package com.dorrefen.bk.ui.profile;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.RankCategoryController;

/**
 * The statistics of one player: the player's value and position in every ranking category.
 */
public class PlayerStatisticsController extends RankCategoryController {

    public static void open(Controller parent, int playerId) {
        parent.showController(PlayerStatisticsController.class, arguments("player", playerId));
    }

    /**
     * Same as open: both entry points add the controller with the same argument.
     */
    public static void show(Controller parent, int playerId) {
        open(parent, playerId);
    }

    @Override
    public String getControllerName() {
        return "PlayerStatisticsController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.player_statistics_button;
    }
}
