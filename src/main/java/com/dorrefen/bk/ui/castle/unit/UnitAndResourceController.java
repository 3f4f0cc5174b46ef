/*
 * Backs several transport screens with one controller, chosen by an integer action code. Each
 * static show method stores the code, an analytics name and its own extras: destination habitat,
 * transit identifier, or building identifier and resource id. readArguments turns the bundle into
 * fields. createSections then resolves the building and transit, configures a MovementModel and
 * builds a single TransportSection with a TransitActionListener on the same model. The analytics
 * name differs per entry point even where the action code is shared.
 */
package com.dorrefen.bk.ui.castle.unit;

import android.os.Bundle;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatBuildings;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.castle.ixrotra.IxroTraViewController;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.modifier.Building;
import app.modifier.Trade;
import app.habitat.ui.MovementModel;
import app.habitat.ui.TransitActionListener;
import app.habitat.ui.TransportSection;

public class UnitAndResourceController extends ListViewController {

	/**
	 * Set only when the bundle holds "WantedResource", which only showExchangeResources stores.
	 */
	private Trade wantedResource;
	private PublicHabitat destinationHabitat;
	private int action;
	private Transit transit;

	private MovementModel dataSource;
	private TransitActionListener adapter;

	/**
	 * Resolved in createSections, first by identifier and then by the wanted resource's primary
	 * key.
	 */
	private Building building;


	public static void showExchangeResources(Controller controllerContext,
    		String buildingBaseIdentifier, int resourceId) {
		// The capacity matches the four entries put below.
		Bundle args = new Bundle(4);
		args.putInt("action", 21);
		args.putInt("WantedResource", resourceId);
        args.putString("buildingBaseIdentifier", buildingBaseIdentifier);
        args.putString("analyticsControllerName", "UnitAndResourceController - Exchange Resources");
		controllerContext.getNavigator().pushController(UnitAndResourceController.class, args);
	}

    public static void showSendAttack(Controller controllerContext,
    		PublicHabitat destinationHabitat) {
		Bundle args = new Bundle(3);
		args.putSerializable("destinationHabitat", destinationHabitat);
		args.putInt("action", 25);
        args.putString("analyticsControllerName", "UnitAndResourceController - Send Attack");
		controllerContext.getNavigator().pushController(UnitAndResourceController.class, args);
	}

	/**
	 * The synced variants use the same action codes as their plain ones and add only the transit
	 * identifier, which createSections looks up.
	 */
	public static void showSendSyncedAttack(Controller controllerContext,
                                            Transit transit) {
		Bundle args = new Bundle(4);
		args.putSerializable("destinationHabitat", transit.getHabitat());
		args.putString("transit", transit.getIdentifier());
		args.putInt("action", 25);
		args.putString("analyticsControllerName", "UnitAndResourceController - Send Synced Attack");
		controllerContext.getNavigator().pushController(UnitAndResourceController.class, args);
	}

	public static void showSendResources(Controller controllerContext,
    		PublicHabitat destinationHabitat) {
		Bundle args = new Bundle(3);
		args.putSerializable("destinationHabitat", destinationHabitat);
		args.putInt("action", 22);
        args.putString("analyticsControllerName", "UnitAndResourceController - Send Resources");
		controllerContext.getNavigator().pushController(UnitAndResourceController.class, args);
	}

	public static void showSendSpy(Controller controllerContext,
    		PublicHabitat destinationHabitat) {
		Bundle args = new Bundle(3);
		args.putSerializable("destinationHabitat", destinationHabitat);
		args.putInt("action", 23);
        args.putString("analyticsControllerName", "UnitAndResourceController - Send Spy");
		controllerContext.getNavigator().pushController(UnitAndResourceController.class, args);
	}

	public static void showSendSupport(Controller controllerContext,
    		PublicHabitat destinationHabitat) {
		Bundle args = new Bundle(3);
		args.putSerializable("destinationHabitat", destinationHabitat);
		args.putInt("action", 24);
        args.putString("analyticsControllerName", "UnitAndResourceController - Send Support");
		controllerContext.getNavigator().pushController(UnitAndResourceController.class, args);
	}

	public static void showSendSyncedSupport(Controller controllerContext, Transit transit) {
        Bundle args = new Bundle(4);
		args.putSerializable("destinationHabitat", transit.getHabitat());
		args.putString("transit", transit.getIdentifier());
		args.putInt("action", 24);
		args.putString("analyticsControllerName", "UnitAndResourceController - Send Synced Support");
		controllerContext.getNavigator().pushController(UnitAndResourceController.class, args);
	}

    @Override
    public String getAnalyticsControllerName() {
        // Falls back to the controller name when no analytics name was passed.
        return getArguments().getString("analyticsControllerName", getControllerName());
    }

    @Override
    public String getControllerName() {
		return "UnitAndResourceController";
	}

	@Override
	protected void initDataSources() {
		dataSource = new MovementModel();
		adapter = new TransitActionListener(this, dataSource);
	}

	@Override
	protected List createSections() {
		BkSession session = getBkContext().session;
		Bundle args = getArguments();

		// Only the code stored by showExchangeResources selects the current habitat in the IxroTra
		// view and calls setupSections.
		if (action == 21) {
			// select the current habitat in the multi-habitat view
			IxroTraViewController.selectHabitat(this,
					getBkContext().session.getHabitat().getHabitatId());
			super.setupSections();
		}

		if (args.containsKey("buildingBaseIdentifier")) {
			String buildingIden = args.getString("buildingBaseIdentifier");
			Habitat habitat = session.getHabitat();
			HabitatBuildings hbs = habitat.getBuildings();
			building = hbs.findByIdentifier(buildingIden, session.gameModel);
			// The primary-key fallback needs wantedResource, which readArguments sets before this
			// runs.
			if (building == null && wantedResource != null) {
				Building selectedBuilding = hbs.findByPrimaryKey(wantedResource.primaryKey, session.gameModel);
				building = selectedBuilding;
			}
		}

		if (args.containsKey("transit")) {
			// The transit is looked up by identifier in the session database.
			transit = getBkContext().session.database.findTransit(args.getString("transit"));
		}
	
		// Every setting must be in place before buildActions, which builds the rows from them.
		dataSource.setMode(action);
		dataSource.setHabitatResources(building, wantedResource);
		dataSource.setPublicHabitat(destinationHabitat);
		dataSource.setTransit(transit);
		dataSource.buildActions(getBkContext());

		List sections = new ArrayList<>(1);
		sections.add(new TransportSection(dataSource, getActivity(), adapter, this));
		return sections;
	}

	@Override
	public void readArguments() {
		Bundle args = getArguments();
		// Each field is read only when its key exists; without "action" the field keeps its
		// default 0.
		if (args.containsKey("WantedResource")) {
			int primaryKey = args.getInt("WantedResource");
			wantedResource = (Trade) getSession().gameModel.gameResourceList.findById(primaryKey);
		}

		if (args.containsKey("destinationHabitat")) {
			destinationHabitat = (PublicHabitat) args
					.getSerializable("destinationHabitat");
		}

		if (args.containsKey("action")) {
			action = args.getInt("action");
		}
		// The base class reads its arguments only after these fields are set.
		super.readArguments();
	}
}
