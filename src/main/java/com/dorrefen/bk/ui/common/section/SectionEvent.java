/*
 * Carries one user interaction from a section list row to its handler: the source section, the
 * row's view and item, its position, and what kind of interaction happened. Every public
 * constructor chains into the private one, which fills in false for checked and null for the
 * slider when the caller has neither. The kind is never exposed directly and is read back only
 * through the isX predicates.
 */
package com.dorrefen.bk.ui.common.section;

import android.view.View;

import binding.BaseSection;
import binding.SliderChange;

import sectionlist.SectionItem;

/**
 * UI related events (click, etc.).
 */
public class SectionEvent {
    private final SectionItem item;
    private final BaseSection source;
    private final TYPE type;
    private final View view;
    private final int position;
    private final boolean checked;
    private final SliderChange slider;

    /**
     * Stays -1 unless the constructor taking a tag is used. That constructor chains first and then
     * overwrites the field, because the private constructor has no tag parameter.
     */
    private int tag = -1;

    /**
     * Click-style events get checked set to false and no slider, so isChecked() reports false for
     * them.
     */
    public SectionEvent(BaseSection source, View view, SectionItem item, int position, TYPE type) {
        this(source, view, item, position, type, false, null);
    }

    public SectionEvent(BaseSection source, View view, SectionItem item, int position, TYPE type, boolean checked) {
        this(source, view, item, position, type, checked, null);
    }

    public SectionEvent(BaseSection source, View view, SectionItem item, int position, TYPE type, boolean checked, int tag) {
        this(source, view, item, position, type, checked, null);
        this.tag = tag;
    }

    public SectionEvent(BaseSection source, View view, SectionItem item, int position, TYPE type, SliderChange slider) {
        this(source, view, item, position, type, false, slider);
    }

    private SectionEvent(BaseSection source, View view, SectionItem item, int position, TYPE type, boolean checked, SliderChange slider) {
        this.source = source;
        this.view = view;
        this.item = item;
        this.position = position;
        this.type = type;
        this.checked = checked;
        this.slider = slider;
    }

    public int getTag() {
        return tag;
    }

    public int getPosition() {
        return position;
    }

    public SectionItem getItem() {
        return item;
    }

    public SliderChange getSlider() {
        return slider;
    }

    public View getView() {
        return view;
    }

    public boolean isClick() {
        return TYPE.CLICK.equals(type);
    }

    public boolean isLongClick() {
        return TYPE.LONG_CLICK.equals(type);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * True only when the kind is SLIDER and a SliderChange was supplied; a SLIDER event built
     * through a constructor without a slider reports false.
     */
    public boolean isSlider() {
        return TYPE.SLIDER.equals(type) && slider != null;
    }

    public boolean isTextSubmit() {
        return TYPE.TEXT_SUBMIT.equals(type);
    }

    public boolean isTextChange() {
        return TYPE.TEXT_CHANGE.equals(type);
    }

    public enum TYPE {
        CLICK,
        LONG_CLICK,
        TEXT_SUBMIT,
        SLIDER,
        TEXT_CHANGE
    }
}
