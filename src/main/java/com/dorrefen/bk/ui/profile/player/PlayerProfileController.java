/*
 * Shows a player's profile by id. It has a player info section, a habitat section and a habitat
 * list section that can be sorted. onLoad reads the id from the arguments. onResume first looks
 * the player up in the session database and only resumes normally if that copy is present and
 * current. Otherwise it loads the player over the network. createSections returns nothing until a
 * player is known. The sort direction lives in sortOption, which createSections refreshes and a
 * ValueHolder exposes to the habitat list listener.
 */
package com.dorrefen.bk.ui.profile.player;

import android.os.Bundle;

import playerui.HabitatListener;
import playerui.HabitatModel;
import playerui.HabitatSection;
import playerui.PlayerInfoSection;

import app.player.PlayerProfileEventListener;
import app.player.PlayerProfileSection;

import app.playerprofile.PlayerHabitatDataSource;
import app.playerprofile.PlayerProfileHabitatEventListener;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.habitat.PublicHabitatSort;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.profile.player.habitat.PlayerProfileHabitatSection;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import network.NetworkRequest;
import sectionlist.ValueHolder;

/** A controller to show a player profile to the user.
 * 
 */
public class PlayerProfileController extends ListViewController {
    private int playerId;
    private PublicPlayer player;

    private PlayerProfileSection playerInfoModel;
    private PlayerProfileEventListener playerInfoListener;
    private HabitatModel habitatModel;
    private HabitatListener habitatListener;
    private PlayerHabitatDataSource habitatSectionModel;
    private PlayerProfileHabitatEventListener habitatSectionListener;

    /**
     * Set from PublicHabitatSort in createSections. It is null before the first build.
     */
    private PublicHabitatSort.SortOption sortOption;


    /** Shows the controller to the user.
     *
     * @param controller - The controller for navigation.
     * @param playerId - The player id.
     */
    public static void show(Controller controller, final int playerId) {
        // Only the id is passed, so the player itself is always fetched from the session on
        // resume.
        Bundle args = new Bundle(1);
        args.putInt("playerId", playerId);
        controller.getNavigation().pushControllerWithArgs(PlayerProfileController.class, args);
    }

    @Override
    public String getTag() {
        return "PlayerProfileController";
    }

    @Override
    public void onResume() {
        // The cached player is looked up again on every resume, so an entry that became outdated
        // is noticed.
        this.player = getSession().database.getPlayer(this.playerId);

        // super.onResume runs only in this branch. When the player is missing or outdated,
        // loadPlayer is started instead.
        if (this.player != null && player.isOutdated() == false) {
            super.onResume();
        } else {
            this.loadPlayer();
        }
    }

    @Override
    protected void createModels() {
        this.playerInfoModel = new PlayerProfileSection();
        this.playerInfoListener = new PlayerProfileEventListener(this);
        this.habitatModel = new HabitatModel();
        this.habitatListener = new HabitatListener(this);
        this.habitatSectionModel = new PlayerHabitatDataSource();

        // Connects the habitat list's sort toggle to sortOption. getValue reports whether sorting
        // is ascending. setValue sets the direction and passes the changed option to
        // PublicHabitatSort.applySort. Both depend on createSections having set sortOption first.
        ValueHolder sortValue = new ValueHolder() {
            @Override
            public void setValue(Object value) {
                applyToggle((Boolean) value);
            }

            @Override
            public Boolean getValue() {
                return PlayerProfileController.this.sortOption.isAscending();
            }

            public void applyToggle(Boolean value) {
                PlayerProfileController.this.sortOption.setAscending(value);
                PublicHabitatSort.applySort(PlayerProfileController.this.getContext(), PlayerProfileController.this.sortOption);
            }
        };

        this.habitatSectionListener = new PlayerProfileHabitatEventListener(this, sortValue);
    }
    
    @Override
    protected List createSections() {
        // Returns no sections while the player is unknown, for example before loadPlayer has
        // finished.
        if (this.player == null) {
            return new ArrayList();
        }
        // The current sort is read from the context on every build, so a sort changed elsewhere is
        // picked up. The check compares references.
        PublicHabitatSort.SortOption currentSortOption = PublicHabitatSort.getCurrentSort(getContext());
        if (this.sortOption != currentSortOption) {
            this.sortOption = currentSortOption;
        }

        List sections = new ArrayList(3);

        this.playerInfoModel.setPlayer(this.player);
        this.playerInfoModel.load(getContext());
        sections.add(new PlayerInfoSection(this.playerInfoModel, getSectionContext(), this.playerInfoListener));

        this.habitatModel.setPlayer(player);
        this.habitatModel.loadHabitats(getContext());
        sections.add(new HabitatSection(habitatModel, getSectionContext(), habitatListener));

        this.habitatSectionModel.setPlayer(player);
        // The habitat data source gets the sort option before loading, so habitats come out in the
        // chosen order.
        this.habitatSectionModel.setSortOption(this.sortOption);
        this.habitatSectionModel.loadHabitats(getContext());
        sections.add(new PlayerProfileHabitatSection(this.habitatSectionModel, getSectionContext(), this.habitatSectionListener));
        return sections;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        addTrackingType("ObType_EXTERNAL_PLAYER");
        addTrackingType(getTag());
        // getInt returns 0 when the "playerId" argument is missing.
        this.playerId = getArguments().getInt("playerId");
    }

    /** Loads the player in a network request. */
    public void loadPlayer() {
        final BkContext context = this.getContext();
        final BkSession session = this.getSession();

        executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                // Runs as the request's network step. It stores the loaded player in the field
                // that onResume and createSections read.
                PlayerProfileController.this.player = session.loadPlayerInfo(PlayerProfileController.this.playerId);
            }

            @Override
            public void onFinish() {
                // Marks the external player tracking type seen once the load request finishes.
                Controller.markSeen(context, "ObType_EXTERNAL_PLAYER");
            }
        });
    }
}
