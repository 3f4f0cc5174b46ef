/*
 * Shows lab switches whose on or off state is kept in the private preferences file named Lab, as
 * one boolean per sub-type keyed by the sub-type number as a string. Each rebuild reloads the data
 * source, collects the sub-types 1, 2, 3, 4, 6 and 8 whose stored value is true, and hands that
 * set to the section. DebugLaboratoryEventListener writes the same keys when a switch changes.
 */
package com.dorrefen.bk.ui.general.debug;

import debugmenu.DebugLaboratoryDataSource;
import debugmenu.DebugLaboratorySection;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DebugLaboratoryController extends ListViewController {

	private DebugLaboratoryDataSource laboratory;

	private final Set<Integer> enabledSubTypes = new HashSet<Integer>();
	private DebugLaboratoryEventListener eventListener;

	public static void open(Controller controller) {
		controller.openController(DebugLaboratoryController.class, null);
	}

	@Override
	public String getControllerName() {
		return "DebugLaboratoryController";
	}

	@Override
	protected void onInitialize() {
		laboratory = new DebugLaboratoryDataSource();
		eventListener = new DebugLaboratoryEventListener(this);
	}

	@Override
	protected List createSections() {
		laboratory.loadItems(getBkContext());
		// The set is a field reused across rebuilds, so it is emptied first; otherwise a switch
		// turned off since the last build would still be listed.
		enabledSubTypes.clear();
		// These sub-type numbers must match the cases DebugLaboratoryEventListener accepts. If
		// they differ, a switch either never shows as on or is rejected when toggled.
		addIfEnabled(1);
		addIfEnabled(2);
		addIfEnabled(3);
		addIfEnabled(4);
		addIfEnabled(6);
		addIfEnabled(8);
		List sections = new ArrayList(1);
		sections.add(new DebugLaboratorySection(laboratory, getActivity(),
				eventListener, enabledSubTypes));
		return sections;
	}

	private void addIfEnabled(int subType) {
		if (DebugLaboratoryController.isEnabled(getBkContext(), subType)) {
			enabledSubTypes.add(subType);
		}
	}

	@Override
	public void onAppear() {
		super.onAppear();
		setObserverType("ObType_NONE");
	}

	static SharedPreferences getPreferences(BkContext context) {
		return context.getSharedPreferences("Lab", Context.MODE_PRIVATE);
	}

	public static boolean isEnabled(BkContext context, int subType) {
		return getPreferences(context).getBoolean(String.valueOf(subType),
				false);
	}
}
