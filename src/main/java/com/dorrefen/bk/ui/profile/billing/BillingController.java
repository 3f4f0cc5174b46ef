/*
 * Shows the gold store as three list sections built in a fixed order: balance, then store
 * products, then video offers. onLoad starts a LoadProductsTask with this controller as its
 * listener. When the task reports back, the sorted products are kept in a field and the list is
 * rebuilt on the UI thread. Until then, or when there is no billing manager, products stays null
 * and the product section is built from null.
 */
package com.dorrefen.bk.ui.profile.billing;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.pay.BillingManager;
import com.dorrefen.bk.pay.LoadProductsTask;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.store.BillingEventListener;
import app.store.BillingSection;
import app.store.GoldBalanceBuilder;
import app.store.GoldSection;
import app.store.ProductSectionBuilder;
import app.store.VideoOfferBuilder;
import app.store.VideoProviderListener;
import app.store.VideoProviderSection;

/**
 * The gold store: the gold balance, the gold products of the store and the free gold videos.
 */
public class BillingController extends ListViewController implements LoadProductsTask.ProductsLoadedListener {

    private GoldBalanceBuilder goldBuilder;
    private ProductSectionBuilder productBuilder;
    private VideoOfferBuilder videoBuilder;
    private BillingEventListener billingListener;
    private VideoProviderListener videoListener;
    /**
     * Sorted store products from the last load; null before the first load finishes or when the
     * context has no billing manager.
     */
    private List products;

    public static void open(Controller parent) {
        parent.showController(BillingController.class, null);
    }

    @Override
    public String getControllerName() {
        return "BillingController";
    }

    @Override
    public void readArguments() {
        setObserverType(Controller.OBSERVER_TYPE.PLAYER.key());
    }

    @Override
    protected void initDataSources() {
        goldBuilder = new GoldBalanceBuilder();
        productBuilder = new ProductSectionBuilder();
        videoBuilder = new VideoOfferBuilder();
        billingListener = new BillingEventListener(this);
        videoListener = new VideoProviderListener(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.gold;
    }

    @Override
    public void onLoad() {
        runRequest(new LoadProductsTask(getContext(), this));
    }

    @Override
    public void onProductsLoaded() {
        BillingManager billingManager = getContext().getBillingManager();
        products = billingManager == null ? null : billingManager.getSortedProducts();
        // The rebuild is posted to the UI thread, so it does not depend on which thread the task
        // calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    protected List createSections() {
        BkContext context = getContext();
        List sections = new ArrayList(3);
        goldBuilder.buildSections(context);
        sections.add(new GoldSection(goldBuilder, getActivity(), null));
        // Each rebuild hands over the current products before building, so the refresh after
        // onProductsLoaded shows them.
        productBuilder.setProducts(products);
        productBuilder.buildSections(context);
        sections.add(new BillingSection(productBuilder, getActivity(), billingListener));
        // Video offers come from the context's states; an empty list turns the extras off and a
        // non-empty one turns them on.
        List offers = context.getStates();
        videoBuilder.setItems(offers, getActivity());
        videoBuilder.setShowExtras(!offers.isEmpty());
        videoBuilder.setVideoType(1);
        videoBuilder.buildSections(context);
        sections.add(new VideoProviderSection(videoBuilder, getActivity(), videoListener));
        return sections;
    }
}
