/*
 * Lists the ranking categories for one subject, which is a player or an alliance identified by
 * type and id, or for a subject type with no subject at all. The static open methods pack the type
 * and id into arguments, and readArguments reads them back. onLoad starts a network request whose
 * result is kept in response. Each refresh then rebuilds a single section from that response
 * through the ranking section and the listener made in initDataSources.
 */
package com.dorrefen.bk.ui.common.controller;

import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import app.alliance2.AllianceHelpApi;
import app.listeners.RankCategoryListener;
import app.ranking.RankCategoriesResponse;
import binding.RankCategorySection;
import network.NetworkRequest;
import sectionlist.RankingSection;

/**
 * The ranking categories of a player or an alliance, each with the subject's position; a tap
 * opens the ranking of that category.
 */
public class RankCategoryController extends ListViewController {

    /**
     * Argument keys shared by arguments() and readArguments(); both must use the same strings.
     */
    public static final String ARG_SUBJECT_TYPE = "subjectType";
    public static final String ARG_SUBJECT_ID = "subjectId";

    private String subjectType;
    /**
     * The value -1 stands for "no particular subject", as passed by showCategory.
     */
    private int subjectId;
    private RankingSection rankingSection;
    private RankCategoryListener listener;
    /**
     * Stays null until the first request returns.
     */
    private RankCategoriesResponse response;

    /**
     * The subject type is passed as the plain strings "player" or "alliance" by the open methods
     * below, or by the caller in showCategory.
     */
    protected static Bundle arguments(String subjectType, int subjectId) {
        Bundle args = new Bundle(2);
        args.putString(ARG_SUBJECT_TYPE, subjectType);
        args.putInt(ARG_SUBJECT_ID, subjectId);
        return args;
    }

    public static void open(Controller parent, PublicPlayer player) {
        parent.showController(RankCategoryController.class, arguments("player", player.getId()));
    }

    public static void open(Controller parent, PublicAlliance alliance) {
        parent.showController(RankCategoryController.class, arguments("alliance", alliance.getId()));
    }

    /** Shows the categories of a subject type without a subject. */
    public static void showCategory(Controller parent, String subjectType) {
        parent.showController(RankCategoryController.class, arguments(subjectType, -1));
    }

    public static void showAllianceRankings(Controller parent, PublicAlliance alliance) {
        open(parent, alliance);
    }

    @Override
    public String getControllerName() {
        return "RankCategoryController";
    }

    @Override
    public void readArguments() {
        // Defaults match a call with no arguments: type "player" with no subject id.
        subjectType = getArguments().getString(ARG_SUBJECT_TYPE, "player");
        subjectId = getArguments().getInt(ARG_SUBJECT_ID, -1);
    }

    @Override
    protected void initDataSources() {
        rankingSection = new RankingSection();
        listener = new RankCategoryListener(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.ranking;
    }

    @Override
    public void onLoad() {
        loadCategories();
    }

    /** Asks the server for the categories and the subject's rank in each. */
    public void loadCategories() {
        final BkSession session = getSession();
        // execute stores the server result in loaded, and onStart copies it into the controller's
        // field and rebuilds the list. The copy therefore relies on execute having finished before
        // onStart runs.
        runRequest(new NetworkRequest() {
            private RankCategoriesResponse loaded;

            @Override
            public void execute() throws NetworkException {
                // The subject type and id read from the arguments are sent as they are, including
                // the id -1 when there is no subject.
                loaded = new AllianceHelpApi(session).getRankCategoriesBySubject(subjectType, subjectId);
            }

            @Override
            public void onStart() {
                response = loaded;
                refresh();
            }
        });
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        // On a build that happens before the request has returned, response is still null and is
        // handed over unchanged.
        rankingSection.setRankingData(response);
        rankingSection.build(getContext());
        sections.add(new RankCategorySection(rankingSection, getActivity(), listener));
        return sections;
    }
}
