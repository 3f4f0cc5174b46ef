/*
 * Loads the step list once from the assets and keeps the current index in memory, mirroring it to
 * SharedPreferences under a caller-given key. The quit flag lives only in the preferences and is
 * read on each call. Step lookups clamp the index, so an empty or short list never throws. advance
 * moves one step at a time and only on a matching action; restart and resume clear the quit flag
 * that makes the tutorial run.
 */
package com.dorrefen.bk.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.util.AppLogger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks the page tutorial: the steps from assets "tutorial.json", the index of the current step
 * (kept in the preferences under the given key) and the quit flag.
 */
public class TutorialController {

    private static final String TAG = "TutorialController";

    private final SharedPreferences prefs;
    private final String stepKey;
    private final String quitKey;
    private final List<LegacyTutorialStep> steps;
    private int index;

    public TutorialController(Context context, SharedPreferences prefs, String key) {
        this.prefs = prefs;
        // For key "tutorial-7" the preference keys are "tutorial-7-step" and "tutorial-7-quit".
        this.stepKey = key + "-step";
        this.quitKey = key + "-quit";
        this.steps = loadSteps(context);
        // A stored index larger than the list is cut down to its size: a saved 9 with 4 steps
        // becomes 4, which isCompleted treats as finished.
        this.index = Math.min(prefs.getInt(stepKey, 0), steps.size());
    }

    private static List<LegacyTutorialStep> loadSteps(Context context) {
        try {
            InputStream in = context.getAssets().open("tutorial.json");
            try {
                List<LegacyTutorialStep> list = new Gson().fromJson(new InputStreamReader(in, "UTF-8"),
                        new TypeToken<List<LegacyTutorialStep>>() { }.getType());
                // Gson yields null for an empty document, which is turned into an empty list.
                return list != null ? list : new ArrayList<LegacyTutorialStep>();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            AppLogger.logDebug(TAG, "no tutorial definition: " + e.getMessage());
            return new ArrayList<LegacyTutorialStep>();
        }
    }

    public boolean hasSteps() {
        return !steps.isEmpty();
    }

    /** The current step; the last one once the tutorial is through. Null without steps. */
    public LegacyTutorialStep getCurrentStep() {
        if (steps.isEmpty()) {
            return null;
        }
        // An index of size (after the clamp in the constructor) still returns the last step.
        return steps.get(Math.min(index, steps.size() - 1));
    }

    public boolean isLastStep() {
        // With no steps, size - 1 is -1, so this is true.
        return index >= steps.size() - 1;
    }

    public boolean isCompleted() {
        LegacyTutorialStep step = getCurrentStep();
        // Finished when there is no step, the index ran past the list, or the current step is a
        // COMPLETED marker.
        return step == null || index >= steps.size() || step.getType() == LegacyTutorialStep.Type.COMPLETED;
    }

    /** Quit, or never started: the tutorial runs once it is started (a new account, or resumed). */
    public boolean isQuit() {
        // Defaults to true, so a tutorial that was never started or resumed counts as quit.
        return prefs.getBoolean(quitKey, true);
    }

    /** Moves on when the action ends the current step; a NONE_TYPE action is "continue". */
    public void advance(LegacyTutorialStep.Type type, String identifier) {
        LegacyTutorialStep step = getCurrentStep();
        if (step == null || isCompleted() || !step.matches(type, identifier)) {
            return;
        }
        // The index stops at the last step and is never pushed past it here, so ending depends on
        // a COMPLETED step at the end.
        if (index < steps.size() - 1) {
            index++;
            prefs.edit().putInt(stepKey, index).apply();
        }
    }

    /** Stops showing the tutorial until it is started again. */
    public void quit() {
        prefs.edit().putBoolean(quitKey, true).apply();
    }

    /** Starts again at the first step. */
    public void restart() {
        index = 0;
        for (LegacyTutorialStep step : steps) {
            step.setSeen(false);
        }
        // Writing the quit flag as false lets the tutorial run again at once.
        prefs.edit().putInt(stepKey, 0).putBoolean(quitKey, false).apply();
    }

    /** Clears the quit flag. */
    public void resume() {
        prefs.edit().putBoolean(quitKey, false).apply();
    }
}
