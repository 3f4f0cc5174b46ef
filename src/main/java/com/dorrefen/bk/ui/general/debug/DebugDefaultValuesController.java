/*
 * Lists default values in a searchable one-section list titled Default Values. The data source and
 * listener are created once, and each rebuild passes the current search query to the data source,
 * reloads it and wraps it in a new section. open() launches the controller with no arguments.
 */
package com.dorrefen.bk.ui.general.debug;

import debugmenu.DebugDefaultValuesDataSource;
import debugmenu.DebugDefaultValuesEventListener;
import debugmenu.DebugDefaultValuesSection;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.SearchableListViewController;

import java.util.ArrayList;
import java.util.List;

public class DebugDefaultValuesController extends SearchableListViewController {

	private DebugDefaultValuesEventListener listener;
	private DebugDefaultValuesDataSource defaultValues;

	public static void open(Controller controller) {
		controller.openController(DebugDefaultValuesController.class, null);
	}

	@Override
	public String getControllerName() {
		return "DebugDefaultValuesController";
	}

	@Override
	protected void onInitialize() {
		defaultValues = new DebugDefaultValuesDataSource();
		listener = new DebugDefaultValuesEventListener(this);
	}

	@Override
	protected List createSections() {
		// The filter is set before loadItems, so the load that follows gets the query currently
		// typed in the search field.
		defaultValues.setFilter(getSearchQuery());
		defaultValues.loadItems(getBkContext());
		List sections = new ArrayList(1);
		sections.add(new DebugDefaultValuesSection(defaultValues, getActivity(), listener));
		return sections;
	}

	@Override
	public void onSetupView() {
		super.onSetupView();
		super.setTitleText("Default Values");
	}

	@Override
	protected int getSearchHint() {
		return R.string.search;
	}
}
