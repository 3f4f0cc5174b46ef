/*
 * Builds the recruitment screen for one unit kind, given by the unit key in the Bundle. It has two
 * sections: RecruitSectionBuilder for the amount and costs, and UnitOrderSectionBuilder for the
 * current habitat's queue. Each rebuild looks the unit up again, refills both builders and adds
 * the queue section only when it has items. The recruit listener holds the same builder instance,
 * so its actions work on the data shown.
 */
package com.dorrefen.bk.ui.castle.recruit;

import android.os.Bundle;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.listeners.SectionCommandHandler;
import app.recruit.RecruitEventListener;
import app.recruit.RecruitSection;
import app.recruit.RecruitSectionBuilder;
import app.recruit.RecruitmentOrderEventListener;
import app.recruit.RecruitmentOrderSection;
import app.recruit.UnitOrderSectionBuilder;
import binding.BaseSection;
import sectionlist.SectionItem;

/**
 * Recruiting one kind of unit in the current habitat: amount slider and costs, then the
 * habitat's recruitment queue.
 */
public class RecruitController extends ListViewController implements SectionCommandHandler {

    /**
     * Key written by openRecruit and read back in readArguments.
     */
    private static final String ARG_UNIT = "unitPk";

    private int unitPk;
    /**
     * Both builders are created once and refilled on every rebuild.
     */
    private RecruitSectionBuilder recruitBuilder;
    private UnitOrderSectionBuilder orderBuilder;

    /**
     * showRecruitment only forwards here.
     */
    public static void openRecruit(Controller parent, int unitPk) {
        Bundle args = new Bundle(1);
        args.putInt(ARG_UNIT, unitPk);
        parent.showController(RecruitController.class, args);
    }

    public static void showRecruitment(Controller parent, int unitPk) {
        openRecruit(parent, unitPk);
    }

    @Override
    public String getControllerName() {
        return "RecruitController";
    }

    @Override
    public void readArguments() {
        unitPk = getArguments().getInt(ARG_UNIT);
        setObserverType(Controller.OBSERVER_TYPE.PLAYER.key());
    }

    @Override
    protected void initDataSources() {
        recruitBuilder = new RecruitSectionBuilder();
        orderBuilder = new UnitOrderSectionBuilder();
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(2);
        BkContext context = getContext();
        GameUnit unit = (GameUnit) context.session.gameModel.unitList.findById(unitPk);
        // The title is set only when the unit is found; the recruit section below is built either
        // way.
        if (unit != null) {
            setTitle(String.valueOf(unit.getName(context)));
        }
        // The builder receives the looked-up unit, or null when none matched.
        recruitBuilder.setBuilding(unit);
        recruitBuilder.buildSections(context);
        sections.add(new RecruitSection(recruitBuilder, getActivity(),
                new RecruitEventListener(this, recruitBuilder)));

        Habitat habitat = context.session.getCurrentHabitat();
        // The queue is taken from the session's current habitat at each rebuild, so switching
        // habitats changes the orders shown.
        orderBuilder.setUnitOrders(habitat.getUnitOrders());
        // The number of queue slots is looked up in settings.maxUnitOrders by the habitat's level,
        // so a higher level can give a different slot count.
        orderBuilder.setSlotCount(context.session.settings.maxUnitOrders.get(habitat.getLevel()));
        orderBuilder.buildSections(context);
        // An empty queue adds no section, and the list then has only the recruit section.
        if (!orderBuilder.getItems().isEmpty()) {
            sections.add(new RecruitmentOrderSection(orderBuilder, getActivity(),
                    new RecruitmentOrderEventListener(this), this));
        }
        return sections;
    }

    /**
     * Rebinds items whose type is in itemTypes and that have a cell class.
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
