/*
 * Routes screen requests to a controller. A navigator built from a controller always sends
 * requests there, while one built from the activity asks for the activity's current root
 * controller on every call. All the open, push, show and present variants delegate to open, which
 * calls openController on the target, and pop calls popController. Both do nothing when there is
 * no target. It also reaches the root's first controller and a full reload through the activity.
 */
package com.dorrefen.bk.controller;

import android.os.Bundle;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.controller.MainController;

/**
 * Opens screens on behalf of a controller (on the navigation it is in), or, for the activity, on
 * the main navigation.
 */
public class Navigator {

    private final Controller controller;
    private final BkActivity activity;

    public Navigator(Controller controller) {
        this.controller = controller;
        // The activity is read once here, so it is the one the controller had at construction.
        this.activity = controller.getActivity();
    }

    public Navigator(BkActivity activity) {
        this.controller = null;
        this.activity = activity;
    }

    private Controller target() {
        // Looked up on every call, so an activity-built navigator follows a root controller that
        // is replaced later.
        return controller != null ? controller : activity.getController();
    }

    public void open(Class controllerClass, Bundle args) {
        Controller target = target();
        if (target != null) {
            target.openController(controllerClass, args);
        }
    }

    public void openController(Class controllerClass) {
        open(controllerClass, null);
    }

    public void openController(Class controllerClass, Bundle args) {
        open(controllerClass, args);
    }

    public void showController(Class controllerClass, Bundle args) {
        open(controllerClass, args);
    }

    public void openControllerWithArguments(Class controllerClass, Bundle args) {
        open(controllerClass, args);
    }

    public void presentController(Class controllerClass, Bundle args) {
        open(controllerClass, args);
    }

    public void push(Class controllerClass, Bundle args) {
        open(controllerClass, args);
    }

    public void pushController(Class controllerClass) {
        open(controllerClass, null);
    }

    public void pushController(Class controllerClass, Bundle args) {
        open(controllerClass, args);
    }

    public void pushControllerWithArgs(Class controllerClass, Bundle args) {
        open(controllerClass, args);
    }

    public void openControllerWithArgs(Class controllerClass, Bundle args) {
        open(controllerClass, args);
    }

    public void pop() {
        Controller target = target();
        if (target != null) {
            target.popController();
        }
    }

    /** @return the start screen when it loads the worlds, else null. */
    public Object getWorldsLoader() {
        // This always reads the activity's root, even for a navigator built from a nested
        // controller.
        Controller root = activity.getController();
        if (root instanceof MainController) {
            // A MainController is treated as a NavigationController, and the first element of its
            // controllers is returned, or null when the list is empty.
            NavigationController main = (NavigationController) root;
            return main.controllers.isEmpty() ? null : main.controllers.firstElement();
        }
        // Any other root, including null, is returned as it is.
        return root;
    }

    /** Goes back to the start screen and starts over with the saved account. */
    public void reloadAll() {
        activity.reloadAfterLogin();
    }
}
