/*
 * Persists lab switch changes. For a SectionCellView item whose type is a known sub-type, it
 * stores the event's checked flag under that sub-type in the Lab preferences and reports the event
 * as handled, so the next build of DebugLaboratoryController shows the new state.
 */
package com.dorrefen.bk.ui.general.debug;

import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.ui.section.SectionCellView;

import app.util.AppLogger;

import app.listeners.BaseListener;

import sectionlist.SectionItem;

public class DebugLaboratoryEventListener extends BaseListener {

	public DebugLaboratoryEventListener(ListViewController c) {
		super(c);
	}

	@Override
	public boolean handleEvent(SectionEvent event) {
		SectionItem item = event.getItem();
		if (item.hasItemClass(SectionCellView.class)) {
			int subType = item.getType();

			switch (subType) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
				case 8:
					// Events built without a checked flag carry false, so such an event on a known
					// cell turns the switch off. apply() updates the in-memory preferences at once
					// and writes to disk in the background.
					DebugLaboratoryController.getPreferences(controller.getBkContext()).edit()
							.putBoolean(String.valueOf(subType), event.isChecked()).apply();
					return true;
				// Any other type on a cell view is logged as a warning, with an exception to
				// supply a stack trace, and is left unhandled.
				default:
					String message = "Unexpected SubType" + event.getItem().getType();
					AppLogger.logWarning("DebugLaboratoryEventListener", message, new IllegalStateException(message));
					return false;
			}

		} else {
			return false;
		}
	}
}
