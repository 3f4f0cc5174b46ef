/*
 * Describes one event-tutorial step as an immutable set of public final fields, filled only
 * through Builder. The builder starts with defaults of -1 for button, cancel and bar-button ids,
 * bottom gravity and skippable true. Its setters return the builder for chaining. build copies the
 * builder's current values into a new entry.
 */
package com.dorrefen.bk.tutorial;

import android.os.Bundle;
import android.view.Gravity;

/**
 * One step of the event tutorial: a text shown at the top or bottom, the view(s) it points at,
 * the screen it needs (tab bar button, controller class and arguments) and how it ends. A button
 * text of -1 means no button: the step ends when the highlighted view is used.
 */
public class TutorialEntry {

    /**
     * Has no default; an entry built without text() carries 0.
     */
    public final int textId;
    public final int buttonTextId;
    /**
     * -1, the builder default, is carried as is; the same sentinel the class comment gives for the
     * button text.
     */
    public final int cancelTextId;
    /**
     * A android.view.Gravity value; the builder default is BOTTOM.
     */
    public final int gravity;
    public final ViewToHighlightDefinition highlight;
    /**
     * Null unless set; a step may point at one or two views.
     */
    public final ViewToHighlightDefinition secondHighlight;
    /**
     * -1 by default.
     */
    public final int barButtonId;
    public final boolean onMap;
    public final boolean showArrow;
    public final boolean highlightClickable;
    public final boolean completesStep;
    /**
     * true unless turned off in the builder.
     */
    public final boolean skippable;
    public final boolean waitForCompletion;
    public final boolean emailValidation;
    public final Class controller;
    /**
     * The reference is assigned directly, so changing the Bundle after build also changes what
     * this entry holds.
     */
    public final Bundle arguments;
    public final Object reward;

    /**
     * Reads the builder's fields at this moment; later setter calls on the builder do not reach an
     * entry already built.
     */
    private TutorialEntry(Builder b) {
        textId = b.textId;
        buttonTextId = b.buttonTextId;
        cancelTextId = b.cancelTextId;
        gravity = b.gravity;
        highlight = b.highlight;
        secondHighlight = b.secondHighlight;
        barButtonId = b.barButtonId;
        onMap = b.onMap;
        showArrow = b.showArrow;
        highlightClickable = b.highlightClickable;
        completesStep = b.completesStep;
        skippable = b.skippable;
        waitForCompletion = b.waitForCompletion;
        emailValidation = b.emailValidation;
        controller = b.controller;
        arguments = b.arguments;
        reward = b.reward;
    }

    /**
     * Builds entries; a builder keeps its values between {@link #build()} calls, so consecutive
     * entries share what is not set again.
     */
    public static class Builder {
        private int textId;
        /**
         * -1 means no button, so by default a step ends through its highlighted view.
         */
        private int buttonTextId = -1;
        private int cancelTextId = -1;
        /**
         * Default placement at the bottom of the screen.
         */
        private int gravity = Gravity.BOTTOM;
        private ViewToHighlightDefinition highlight;
        private ViewToHighlightDefinition secondHighlight;
        /**
         * -1 by default.
         */
        private int barButtonId = -1;
        private boolean onMap;
        private boolean showArrow;
        private boolean highlightClickable;
        private boolean completesStep;
        /**
         * Steps can be skipped unless skippable(false) is set.
         */
        private boolean skippable = true;
        private boolean waitForCompletion;
        private boolean emailValidation;
        private Class controller;
        /**
         * Values set here stay for the following builds: after arguments(b) and two build() calls,
         * both entries hold b until arguments(...) is called again.
         */
        private Bundle arguments;
        private Object reward;

        public Builder text(int textId) {
            this.textId = textId;
            return this;
        }

        public Builder buttonText(int buttonTextId) {
            this.buttonTextId = buttonTextId;
            return this;
        }

        public Builder cancelText(int cancelTextId) {
            this.cancelTextId = cancelTextId;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder highlight(ViewToHighlightDefinition highlight) {
            this.highlight = highlight;
            return this;
        }

        public Builder secondHighlight(ViewToHighlightDefinition secondHighlight) {
            this.secondHighlight = secondHighlight;
            return this;
        }

        public Builder barButton(int barButtonId) {
            this.barButtonId = barButtonId;
            return this;
        }

        public Builder onMap(boolean onMap) {
            this.onMap = onMap;
            return this;
        }

        public Builder showArrow(boolean showArrow) {
            this.showArrow = showArrow;
            return this;
        }

        public Builder highlightClickable(boolean highlightClickable) {
            this.highlightClickable = highlightClickable;
            return this;
        }

        public Builder completesStep(boolean completesStep) {
            this.completesStep = completesStep;
            return this;
        }

        public Builder skippable(boolean skippable) {
            this.skippable = skippable;
            return this;
        }

        public Builder waitForCompletion(boolean waitForCompletion) {
            this.waitForCompletion = waitForCompletion;
            return this;
        }

        public Builder emailValidation(boolean emailValidation) {
            this.emailValidation = emailValidation;
            return this;
        }

        public Builder controller(Class controller) {
            this.controller = controller;
            return this;
        }

        public Builder arguments(Bundle arguments) {
            this.arguments = arguments;
            return this;
        }

        public Builder reward(Object reward) {
            this.reward = reward;
            return this;
        }

        /**
         * A fresh entry on every call; the builder stays usable for the next one.
         */
        public TutorialEntry build() {
            return new TutorialEntry(this);
        }
    }
}
