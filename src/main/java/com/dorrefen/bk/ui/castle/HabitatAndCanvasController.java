/*
 * Serves as the castle tab for the session's current habitat, shown either as a building canvas or
 * as a list. createView stacks the list view and a frame for the canvas in one FrameLayout.
 * showView toggles their visibility, creates the canvas lazily the first time the canvas view is
 * wanted, and pauses or resumes its renderer. Each rebuild of the list makes a habitat section, a
 * building queue section when there are orders, and a building list section, then refreshes the
 * canvas from the session. A tap on a canvas building opens its details on the UI thread, and
 * lifecycle calls pause, resume or stop the renderer.
 */
package com.dorrefen.bk.ui.castle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.castle.building.BuildingDetailsController;
import com.dorrefen.bk.ui.castle.ixrotra.HabitatSelectionController;
import com.dorrefen.bk.ui.castle.unit.HabitatUnitsOverviewController;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.building.BuildingListDataSource;
import app.building.BuildingListEventListener;
import app.building.BuildingListSection;
import app.building.HabitatEventListener;
import app.building.HabitatNameSection;
import app.building.HabitatSectionBuilder;
import app.fortress.BuildingQueueSection;
import app.fortress.BuildingUpgradeCellSection;
import app.fortress.BuildingUpgradeEventListener;
import app.listeners.SectionCommandHandler;
import app.mapview.BuildingMapView;
import app.mapview.HabitatSelectionListener;
import app.modifier.Building;
import binding.BaseSection;
import sectionlist.SectionItem;

/**
 * The castle tab: the current habitat drawn as a canvas of its buildings, or as a list (habitat
 * rows, building queue, buildings). The argument "preferredView" picks the list (1) or the canvas
 * (0); a title button switches between them.
 */
public class HabitatAndCanvasController extends ListViewController
        implements SectionCommandHandler, HabitatSelectionListener {

    public static final String ARG_PREFERRED_VIEW = "preferredView";
    public static final int VIEW_CANVAS = 0;
    public static final int VIEW_LIST = 1;

    private FrameLayout root;
    private FrameLayout canvasFrame;
    private BuildingMapView canvas;
    /**
     * The view to show: 0 for the canvas, 1 for the list. It is kept so onStart and the left
     * button know which one is visible.
     */
    private int shownView = VIEW_CANVAS;

    private HabitatSectionBuilder habitatSource;
    private BuildingQueueSection queueSource;
    private BuildingListDataSource buildingSource;

    @Override
    public String getControllerName() {
        return "HabitatAndCanvasController";
    }

    @Override
    public void readArguments() {
        // A missing argument falls back to the canvas.
        shownView = getArguments().getInt(ARG_PREFERRED_VIEW, VIEW_CANVAS);
        setObserverType(Controller.OBSERVER_TYPE.PLAYER.key());
    }

    @Override
    protected void initDataSources() {
        habitatSource = new HabitatSectionBuilder();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        root = new FrameLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The list view is added first and the canvas frame second, so the frame lies above the
        // list. The visibility set in showView decides which one is seen.
        root.addView(super.createView(inflater, root));
        canvasFrame = new FrameLayout(inflater.getContext());
        root.addView(canvasFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated() {
        setRightButton(R.drawable.button_troops, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavigator().openController(HabitatUnitsOverviewController.class, new Bundle());
            }
        });
        // Runs after createView, which showView needs because it uses canvasFrame and the list
        // view.
        showView(shownView);
    }

    /** Shows the canvas (0) or the list (1). */
    public void showView(int view) {
        shownView = view;
        boolean list = view == VIEW_LIST;
        // The canvas is made only when the canvas view is wanted, none exists yet and context and
        // session are available. If one of those is missing, the frame is still shown, but empty.
        if (!list && canvas == null && getContext() != null && getSession() != null) {
            canvas = new BuildingMapView(getContext());
            canvas.setOnBuildingSelectionListener(this);
            canvasFrame.addView(canvas, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        canvasFrame.setVisibility(list ? View.GONE : View.VISIBLE);
        getListView().setVisibility(list ? View.VISIBLE : View.GONE);
        if (canvas != null) {
            if (list) {
                // A hidden canvas keeps its renderer paused, so the list view does not pay for
                // drawing.
                canvas.pauseRenderer();
            } else {
                canvas.resumeRenderer();
            }
        }
        // The left button's icon names the view it switches to, and each call replaces the
        // listener. For example, in the list it shows the castle icon, and a tap calls
        // showView(0).
        setLeftButton(list ? R.drawable.button_castle : R.drawable.button_buildings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(shownView == VIEW_LIST ? VIEW_CANVAS : VIEW_LIST);
            }
        });
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList();
        BkSession session = getSession();
        // With no session or no current habitat, the list is empty and the title and buttons are
        // left as they were.
        if (session == null || session.getCurrentHabitat() == null) {
            return sections;
        }
        BkContext context = getContext();
        Habitat habitat = session.getCurrentHabitat();
        setTitle(String.valueOf(habitat.getName(context)));
        addHabitatButton(habitat, v -> getNavigator().openController(HabitatSelectionController.class, new Bundle()));

        Building exchange = findExchangeBuilding(session, habitat);
        // When no exchange building is found, the habitat builder gets an empty new Building, and
        // the listener gets a null base name.
        habitatSource.setResources(exchange != null ? exchange : new Building());
        habitatSource.buildSections(context);
        sections.add(new HabitatNameSection(habitatSource, getActivity(),
                new HabitatEventListener(this, exchange != null ? exchange.getBaseName() : null)));

        queueSource = new BuildingQueueSection(habitat.getBuildingOrders(), habitat);
        queueSource.buildCells(context);
        // The queue section is added only when the habitat has building orders. The building list
        // section is always added.
        if (!queueSource.getItems().isEmpty()) {
            sections.add(new BuildingUpgradeCellSection(queueSource, getActivity(),
                    new BuildingUpgradeEventListener(this), this));
        }

        buildingSource = new BuildingListDataSource(habitat.getBuildings(), habitat.getPublicType());
        buildingSource.loadBuildings(context);
        sections.add(new BuildingListSection(buildingSource, getActivity(), habitat,
                new BuildingListEventListener(this)));
        if (canvas != null) {
            // Keeps the canvas drawing the same session state the list was just built from.
            canvas.refreshSession();
        }
        return sections;
    }

    /** The building of the habitat whose conquest point rates the exchange rows use. */
    private static Building findExchangeBuilding(BkSession session, Habitat habitat) {
        // Returns the first of the habitat's buildings, in their listed order, that has at least
        // one conquest points rate, or null if none does.
        for (Integer id : habitat.getBuildings()) {
            Building building = (Building) session.gameModel.buildingList.getById(id);
            if (building != null && building.conquestPointsRates != null
                    && building.conquestPointsRates.size() > 0) {
                return building;
            }
        }
        return null;
    }

    /** A building on the canvas was tapped: its details. */
    @Override
    public void onHabitatSelected(String baseIdentifier) {
        final BkSession session = getSession();
        if (session == null || session.getCurrentHabitat() == null) {
            return;
        }
        final Building building = session.getCurrentHabitat().getBuildings().findByIdentifier(baseIdentifier, session.gameModel);
        if (building != null) {
            // The details screen is opened through runOnUiThread instead of directly in the canvas
            // callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BuildingDetailsController.openBuildingDetails(HabitatAndCanvasController.this,
                            building.primaryKey, true);
                }
            });
        }
    }

    @Override
    public void handleAction(BaseSection section, int... itemTypes) {
        for (Object o : section.getSectionItems()) {
            SectionItem item = (SectionItem) o;
            for (int type : itemTypes) {
                if (item.getType() == type && item.getItemClass() != null) {
                    refreshCells(item.getItemClass(), type);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The canvas is refreshed and resumed only while it is the view being shown. A hidden
        // canvas stays paused.
        if (canvas != null && shownView == VIEW_CANVAS) {
            canvas.refreshSession();
            canvas.resumeRenderer();
        }
        // The data is reloaded on every start, whichever view is shown.
        refresh();
    }

    @Override
    public void onStop() {
        if (canvas != null) {
            // The renderer is paused before super.onStop, whichever view is shown.
            canvas.pauseRenderer();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (canvas != null) {
            canvas.stopRenderer();
            // Dropping the reference makes the next showView(0) build a new canvas inside the new
            // view's frame.
            canvas = null;
        }
        super.onDestroyView();
    }
}
