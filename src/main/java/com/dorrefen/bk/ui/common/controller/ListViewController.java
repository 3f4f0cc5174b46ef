/*
 * Base for screens whose content is a list of sections. onCreate runs the setup hooks in a fixed
 * order, and createView builds a vertical layer with a hidden switch view above a list that fills
 * the rest. onContentCreated marks the content ready, then calls loadState and onLoad. From then
 * on, reloadSections is the single path that rebuilds: it stops and detaches the old sections,
 * asks createSections for new ones, and puts them behind a fresh SectionAdapter, keeping the
 * scroll position. The many refresh, request and dialog methods below are other names for these
 * paths and for Controller methods.
 */
package com.dorrefen.bk.ui.common.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.Navigator;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.alliance.profile.AllianceProfileController;
import com.dorrefen.bk.ui.castle.ixrotra.IxroTraViewController;
import com.dorrefen.bk.view.SwitchView;

import java.util.ArrayList;
import java.util.List;

import binding.BaseSection;
import sectionlist.SectionItem;
import network.NetworkRequest;
import app.listeners.SectionCommandHandler;

/**
 * A screen that shows sections in a list. Subclasses build the sections in
 * {@link #createSections()}; {@link #refresh()} builds them again.
 */
public abstract class ListViewController extends Controller implements SectionCommandHandler {

    private LinearLayout contentLayer;
    private ListView listView;
    private SwitchView switchView;
    private SectionAdapter adapter;
    /**
     * The sections currently shown. The list is replaced as a whole on each reload and is never
     * null.
     */
    private List sections = new ArrayList();
    /**
     * Scroll state saved in onPause and given back in onResume after the rebuild.
     */
    private Parcelable savedScrollState;
    /** Sections are built once the content is created, not while the view is still set up. */
    private boolean contentCreated;

    // ------------------------------------------------------------------ hooks

    /** Reads what the screen needs from the arguments. */
    public void readArguments() {
    }

    protected void onInitialize() {
    }

    protected void initDataSources() {
    }

    protected void createModels() {
    }

    protected void initHelpers() {
    }

    protected void initAdapters() {
    }

    protected void createControllers() {
    }

    /** The view exists: set up its parts. */
    public void onSetupView() {
    }

    public void setupButtons() {
    }

    /** The title bar buttons follow the screen's state: screens with such buttons set them here. */
    public void updateButtons() {
    }

    /** The content is loaded for the first time. */
    public void onLoad() {
    }

    public void loadState() {
    }

    /** The screen comes to the front. */
    public void onAppear() {
    }

    /** The screen leaves the front. */
    public void onLeave() {
    }

    protected int getTitleResId() {
        return 0;
    }

    public String getTag() {
        return getControllerName();
    }

    public String getTrackingName() {
        return getControllerName();
    }

    public String getAnalyticsControllerName() {
        return getTrackingName();
    }

    /** @return the sections to show, in order. */
    protected List createSections() {
        // Subclasses may override any one of createSections, buildSections or createCells; if none
        // is overridden, the chain ends in an empty list.
        return buildSections();
    }

    protected List buildSections() {
        return createCells();
    }

    protected List createCells() {
        return new ArrayList();
    }

    /** Called while the sections are built, once the title bar buttons are set: brings the bar in line. */
    protected void setupSections() {
        updateButtons();
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    public void onCreate() {
        // The hooks run in this order, so initDataSources can use what readArguments stored, and
        // each later hook can use what the earlier ones set up.
        super.onCreate();
        readArguments();
        onInitialize();
        initDataSources();
        createModels();
        initHelpers();
        initAdapters();
        createControllers();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        Context context = inflater.getContext();
        contentLayer = new LinearLayout(context);
        contentLayer.setId(R.id.content_layer);
        contentLayer.setOrientation(LinearLayout.VERTICAL);
        contentLayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        switchView = new SwitchView(context);
        switchView.setId(R.id.switch_view);
        // The switch view is hidden until a subclass shows it, so by default the list takes the
        // whole layer.
        switchView.setVisibility(View.GONE);
        contentLayer.addView(switchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        listView.setId(R.id.list);
        // Height 0 with weight 1 lets the list fill all the space left below the switch view.
        contentLayer.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return contentLayer;
    }

    @Override
    public void initViews() {
        super.initViews();
        onSetupView();
        setupButtons();
    }

    @Override
    public void onContentCreated(LayoutInflater inflater, ViewGroup parent) {
        super.onContentCreated(inflater, parent);
        // Set before loadState and onLoad, so a reload they ask for is not ignored by the check in
        // reloadSections.
        contentCreated = true;
        // A title id of 0 leaves the title to be set elsewhere, as TransitDetailController does in
        // createSections.
        if (getTitleResId() != 0) {
            setTitle(getTitleResId());
        }
        loadState();
        onLoad();
    }

    /** The sections are built when the screen comes to the front, once its model is known. */
    @Override
    public void onResume() {
        super.onResume();
        // The sections are rebuilt on every resume. The scroll state saved at pause is then put
        // back over the one the rebuild kept.
        reloadSections();
        restoreScrollPosition();
    }

    private boolean shown;

    @Override
    public void onStart() {
        // shown again (another tab, or back from a screen above): the data may have changed meanwhile
        if (shown) {
            // The first start skips this rebuild; only later starts rebuild here.
            reloadSections();
        }
        shown = true;
        // a screen that names no kind of data shows the player's, which every player request updates
        if (getUpdateKey().equals("ObType_NONE")) {
            addObserverType(OBSERVER_TYPE.PLAYER);
        }
        super.onStart();
        // Sections are started after super.onStart and before onAppear, and stopped in the reverse
        // order in onStop.
        for (Object section : sections) {
            ((BaseSection) section).onStart();
        }
        onAppear();
    }

    @Override
    public void onStop() {
        onLeave();
        for (Object section : sections) {
            ((BaseSection) section).onStop();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        if (listView != null) {
            // Saved before super.onPause while the list still holds its current position.
            savedScrollState = listView.onSaveInstanceState();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Without a session the sections are not detached; the same check guards detaching in
        // reloadSections.
        if (getSession() != null) {
            for (Object section : sections) {
                ((BaseSection) section).detach(getSession());
            }
        }
        super.onDestroyView();
    }

    /** Scrolls the list so that the row at the position is shown. */
    public void scrollToPosition(int position) {
        // Negative positions are ignored.
        if (listView != null && position >= 0) {
            listView.setSelection(position);
        }
    }

    protected void restoreScrollPosition() {
        if (savedScrollState != null && listView != null) {
            listView.onRestoreInstanceState(savedScrollState);
        }
    }

    // ------------------------------------------------------------------ content

    public ListView getListView() {
        return listView;
    }

    /** The part above the list that holds the switch and search bars. */
    public View getHeaderContainer() {
        return contentLayer;
    }

    /** Builds the sections again and shows them, keeping the scroll position. */
    public void reloadSections() {
        // Before createView has made the list, or before the content is created, a reload does
        // nothing. The first real build then comes from onResume or a later onStart.
        if (listView == null || !contentCreated) {
            return;
        }
        // The state is taken from the old adapter before it is replaced, so the list keeps its
        // place across the rebuild.
        Parcelable state = listView.onSaveInstanceState();
        // Each old section is stopped and, when a session exists, detached before createSections
        // builds the new ones.
        for (Object section : sections) {
            ((BaseSection) section).onStop();
            if (getSession() != null) {
                ((BaseSection) section).detach(getSession());
            }
        }
        List created = createSections();
        // A null from createSections shows an empty list.
        sections = created != null ? created : new ArrayList();
        // A new adapter is made on each reload, and it also receives the list's clicks and long
        // clicks.
        adapter = new SectionAdapter.SectionAdapterBuilder().addSections(sections).build(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);
        if (state != null) {
            listView.onRestoreInstanceState(state);
        }
        // New sections are started only while the screen is active; otherwise onStart starts them
        // later.
        if (isActive()) {
            for (Object section : sections) {
                ((BaseSection) section).onStart();
            }
        }
    }

    @Override
    public void refresh() {
        // refresh and the four methods below are other names for reloadSections.
        reloadSections();
    }

    public void refreshList() {
        reloadSections();
    }

    public void reloadData() {
        reloadSections();
    }

    public void refreshData() {
        reloadSections();
    }

    public void reloadView() {
        reloadSections();
    }

    /** Rebinds the rows on screen whose item class is cls and type is type (-1: all types). */
    public int refreshCells(Class cls, int type) {
        // Returns the count from refreshRows, or 0 before the first build has made an adapter.
        return adapter == null || listView == null ? 0 : adapter.refreshRows(listView, cls, type);
    }

    /** Enables or disables the rows on screen of the given class and type. */
    public void setCellsEnabled(Class cls, int type, boolean enabled) {
        if (adapter == null || listView == null) {
            return;
        }
        // Items are collected across all sections in order, and the flat index i is taken as the
        // list position of that item.
        List items = new ArrayList();
        for (Object section : sections) {
            items.addAll(((BaseSection) section).getSectionItems());
        }
        for (int i = 0; i < items.size(); i++) {
            SectionItem item = (SectionItem) items.get(i);
            // A type of -1 matches every type; hasItemClass decides whether the class matches.
            if (item.hasItemClass(cls) && (type == -1 || item.getType() == type)) {
                // Items with no row view, such as rows off screen, are skipped.
                View row = adapter.getViewAt(listView, i);
                if (row != null) {
                    row.setEnabled(enabled);
                }
            }
        }
    }

    public int refreshViews(Class cls, int type) {
        // This method and the four below are other names for refreshCells.
        return refreshCells(cls, type);
    }

    public int refreshItems(Class cls, int type) {
        return refreshCells(cls, type);
    }

    public int updateCells(Class cls, int type) {
        return refreshCells(cls, type);
    }

    public int updateViews(Class cls, int type) {
        return refreshCells(cls, type);
    }

    public int refreshRow(Class cls, int type) {
        return refreshCells(cls, type);
    }

    /** Builds the rows again from the data, then draws those of the given class and type. */
    public int reloadItem(Class cls, int type) {
        // Rebuilding first makes the redrawn rows come from the new sections; the returned count
        // comes from refreshCells.
        reloadSections();
        return refreshCells(cls, type);
    }

    /** A section asks for its rows of the given types to be drawn again (none given: all). */
    @Override
    public void handleAction(BaseSection section, int... itemTypes) {
        // Ignored until a first reload has made an adapter.
        if (adapter == null || listView == null) {
            return;
        }
        // With no types given, the whole list is rebuilt; otherwise only the section's rows of
        // those types are redrawn.
        if (itemTypes == null || itemTypes.length == 0) {
            reloadSections();
        } else {
            adapter.refreshSection(listView, section, itemTypes);
        }
    }

    // ------------------------------------------------------------------ access

    /** The activity the sections are built for. */
    public BkActivity getSectionContext() {
        // The activity and navigator getters here all return the same objects under other names.
        return getActivity();
    }

    public BkActivity getDialogContext() {
        return getActivity();
    }

    public BkActivity getActivityHost() {
        return getActivity();
    }

    public Navigator getControllerManager() {
        return getNavigator();
    }

    public Navigator getControllerHost() {
        return getNavigator();
    }

    public void setTrackingType(String type) {
        // Tracking types are the Controller's observer types under another name.
        setObserverType(type);
    }

    public void addTrackingType(String type) {
        addObserverType(type);
    }

    // ------------------------------------------------------------------ requests and dialogs

    public void runNetworkRequest(NetworkRequest request) {
        // The request methods pass their request to executeRequest, and the confirmation methods
        // below pass their arguments unchanged to showGoldConfirmation.
        executeRequest(request);
    }

    public void executeNetworkRequest(NetworkRequest request) {
        executeRequest(request);
    }

    public void submitRequest(NetworkRequest request) {
        executeRequest(request);
    }

    public void confirmPurchase(int cost, String title, String message, NetworkRequest request) {
        showGoldConfirmation(cost, title, message, request);
    }

    public void showPaymentConfirmation(int cost, String title, String message, NetworkRequest request) {
        showGoldConfirmation(cost, title, message, request);
    }

    public void showCostConfirmation(int cost, String title, String message, NetworkRequest request) {
        showGoldConfirmation(cost, title, message, request);
    }

    public void showGoldRequestDialog(int cost, String title, String message, NetworkRequest request) {
        showGoldConfirmation(cost, title, message, request);
    }

    public void showSpeedUpDialog(int cost, String title, String message, NetworkRequest request) {
        showGoldConfirmation(cost, title, message, request);
    }

    public void showBuySlotDialog(int cost, String title, String message, NetworkRequest request) {
        showGoldConfirmation(cost, title, message, request);
    }

    public void showConfirmation(int cost, String title, String message, DialogInterface.OnClickListener onConfirm) {
        // Unlike the methods above, this one passes a click listener instead of a network request.
        showGoldConfirmation(cost, title, message, onConfirm);
    }

    /** Opens the habitat on the map. */
    public void openHabitat(PublicHabitat habitat) {
        showHabitat(habitat);
    }

    /** Opens the screen comparing the player's castles. */
    public void showIxroTra() {
        // Opened with null arguments.
        openController(IxroTraViewController.class, null);
    }

    public void showAllianceDetails(PublicAlliance alliance) {
        // Only the alliance id is passed on to the profile screen.
        AllianceProfileController.show(this, alliance.getId());
    }

    /**
     * Does the same as openHabitat.
     */
    public void selectHabitat(PublicHabitat habitat) {
        showHabitat(habitat);
    }
}
