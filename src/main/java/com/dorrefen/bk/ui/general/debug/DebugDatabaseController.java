/*
 * Shows the debug log data source as a one-section list titled Database-State. The data source and
 * its event listener are created once in onInitialize, and each createSections call reloads the
 * items before wrapping them in a new section.
 */
package com.dorrefen.bk.ui.general.debug;

import debugmenu.DebugDatabaseEventListener;
import debugmenu.DebugDatabaseSection;
import debugmenu.DebugLogDataSource;

import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

public class DebugDatabaseController extends ListViewController {

	private DebugDatabaseEventListener listener;
	private DebugLogDataSource database;

	@Override
	public String getControllerName() {
		return "DebugDatabaseController";
	}

	@Override
	protected void onInitialize() {
		database = new DebugLogDataSource();
		listener = new DebugDatabaseEventListener(this);
	}

	@Override
	protected List createSections() {
		database.loadItems(getBkContext());
		List sections = new ArrayList();
		sections.add(new DebugDatabaseSection(database, getActivity(), listener));
		return sections;
	}
	
	@Override
	public void onSetupView() {
		super.onSetupView();
		super.setTitleText("Database-State");
	}
}
