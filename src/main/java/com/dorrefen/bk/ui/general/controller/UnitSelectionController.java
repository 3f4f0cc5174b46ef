package com.dorrefen.bk.ui.general.controller;

import com.dorrefen.bk.ui.ixrotra.select.controller.SelectUnitController;

/**
 * Picks a unit kind; with action 0 the castle list is sorted by the unit picked.
 */
public class UnitSelectionController extends SelectUnitController {
}
