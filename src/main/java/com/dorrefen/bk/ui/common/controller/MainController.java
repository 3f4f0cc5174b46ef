/*
 * Hosts the activity's stack of controllers, with the start screen always at the bottom. Opening a
 * controller notifies it once it has become the new top. Closing everything tears down all screens
 * above the root and puts the root's view back into the content area. Going back from the root
 * ends the activity instead of emptying the stack.
 */
package com.dorrefen.bk.ui.common.controller;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.NavigationController;

/**
 * The activity's root: a navigation whose root is the start screen; the game is pushed on it.
 */
public class MainController extends NavigationController {

    @Override
    public void openController(Class controllerClass, Bundle args) {
        // Remembered so the attach callback fires only when the super call really put a different
        // controller on top; reopening the current one does not attach it twice.
        Controller before = getCurrentController();
        if (getActivity() != null) {
            getActivity().getSession();
        }
        super.openController(controllerClass, args);
        Controller after = getCurrentController();
        if (after != null && after != before) {
            after.onAttached();
        }
    }

    /** Closes every controller above the root (the start screen) and destroys them. */
    public void closeAll() {
        // With only the root left there is nothing to close, and the root must keep running.
        if (controllers.size() <= 1) {
            return;
        }
        // Only the visible top is paused and stopped. The controllers below it are destroyed
        // straight away in the loop, from the top down.
        Controller top = controllers.peek();
        top.onPause();
        top.onStop();
        while (controllers.size() > 1) {
            controllers.pop().onDestroy();
        }
        Controller root = controllers.peek();
        View rootView = root.getView();
        ViewGroup content = (ViewGroup) findViewById(com.dorrefen.bk.R.id.content);
        if (content != null && rootView != null) {
            // A view can have only one parent, so the root view is detached from wherever it still
            // hangs before it is added to the cleared content area.
            if (rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            content.removeAllViews();
            content.addView(rootView);
        }
        // The root gets the same attach, start and resume sequence it would get when it is shown
        // for the first time.
        root.onAttached();
        root.onStart();
        root.onResume();
    }

    /** @return the controller on top, the one the player sees. */
    public Controller getLastController() {
        return getCurrentController();
    }

    /** The root has nothing to go back to: the activity closes. */
    @Override
    public void popController() {
        // Example: with the stack [start, game], the game is popped; with only [start], the
        // activity finishes.
        if (controllers.size() > 1) {
            super.popController();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
