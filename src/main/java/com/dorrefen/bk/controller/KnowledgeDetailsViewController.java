package com.dorrefen.bk.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorrefen.bk.controller.listcontrollers.KnowledgeBoniController;
import com.dorrefen.bk.controller.listcontrollers.KnowledgeDetailsController;
import com.dorrefen.bk.controller.listcontrollers.KnowledgeEnablesController;
import com.dorrefen.bk.model.game.Knowledge;

import java.util.List;
import java.util.Map;

/**
 * Knowledge screen built from sections: details always, then bonuses and enabled items only when
 * they exist.
 */
public class KnowledgeDetailsViewController extends SectionController {

  private Knowledge knowledge;
  private Integer knowledgeId;

  @Override
  public void onCreateChildren(LayoutInflater inflater, ViewGroup container) {
    super.onCreateChildren(inflater, container);
  }

  @Override
  public void onViewCreated() {
    super.onViewCreated();
    // A missing "knowledgeId" argument reads as 0, so findById must resolve it or setup fails on a
    // null knowledge.
    knowledgeId = this.getArguments().getInt("knowledgeId");
    this.setup();
  }

  public void setup() {
    setTitle(session().selectedHabitat().name);
    setResources();
    this.knowledge = this.session().model.knowledges.findById(knowledgeId);
    Bundle args = new Bundle();
    args.putInt("currentKnowledge", knowledge.primaryKey);
    this.addSection(KnowledgeDetailsController.class, args);

    // The bonus section is added only when the knowledge has at least one modifier.
    if (this.knowledge.modifiers != null && this.knowledge.modifiers.size() > 0) {
      args = new Bundle();
      args.putInt("currentKnowledge", knowledgeId);
      this.addSection(KnowledgeBoniController.class, args);
    }

    final Map<String, List<Object>> enables = this.session().model.getEnablesForKnowledge(knowledgeId);
    if (enables != null && enables.size() > 0) {
      args = new Bundle();
      args.putInt("currentKnowledge", knowledgeId);
      this.addSection(KnowledgeEnablesController.class, args);
    }
  }

  /**
   * Refresh clears every section before setup re-adds them, which avoids duplicates. beforeUpdate
   * and afterUpdate bracket that rebuild on the UI thread.
   */
  @Override
  public void update() {
    super.beforeUpdate();
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        KnowledgeDetailsViewController.this.removeSections();
        KnowledgeDetailsViewController.this.setup();
        KnowledgeDetailsViewController.this.afterUpdate();
      }
    });
  }
}
