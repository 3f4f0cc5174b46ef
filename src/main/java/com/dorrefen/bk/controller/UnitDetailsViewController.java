/*
 * Shows one unit as two stacked sections, a poster and a details list, both given the unit key
 * under "currentUnit".
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorrefen.bk.controller.listcontrollers.UnitDetailsController;
import com.dorrefen.bk.controller.listcontrollers.UnitPosterController;

public class UnitDetailsViewController extends SectionController {

  private Integer unitId;

  @Override
  public void onStart() {
    super.onStart();
    this.setTitle(Session.current.selectedHabitat().name);
    this.updateTitleBar();
  }

  @Override
  public void onContentCreated(final LayoutInflater inflater, final ViewGroup container) {
    super.onContentCreated(inflater, container);
    final Bundle arguments = this.getArguments();
    // The key arrives as "unitPk", as UnitsOnMissionsController puts it, and is passed on to the
    // sections under a different name.
    this.unitId = arguments.getInt("unitPk");
    this.setup();
  }

  public void setup() {
    this.setTitle(Session.current.selectedHabitat().name);
    this.updateTitleBar();

    final Bundle arguments = new Bundle();
    arguments.putInt("currentUnit", this.unitId);
    this.addSection(UnitPosterController.class, arguments);
    this.addSection(UnitDetailsController.class, arguments);
  }

  @Override
  public void refresh() {
    // Sections are removed before setup adds them again, so a refresh does not duplicate them;
    // afterUpdate runs on the UI thread after the rebuild.
    super.beforeUpdate();
    this.runOnUiThread(new Runnable() {
      public void run() {
        UnitDetailsViewController.this.removeSections();
        UnitDetailsViewController.this.setup();
        UnitDetailsViewController.this.afterUpdate();
      }
    });
  }
}
