/*
 * Shows one knowledge, looked up by the id stored in the Bundle, as a single section built by
 * KnowledgeDetailBuilder. show packs the id and opens the screen; the other static openers forward
 * to it unchanged. Each rebuild looks the knowledge up again, sets the title from it and refills
 * the builder. handleAction rebinds the matching rows without rebuilding the list.
 */
package com.dorrefen.bk.ui.castle.knowledge;

import android.os.Bundle;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.knowledge.KnowledgeDetailBuilder;
import app.knowledge.KnowledgeDetailEventListener;
import app.knowledge.KnowledgeDetailSection;
import app.listeners.SectionCommandHandler;
import binding.BaseSection;
import sectionlist.SectionItem;

/**
 * Details of one knowledge: description, requirements, research order and what it enables.
 */
public class KnowledgeDetailController extends ListViewController implements SectionCommandHandler {

    /**
     * Key written by show and read back in readArguments.
     */
    private static final String ARG_KNOWLEDGE_ID = "knowledgeId";

    /**
     * Builder and listener are created once in initDataSources and reused on every rebuild.
     */
    private KnowledgeDetailBuilder builder;
    private KnowledgeDetailEventListener listener;
    private int knowledgeId;

    /**
     * The single real opener; open, showDetails and openKnowledgeDetail only call it.
     */
    public static void show(Controller parent, int knowledgeId) {
        Bundle args = new Bundle(1);
        args.putInt(ARG_KNOWLEDGE_ID, knowledgeId);
        parent.showController(KnowledgeDetailController.class, args);
    }

    public static void open(Controller parent, int knowledgeId) {
        show(parent, knowledgeId);
    }

    public static void showDetails(Controller parent, int knowledgeId) {
        show(parent, knowledgeId);
    }

    public static void openKnowledgeDetail(Controller parent, int knowledgeId) {
        show(parent, knowledgeId);
    }

    @Override
    public String getControllerName() {
        return "KnowledgeDetailController";
    }

    @Override
    public void readArguments() {
        // A missing key yields 0, which knowledgeList lookup then treats like any other id.
        knowledgeId = getArguments().getInt(ARG_KNOWLEDGE_ID);
        setObserverType(Controller.OBSERVER_TYPE.PLAYER.key());
    }

    @Override
    protected void initDataSources() {
        builder = new KnowledgeDetailBuilder();
        listener = new KnowledgeDetailEventListener(this);
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        BkContext context = getContext();
        // When no knowledge has this id, the list stays empty and the title is left unchanged.
        Knowledge knowledge = (Knowledge) context.session.gameModel.knowledgeList.getById(knowledgeId);
        if (knowledge == null) {
            return sections;
        }
        // String.valueOf turns a null name into the text "null", so the title is never a null
        // reference.
        setTitle(String.valueOf(knowledge.getName(context)));
        builder.setKnowledge(knowledge);
        builder.buildSections(context);
        sections.add(new KnowledgeDetailSection(builder, getActivity(), listener, this));
        return sections;
    }

    /**
     * Rebinds each item whose type is in itemTypes and that has a cell class; an empty itemTypes
     * rebinds nothing.
     */
    @Override
    public void handleAction(BaseSection section, int... itemTypes) {
        for (Object o : section.getSectionItems()) {
            SectionItem item = (SectionItem) o;
            for (int type : itemTypes) {
                if (item.getType() == type && item.getItemClass() != null) {
                    refreshCells(item.getItemClass(), type);
                }
            }
        }
    }
}
