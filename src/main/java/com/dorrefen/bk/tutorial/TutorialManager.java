/*
 * Owns the page tutorial of the current session through a TutorialController created on first use
 * and keyed by the current world's id. isCompleted with an activity both answers whether the
 * tutorial is over or quit and, while it runs, opens a TutorialDialog for a current step not yet
 * seen. onAction advances the controller and, if the step changed, runs that same check on the
 * visible activity's UI thread. reset drops the dialog and controller, so the next call builds
 * them again for whatever world is current then.
 */
package com.dorrefen.bk.tutorial;

import android.app.Activity;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.TutorialDialog;

import app.pelnefen.PlayerProfile;

/**
 * The session's page tutorial: game actions move it on ({@link #onAction}); while it is running,
 * {@link #isCompleted(BkActivity)} shows the page of a step not seen yet. Progress is kept per
 * world.
 */
public class TutorialManager {

    private final BkContext context;
    private TutorialController controller;
    private TutorialDialog dialog;

    public TutorialManager(BkContext context) {
        this.context = context;
    }

    /**
     * Created lazily and cached; the key is "tutorial-7" for world id 7, or "tutorial" when there
     * is no world manager, profile or id.
     */
    private TutorialController controller() {
        if (controller == null) {
            PlayerProfile world = context.worldManager != null ? context.worldManager.getCurrentProfile() : null;
            String key = "tutorial" + (world != null && world.id != null ? "-" + world.id : "");
            controller = new TutorialController(context, context.getPreferences(), key);
        }
        return controller;
    }

    /** Whether this world has a tutorial to play. */
    public boolean isAvailable() {
        return controller().hasSteps();
    }

    public boolean isCompleted() {
        return controller().isCompleted();
    }

    /**
     * Whether the tutorial is through or quit; while it runs, the page of a step not seen yet is
     * shown in the activity.
     */
    public boolean isCompleted(BkActivity activity) {
        TutorialController c = controller();
        // isQuit defaults to true, so a tutorial never started returns true here and shows
        // nothing.
        if (c.isCompleted() || c.isQuit()) {
            return true;
        }
        LegacyTutorialStep step = c.getCurrentStep();
        // Opens a dialog only for a step not marked seen and only if no dialog of this manager is
        // showing, so repeated calls do not stack dialogs.
        if (activity != null && step != null && !step.isSeen() && (dialog == null || !dialog.isShowing())) {
            dialog = new TutorialDialog(activity, c);
            dialog.show();
        }
        return false;
    }

    /** A game action was done (a building ordered, a unit recruited, ...): the next step's page shows. */
    public void onAction(LegacyTutorialStep.Type type, String identifier) {
        // The step before advancing is kept so the reference comparison below can tell whether the
        // action moved the tutorial.
        LegacyTutorialStep step = controller().getCurrentStep();
        controller().advance(type, identifier);
        final Activity activity = context.getVisibleActivity();
        // Android dialogs must be shown on the UI thread, so the check runs there and only when
        // the current step changed.
        if (step != controller().getCurrentStep() && activity instanceof BkActivity) {
            activity.runOnUiThread(() -> isCompleted((BkActivity) activity));
        }
    }

    /** Plays the tutorial again from the first step, whose page shows at once. */
    public void start() {
        // restart resets the index and clears the quit flag, which lets the isCompleted call below
        // show the first page.
        controller().restart();
        final Activity activity = context.getVisibleActivity();
        if (activity instanceof BkActivity) {
            isCompleted((BkActivity) activity);
        }
    }

    public void resume() {
        controller().resume();
    }

    /** Forgets the state of this session (on logout or world change). */
    public void reset() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        // The next call builds a new controller, reading the key and the assets again.
        controller = null;
    }
}
