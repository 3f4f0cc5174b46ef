/*
 * Shows the details of one transit, looked up by its id in the session database. openTransitDetail
 * puts only the id into the arguments, and readArguments reads it back and subscribes the screen
 * to transit updates. Every section rebuild looks the transit up again, hands it to the builder
 * and wraps the built result in one section.
 */
package com.dorrefen.bk.ui.castle.transit;

import android.os.Bundle;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.transit.TransitDetailBuilder;
import app.transit.TransitDetailEventListener;
import app.transit.TransitDetailSection;

/**
 * One transit: its units, their slowest, the resources carried and the help requests.
 */
public class TransitDetailController extends ListViewController {

    /**
     * Argument key that openTransitDetail writes and readArguments reads; both must use this same
     * constant.
     */
    private static final String ARG_TRANSIT = "transitId";

    private String transitId;
    private TransitDetailBuilder builder;

    public static void openTransitDetail(Controller parent, Transit transit) {
        Bundle args = new Bundle(1);
        args.putString(ARG_TRANSIT, transit.getId());
        parent.showController(TransitDetailController.class, args);
    }

    @Override
    public String getControllerName() {
        return "TransitDetailController";
    }

    @Override
    public void readArguments() {
        transitId = getArguments().getString(ARG_TRANSIT);
        setObserverType(Controller.OBSERVER_TYPE.TRANSIT.key());
    }

    @Override
    protected void initDataSources() {
        // One builder is made per screen and reused on every rebuild, each time after it is given
        // the freshly looked up transit.
        builder = new TransitDetailBuilder();
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        BkContext context = getContext();
        // The transit is looked up again on each rebuild. An id that is missing, or no longer in
        // the database, yields an empty section list and leaves the title unset rather than
        // showing stale rows.
        Transit transit = transitId == null ? null : context.session.database.getTransit(transitId);
        if (transit == null) {
            return sections;
        }
        setTitle(R.string.transits);
        builder.setTransit(transit);
        // setTransit must come before build, since the builder is shared across rebuilds and still
        // holds the previous transit until then.
        builder.build(context);
        sections.add(new TransitDetailSection(builder, getActivity(), new TransitDetailEventListener(this)));
        return sections;
    }
}
