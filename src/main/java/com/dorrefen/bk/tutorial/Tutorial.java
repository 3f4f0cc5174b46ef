/*
 * Tracks a player's progress through the steps read from the tutorial.json asset and stores the
 * current step index for each world in shared preferences. The constructor loads the list and
 * resumes at the stored index. handleEvent receives game events, and when one matches the current
 * step it advances past any steps whose preconditions fail, then saves the new index. The pause
 * flag is a single global preference, while the step index and the completed-screen flag are keyed
 * by world id.
 */
package com.dorrefen.bk.tutorial;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.World;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

public class Tutorial {
    private static final String TUTORIAL_STEP_KEY            = "tutorial-step";
    private static final String TUTORIAL_COMPLETED_SHOWN_KEY = "tutorial-completed-shown";
    private static final String TUTORIAL_PAUSE_KEY           = "tutorial-pause";

    private static final int NO_TUTORIAL_POINTS_THRESHOLD = 20;
    private final SharedPreferences prefs;
    private final String            worldStepKey;
    private final String            worldCompletedKey;
    private       List<Step>        steps;
    private       Step              current;
    private final Session           session;

    public Tutorial(BkContext context, World world, Session session) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.session = session;
        // Keys carry the world id, so world 7 gives "tutorial-step-7" and progress in one world
        // does not touch another.
        worldStepKey = String.format("%s-%d", TUTORIAL_STEP_KEY, world.id);
        worldCompletedKey = String.format("%s-%d", TUTORIAL_COMPLETED_SHOWN_KEY, world.id);

        try {
            InputStream    fis    = context.getResources().getAssets().open("tutorial.json");
            JsonReader     reader = new JsonReader(new InputStreamReader(fis));
            Type           t      = new TypeToken<List<Step>>() {}.getType();
            Gson           gson   = new GsonBuilder().create();
            List<Step>     stps   = gson.fromJson(reader, t);
            steps = stps;
        } catch (IOException e) {
            throw new RuntimeException("could not load tutorial definition file", e);
        }
        // Starts at step 0 when nothing is stored for this world. The stored value is an index
        // into the JSON list, so reordering the file shifts any saved progress.
        current = steps.get(prefs.getInt(worldStepKey, 0));
    }

    public void handleEvent(Step.Type eventType, String identifier) {
        if (current.type.equals(eventType)) {
            // A step without a baseIdentifier matches any event of its type.
            if ((current.baseIdentifier == null) || (current.baseIdentifier.equals(identifier))) {
                advance();
                prefs.edit().putInt(worldStepKey, steps.indexOf(current)).commit();
            }
        }
    }

    public boolean paused() {
        return prefs.getBoolean(TUTORIAL_PAUSE_KEY, false);
    }

    /**
     * Any score above 20 points, such as 21, counts as being past the tutorial, whatever the
     * current step.
     */
    public boolean playerHasTooMuchPoints() {
        return (session.player.points > NO_TUTORIAL_POINTS_THRESHOLD);
    }

    public boolean completed() {
        return this.playerHasTooMuchPoints() ||
                steps.indexOf(current) >= steps.size() ||
                current.type.equals(Step.Type.COMPLETED);
    }

    public boolean islastShown() {
        return prefs.getBoolean(worldCompletedKey, false);
    }

    public void setLastShown() {
        prefs.edit().putBoolean(worldCompletedKey, true).commit();
    }

    public Step current() {
        return current;
    }

    public void pause() {
        prefs.edit().putBoolean(TUTORIAL_PAUSE_KEY, true).commit();
    }

    public void resume() {
        prefs.edit().putBoolean(TUTORIAL_PAUSE_KEY, false).commit();
    }

    // Moves to the next step, skipping steps whose preconditions are not met
    private void advance() {
        // At the last step, current stays unchanged. The recursive call keeps going while
        // preconditions fail, so one call can pass several skipped steps.
        if (steps.size() > steps.indexOf(current) + 1) {
            current = steps.get(steps.indexOf(current) + 1);
            if (!current.preconditionsMet(this.session)) {
                this.advance();
            }
        }
    }
}
