/*
 * Section-based detail screen for one knowledge, whose id is read from the "knowledgeId" argument.
 * setup always adds a details section. It adds a boni section only when the knowledge has
 * modifiers, and an enables section only when HabitatUtils returns a non-empty map. refresh
 * rebuilds the sections on the UI thread, bracketed by beforeUpdate and afterUpdate.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.util.HabitatUtils;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorrefen.bk.controller.listcontrollers.KnowledgeBoniController;
import com.dorrefen.bk.controller.listcontrollers.KnowledgeDetailsController;
import com.dorrefen.bk.controller.listcontrollers.KnowledgeEnablesController;
import com.dorrefen.bk.model.game.Knowledge;

import java.util.List;
import java.util.Map;

public class KnowledgeDetailsViewController extends SectionController {

  private Knowledge knowledge;
  private Integer knowledgeId;

  @Override
  public void onContentCreated(LayoutInflater inflater, ViewGroup container) {
    super.onContentCreated(inflater, container);
  }

  @Override
  public void onViewCreated() {
    super.onViewCreated();
    // Bundle.getInt returns 0 when the key is absent, and the lookup in setup then needs a
    // knowledge with that id.
    knowledgeId = this.getArguments().getInt("knowledgeId");
    this.setup();
  }

  public void setup() {
    setTitle(Session.current.selectedHabitat().name);
    updateTitleBar();
    this.knowledge = Session.current.model.knowledges.findById(knowledgeId);
    Bundle args = new Bundle();
    args.putInt("currentKnowledge", knowledge.primaryKey);
    this.addSection(KnowledgeDetailsController.class, args);

    // modifiers must be non-null here; an empty array skips the boni section.
    if (this.knowledge.modifiers.length > 0) {
      args = new Bundle();
      args.putInt("currentKnowledge", knowledgeId);
      this.addSection(KnowledgeBoniController.class, args);
    }

    // A null or empty map from HabitatUtils leaves out the enables section.
    final Map<String, List<Object>> enables = HabitatUtils.getEnablesForKnowledge(Session.current.model, knowledgeId);
    if (enables != null && enables.size() > 0) {
      args = new Bundle();
      args.putInt("currentKnowledge", knowledgeId);
      this.addSection(KnowledgeEnablesController.class, args);
    }
  }

  @Override
  public void refresh() {
    // beforeUpdate runs on the calling thread, while the rebuild and afterUpdate run later on the
    // UI thread.
    super.beforeUpdate();
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Sections are removed first because setup only adds them, and skipping this would
        // duplicate each section.
        KnowledgeDetailsViewController.this.removeSections();
        KnowledgeDetailsViewController.this.setup();
        KnowledgeDetailsViewController.this.afterUpdate();
      }
    });
  }
}
