/*
 * Shows the registration instructions as one text section. An info line comes first, followed by
 * each step string from STEPS, numbered in order. createSections builds everything, and the list
 * binds the text rows itself.
 */
package com.dorrefen.bk.ui.login.instruction;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

/**
 * The registration instructions: the steps that move an account played on another device to this
 * one.
 */
public class LoginInstructionController extends ListViewController {

    /**
     * The array order is the shown order, since each step is numbered from its position.
     */
    private static final int[] STEPS = {
            R.string.registration_manual_description_step1,
            R.string.registration_manual_description_step2,
            R.string.registration_manual_description_step3,
            R.string.registration_manual_description_step4,
            R.string.registration_manual_description_step5,
    };

    public static void show(BkActivity activity) {
        activity.navigator.open(LoginInstructionController.class, null);
    }

    @Override
    public String getControllerName() {
        return "LoginInstructionController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.registration_instructions;
    }

    @Override
    protected List createSections() {
        // Final so the anonymous Itemized below can return it; a new list is built on every
        // createSections.
        final List items = new ArrayList();
        items.add(SectionItem.SectionItems.infoText(getString(R.string.registration_instructions)));
        for (int i = 0; i < STEPS.length; i++) {
            // Index i is shown as i + 1, so the first entry reads "1. " before its text and the
            // five steps run from 1 to 5.
            items.add(SectionItem.SectionItems.text((i + 1) + ". " + getString(STEPS[i])));
        }
        List sections = new ArrayList(1);
        // The Itemized returns the captured list itself, and null is passed as the listener.
        sections.add(new BaseSection(new Itemized() {
            @Override
            public List getItems() {
                return items;
            }
        }, getActivity(), null) {
            @Override
            public void bindView(View view, SectionItem item) {
                // the rows are texts that the list binds itself
            }
        });
        return sections;
    }
}
