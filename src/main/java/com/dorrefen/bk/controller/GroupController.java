/*
 * Base for controllers that host child controllers in one container view. Subclasses implement
 * openController and report their visible child through getShownController, so refresh reaches
 * only that child. popController climbs to the root group and finishes the activity there.
 * switchContent swaps the container's content: the outgoing view animates out before it is
 * removed, and the incoming view's animation starts once it is attached.
 */
package com.dorrefen.bk.controller;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;


/**
 * A controller that shows other controllers inside its view.
 */
public abstract class GroupController extends Controller {

    /** Opens a controller of the given class inside this group. */
    @Override
    public abstract void openController(Class controllerClass, Bundle args);

    /** Closes the shown child; the root's group passes it to its own parent. */
    @Override
    public void popController() {
        // Only the topmost group acts, so a pop from any depth is handled in one place.
        GroupController parent = getParentController();
        if (parent != null) {
            parent.popController();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Replaces the content of the container with the new view, animated. The outgoing
     * controller's view slides out with outAnim.
     */
    protected void switchContent(final ViewGroup container, View newView, int inAnim, int outAnim,
            Controller outgoing) {
        if (container == null || newView == null) {
            return;
        }
        // Without an outgoing controller, the container's last child, the one drawn on top, is
        // taken as the view to animate out.
        final View oldView = outgoing != null ? outgoing.getView()
                : container.getChildCount() > 0 ? container.getChildAt(container.getChildCount() - 1) : null;
        ViewParent parent = newView.getParent();
        // A view can have only one parent, so it is detached from any other group first; addView
        // would throw otherwise.
        if (parent instanceof ViewGroup && parent != container) {
            ((ViewGroup) parent).removeView(newView);
        }
        // The out animation runs only if there is a distinct old view, it is still in this
        // container and an animation id is given. In every other case all children are dropped at
        // once.
        if (oldView != null && oldView != newView && oldView.getParent() == container && outAnim != 0) {
            Animation out = AnimationUtils.loadAnimation(getContext(), outAnim);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posting defers the removal until the animation callback has returned, so the
                    // view tree is not changed while it is still dispatching.
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            container.removeView(oldView);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            oldView.startAnimation(out);
            // Every child except the animating one goes at once. Walking from the end keeps the
            // remaining indices valid while removing.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                View child = container.getChildAt(i);
                if (child != oldView) {
                    container.removeViewAt(i);
                }
            }
        } else {
            container.removeAllViews();
        }
        // The new view may already be in the container, for example when it equals the old view,
        // and adding it twice would throw.
        if (newView.getParent() != container) {
            container.addView(newView);
        }
        if (inAnim != 0) {
            newView.startAnimation(AnimationUtils.loadAnimation(getContext(), inAnim));
        }
    }

    /** Refreshes the screen the group shows. */
    @Override
    public void refresh() {
        Controller shown = getShownController();
        if (shown != null && shown != this) {
            shown.refresh();
        }
    }

    /** The child controller shown now, if any. */
    protected Controller getShownController() {
        // The default reports no child, so refresh does nothing unless a subclass overrides this.
        return null;
    }
}
