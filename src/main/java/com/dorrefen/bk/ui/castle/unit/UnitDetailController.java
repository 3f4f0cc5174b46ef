/*
 * Shows one game unit's details, with the unit found by the primary key in the bundle argument
 * "unitPk". Two static entry points build the same one-entry bundle: openUnitDetail asks the
 * parent controller to open the screen, while showUnitDetail calls showController on the given
 * controller. readArguments resolves the unit, and initDataSources creates the section factory and
 * listener. createSections hands the resolved unit to that factory and wraps it in a single
 * section. Without the argument the unit field is never assigned.
 */
package com.dorrefen.bk.ui.castle.unit;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.HabitatEntity;
import com.dorrefen.bk.ui.castle.recruit.RecruitController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.general.debug.DebugLaboratoryController;

import java.util.ArrayList;
import java.util.List;

import app.habitat.ui.KnowledgeEventListener;
import app.habitat.ui.UnitDetailSection;
import app.habitat.ui.UnitDetailSectionFactory;

public class UnitDetailController extends ListViewController {

  /**
   * Resolved in readArguments and read by createSections and getControllerName.
   */
  private GameUnit unit;

  private UnitDetailSectionFactory detailData;
  private KnowledgeEventListener detailListener;


  public static void openUnitDetail(final Controller controller, final int unitPk) {
    final Bundle parameters = new Bundle(1);
    parameters.putInt("unitPk", unitPk);

    controller.getParentController().openController(UnitDetailController.class, parameters);
  }


  public static void showUnitDetail(final Controller controller, final int unitPk) {
    final Bundle parameters = new Bundle(1);
    parameters.putInt("unitPk", unitPk);

    controller.showController(UnitDetailController.class, parameters);
  }

  // Class Methods
  ////////////////////////////////////////////////////////////////////////////
  // Instance Methods

  @Override
  public String getControllerName() {
    return "UnitDetailController " + HabitatEntity.toLogString(unit);
  }

  @Override
  protected void initDataSources() {
    detailData = new UnitDetailSectionFactory();
    detailListener = new KnowledgeEventListener(this);
  }

  @Override
  protected List createSections() {
    // Uses whatever unit readArguments resolved; the factory builds its sections from it with the
    // current context.
    detailData.setUnit(unit);
    detailData.buildSections(getBkContext());

    final List<UnitDetailSection> sections = new ArrayList<>(1);
    sections.add(new UnitDetailSection(detailData, getBkActivity(), detailListener));
    return sections;
  }

  @Override
  public void readArguments() {
    super.readArguments();

    final BaseBundle parameters = getArguments();
    if (parameters.containsKey("unitPk")) {
      final int unitPk = parameters.getInt("unitPk");
      // The unit list lookup uses the raw key from the bundle.
      unit = (GameUnit) getBkContext().session.gameModel.unitList.findById(unitPk);
      // debug option: shortcut from the unit details to the recruitment screen
      if (DebugLaboratoryController.isEnabled(getBkContext(), 6))
        addRightButton(R.drawable.recruit_white, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            RecruitController.showRecruitment(UnitDetailController.this, unitPk);
          }
        });
    }
  }
}
