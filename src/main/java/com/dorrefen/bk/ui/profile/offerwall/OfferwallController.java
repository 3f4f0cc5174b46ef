/*
 * Shows the list of offerwalls as one section. Its model and listener are made in createModels,
 * and the offers are loaded again each time sections are built.
 */
package com.dorrefen.bk.ui.profile.offerwall;

import app.offers.OfferwallController2;
import app.offers.OfferwallEventListener;
import app.offers.OfferwallSection;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * A Controller showing the list of offerwalls.
 *
 */
public class OfferwallController extends ListViewController {

    private OfferwallController2 offerwallModel;
    private OfferwallEventListener offerwallListener;

    /** {@inheritDoc} */
    @Override
    public String getTag() {
        return "OfferwallController";
    }

    /** {@inheritDoc} */
    @Override
    protected void createModels() {
        // create model and listener
        this.offerwallModel = new OfferwallController2();
        this.offerwallListener = new OfferwallEventListener(this);
    }

    /** {@inheritDoc} */
    @Override
    protected List createSections() {
        // Offers are loaded every time the sections are rebuilt, not once when the model is
        // created.
        this.offerwallModel.loadOffers(getContext());

        List sections = new ArrayList();
        sections.add(new OfferwallSection(this.offerwallModel, getSectionContext(), this.offerwallListener));
        return sections;
    }

    /** {@inheritDoc} */
    @Override
    public void onLoad() {
        // The tracking type and title are set before super.onLoad runs.
        super.setTrackingType("ObType_PRODUCTS");
        super.setTitleRes(R.string.free_gold);
        super.onLoad();
    }
}
