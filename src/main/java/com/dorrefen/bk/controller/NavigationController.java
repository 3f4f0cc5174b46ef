package com.dorrefen.bk.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrefen.bk.R;

import java.util.Stack;

import app.util.AppLogger;

/**
 *          This class is the base class for any navigation controller such as the TitleController.
 */
public abstract class NavigationController
        extends GroupController {

    protected final Stack<Controller> controllers = new Stack<>();
    private FrameLayout contentView;

    private void pushController(final Class controllerClass, Bundle args) {
        // An empty stack makes the push a silent no-op; setRootController has to run first.
        if (!controllers.isEmpty()) {
            controllers.peek().onPause();
            controllers.peek().onStop();
            // The outgoing controller is only handed to switchContent when it is not the root, so
            // the root is never passed along with the transition.
            Controller controller = controllers.size() > 1 ? controllers.peek() : null;
            if (args == null) {
                args = new Bundle(1);
            }
            // Pushed controllers are always flagged as non-modal, overwriting any "isModal" value
            // the caller put in args. A null args gets a fresh one-entry Bundle.
            args.putBoolean("isModal", false);
            Controller newController = Controller.newInstance(controllerClass,
                    args, this.getActivity(), this);

            // The new controller is pushed before inflate and switchContent, so peek() already
            // returns it when its view is handed over.
            controllers.push(newController);
            newController.inflate(LayoutInflater.from(this.getActivity()), null);
            super.switchContent(contentView,
                    controllers.peek().getView(),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    controller);

            // The lifecycle order is pause and stop on the old top, then start and resume on the
            // new top once its view is in place.
            newController.onStart();
            newController.onResume();
        }
    }

    @Override
    public void popController() {
        // If it is more than a one level navigation, pop
        if (controllers.size() > 1) {
            controllers.peek().onPause();
            controllers.peek().onStop();
            Controller poppedController = controllers.pop();
            // Only a non-root controller is re-attached and re-inflated on return. The root keeps
            // the view it got in setRootController.
            if (controllers.size() > 1) {
                controllers.peek().onAttached();
                controllers.peek().inflate(LayoutInflater.from(this.getActivity()), null);
            }
            super.switchContent(contentView,
                    controllers.peek().getView(),
                    R.anim.slide_in_left,
                    R.anim.slide_out_right,
                    poppedController);
            // The popped controller is destroyed once its view is handed to switchContent.
            poppedController.onDestroy();
            controllers.peek().onStart();
            controllers.peek().onResume();

        } else { // only one controller left
            // passes the pop message to the parent
            this.getParentController().popController();
        }
    }

    /**
     * Pushes a new {@link Controller} onto the NavigationContoller's stack.
     *
     * @param controllerClass the class to instantiate a new controller
     * @param args            the args for the new controller creation
     */
    @Override
    public void openController(final Class controllerClass,
                               final Bundle args) {
        // While the activity blocks navigation, open requests are dropped, not queued.
        if (this.getActivity().isBlockingNavigation()) {
            return;
        }
        pushController(controllerClass, args);
    }

    @Override
    public boolean canGoBack() {
        // An empty stack reports false, so back is not consumed.
        return !controllers.isEmpty() && controllers.peek().canGoBack();
    }

    @Override
    protected Controller getShownController() {
        return getCurrentController();
    }

    public Controller getCurrentController() {
        if (!controllers.isEmpty())
            return controllers.peek();
        else return null;
    }

    /**
     * Uses isInstance, so subclasses of cls also match, unlike popToController, which compares
     * exact classes.
     */
    public boolean hasControllerOfType(Class cls) {
        for (Object o : controllers) {
            Controller controller = (Controller) o;
            if (cls.isInstance(controller)) return true;
        }
        return false;
    }

    /**
     * Pops (and destroys) controllers until there is the one object of that type.
     *
     * @param controllerClass the {@link Controller} class to pop to
     * @return true if poped or already visible
     */
    public boolean popToController(Class controllerClass) {
        // peek() throws EmptyStackException on an empty stack, so this must not be called before a
        // root is set.
        if (controllers.peek().getClass() == controllerClass) {
            return true;
        }

        boolean found = false;
        // Every controller popped is destroyed.
        // The root is never popped, so if no match is found the root ends up shown and
        // false is returned. For example, with a stack of [Root, A, B] and a target C, B and A are
        // removed, Root is shown, and the result is false.
        if (controllers.size() > 1) {
            // pause, stop and destroy this one.
            controllers.peek().onPause();
            controllers.peek().onStop();
            controllers.peek().onDestroy();

            // pop all with a different type until there is agian one of the type of the clz
            while (controllers.size() > 1 && !found) {
                controllers.pop();
                if (controllers.peek().getClass() == controllerClass) {
                    found = true;
                } else if (controllers.size() > 1) {
                    controllers.peek().onDestroy();
                }
            }

            controllers.peek().onStart();
            controllers.peek().onResume();
            // The view is swapped directly, with no animation, unlike push and pop.
            contentView.removeAllViews();
            contentView.addView(controllers.peek().getView());
            // Refreshes the title of the enclosing TitleController so it matches the new top.
            GroupController groupController = controllers.peek().getParentController();
            if (groupController != null &&
                    groupController instanceof TitleController) {
                ((TitleController) groupController).updateTitle();
            }
        }
        return found;
    }

    /**
     * This method is called by a controller who got the pressed back from an activity. The
     * {@link NavigationController} will have to pass it to the currently displayed controller.
     */
    @Override
    public void handleBack() {
        // An empty stack is not an error path for the caller; it is only logged with the class
        // names of the content view's children.
        if (!controllers.isEmpty()) {
            controllers.peek().handleBack();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            // logging additional view info
            final ViewGroup contentViewCopy = this.contentView;
            if (contentViewCopy != null) {
                final int childCount = contentViewCopy.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    try {
                        // Each child's toString is guarded on its own, so one failure does not
                        // stop the rest from being logged.
                        sb.append(contentView.getChildAt(i).toString()).append(',');
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            }
            final String errorMessage = getClass().getName() + " was pressed back but stack is empty! View information: " + sb.toString();
            AppLogger.logError(NavigationController.class.getName(), errorMessage, new RuntimeException(errorMessage));
        }
    }

    /**
     * This sets the root controller of this {@link NavigationController}. It may only be called
     * while no controllers have been added yet.
     */
    public void setRootController(Class controllerClassnameClass,
                                  Bundle args) {
        // The root can only be set once per instance; a second call throws.
        if (!this.controllers.empty()) {
            throw new IllegalStateException(
                    "this navigation controller already has controllers added to it.");
        }

        // contentView must already exist (set in initViews), or the calls at the end fail.
        Controller firstController = Controller.newInstance(controllerClassnameClass,
                args, this.getActivity(), this);
        firstController.inflate(LayoutInflater.from(this.getActivity()), null);
        this.controllers.push(firstController);

        this.contentView.removeAllViews();
        this.contentView.addView(firstController.getView());
    }

    /**
     * This shows the first controller
     */
    public void showRootController() {

        // firstElement throws NoSuchElementException on an empty stack.
        final Controller rootController = controllers.firstElement();

        // onRootShown runs even when the root is already on top.
        if (rootController instanceof StartScreenController) {
            ((StartScreenController) rootController).onRootShown();
        }

        if (controllers.lastElement().equals(rootController)) {
            // we are already at root controller so nothing to do
            return;
        }
        // The old top is captured before popping, because it is paused, stopped, used as the
        // outgoing view and destroyed afterwards. Intermediate controllers are destroyed as they
        // are removed.
        Controller oldLastController = controllers.peek();
        // pop all controllers down to the root
        while (controllers.size() > 1) {
            Controller popped = controllers.pop();
            if (popped != oldLastController) {
                popped.onDestroy();
            }
        }
        oldLastController.onPause();
        oldLastController.onStop();
        controllers.peek().onStart();
        controllers.peek().onResume();

        super.switchContent(contentView,
                rootController.getView(),
                R.anim.show_root_in,
                R.anim.show_root_out,
                oldLastController);
        oldLastController.onDestroy();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.controller_main, parent, false);

        return view;
    }

    @Override
    public void onDestroy() {
        // Every stacked controller is destroyed, top first, before the base class teardown.
        while (!controllers.isEmpty()) {
            Controller dummy = controllers.pop();
            dummy.onDestroy();
        }
        super.onDestroy();
    }

    // /////////////////////////////////////////////////////////////////////
    // Lifecycle methods
    // /////////////////////////////////////////////////////////////////////

    @Override
    public void onPause() {
        // Pause and stop reach the child before the base class; start and resume reach it after,
        // so the child is always nested inside its parent's active period.
        if (!controllers.isEmpty()) {
            controllers.peek().onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!controllers.isEmpty()) {
            controllers.peek().onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!controllers.isEmpty()) {
            controllers.peek().onStart();
        }
    }

    @Override
    public void onStop() {
        if (!controllers.isEmpty()) {
            controllers.peek().onStop();
        }
        super.onStop();
    }

    @Override
    public void initViews() {
        super.initViews();
        // contentView exists only from here on, so setRootController and navigation need initViews
        // to have run.
        contentView = (FrameLayout) findViewById(R.id.content);
    }
}
