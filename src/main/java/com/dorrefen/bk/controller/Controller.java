/*
 * Base of every screen. newInstance builds a controller by reflection and gives it its activity,
 * parent and arguments. inflate builds the view and creates the observer receiver. The parent then
 * drives onAttached, onStart, onResume, onPause, onStop and onDestroy. Navigation, title-bar and
 * request calls travel up to the parent group, the enclosing title controller or the activity.
 * Data changes reach controllers as a local broadcast listing "ObType_..." keys, and each started
 * controller refreshes when a key it watches is listed.
 */
package com.dorrefen.bk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import network.NetworkRequest;

/**
 * A screen: owns a view built from a layout or code, lives in a parent {@link GroupController}
 * and goes through the lifecycle attached, started, resumed, paused, stopped and destroyed.
 */
public abstract class Controller {

    /** The local broadcast that tells controllers which kinds of data changed. */
    public static final String ACTION_OBSERVER = "controller-observer-update";
    /**
     * The extra holds a String array of keys such as "ObType_PLAYER".
     */
    public static final String EXTRA_OBSERVER_LIST = "ObserverList";

    /** Screen formats. */
    public enum Format {
        PHONE, TABLET
    }

    /** The kinds of data a controller can watch. */
    public enum OBSERVER_TYPE {
        NONE, PLAYER, HABITAT, MAP, MESSAGE, REPORTS, EVENT, FORUM, ALLIANCE, NOTEPAD, TRANSIT,
        EXTERNAL_PLAYER, TRANSLATIONS;

        public String key() {
            // For example PLAYER gives "ObType_PLAYER", the form the observer lists and broadcasts
            // use.
            return "ObType_" + name();
        }
    }

    private BkActivity activity;
    private GroupController parentController;
    private Bundle arguments = new Bundle();
    private View view;
    private boolean started;
    private boolean resumed;
    private boolean destroyed;
    /**
     * The keys this controller watches; the first of them is its update key.
     */
    private final List<String> observerTypes = new ArrayList<>();
    private BroadcastReceiver observerReceiver;

    public Controller() {
    }

    /**
     * Creates a controller of the given class with its arguments, activity and parent.
     */
    public static Controller newInstance(Class controllerClass, Bundle args, BkActivity activity,
            GroupController parent) {
        try {
            // Needs a no-argument constructor the reflection call can reach. Without one, or when
            // it throws, the failure is rethrown as IllegalArgumentException.
            Controller controller = (Controller) controllerClass.getDeclaredConstructor().newInstance();
            controller.activity = activity;
            controller.parentController = parent;
            controller.arguments = args != null ? args : new Bundle();
            // Activity, parent and arguments are set before onCreate, so onCreate can read them; a
            // null args becomes an empty bundle.
            controller.onCreate();
            return controller;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create controller " + controllerClass, e);
        }
    }

    public static Controller create(Class controllerClass, Bundle args, BkActivity activity,
            GroupController parent) {
        return newInstance(controllerClass, args, activity, parent);
    }

    // ------------------------------------------------------------------ view

    /** Called once after creation, before the view exists. */
    public void onCreate() {
    }

    /** Builds this controller's view. */
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return onCreateView(inflater, parent);
    }

    /** Builds the view; an empty frame unless the controller has its own. */
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        // The frame is not attached to parent here.
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Builds the view, looks up its parts and fills it.
     */
    public void inflate(LayoutInflater inflater, ViewGroup parent) {
        // The order is fixed: view, initViews, onViewCreated, then onContentCreated. Each step can
        // rely on the ones before it.
        this.view = createView(inflater, parent);
        initViews();
        onViewCreated();
        onContentCreated(inflater, parent);
    }

    /** The view exists and its parts are looked up. */
    public void onViewCreated() {
    }

    /** Looks up the views; the view exists from here on. */
    public void initViews() {
        // The receiver is created here, so a subclass that overrides initViews without calling
        // super never registers it and never refreshes on broadcasts.
        observerReceiver = createObserverReceiver();
    }

    /** Called after {@link #initViews()}: fills the content. */
    public void onContentCreated(LayoutInflater inflater, ViewGroup parent) {
    }

    /** Called when the controller is (again) the one shown in its parent. */
    public void onAttached() {
    }

    public View getView() {
        return view;
    }

    public View getRootView() {
        return view;
    }

    public View getContentView() {
        return view;
    }

    public View findViewById(int id) {
        return view == null ? null : view.findViewById(id);
    }

    // ------------------------------------------------------------------ lifecycle

    private boolean receiverRegistered;

    public void onStart() {
        started = true;
        // receiverRegistered keeps the receiver from being registered twice when onStart runs
        // again without an onStop in between.
        if (observerReceiver != null && !receiverRegistered) {
            receiverRegistered = true;
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(observerReceiver,
                    new IntentFilter(ACTION_OBSERVER));
        }
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        started = false;
        // The observer receiver is removed only here, not in onDestroy, so owners stop a
        // controller before destroying it, as BkActivity.setRoot does.
        if (observerReceiver != null && receiverRegistered) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(observerReceiver);
        }
    }

    public void onDestroy() {
        // Once destroyed, isActive stays false even if onStart is called again.
        destroyed = true;
        onDestroyView();
    }

    /** Called when the view goes away for good. */
    public void onDestroyView() {
    }

    public boolean isActive() {
        // True from onStart until onStop or onDestroy.
        return started && !destroyed;
    }

    public boolean isRunning() {
        return isActive();
    }

    public boolean isVisible() {
        // Also needs the view on screen: a resumed controller whose view or an ancestor is hidden
        // is not visible.
        return resumed && view != null && view.isShown();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    // ------------------------------------------------------------------ names

    public String getName() {
        return getControllerName();
    }

    public String getControllerName() {
        return getClass().getSimpleName();
    }

    public String getTitle() {
        // Null until a title is set.
        return title == null ? null : title.toString();
    }

    public String getSubtitle() {
        return null;
    }

    /** Called when the user enters this screen. */
    public void onEnter() {
    }

    // ------------------------------------------------------------------ title bar

    /** A button in the title bar: icon and click listener; side is LEFT or RIGHT. */
    public static class TitleButton {
        /**
         * side holds one of these three values; putButton with replace removes every button that
         * has the same side.
         */
        public static final int LEFT = 0, RIGHT = 1, SECONDARY_RIGHT = 2;
        public final int side;
        public final int icon;
        public final View.OnClickListener listener;

        TitleButton(int side, int icon, View.OnClickListener listener) {
            this.side = side;
            this.icon = icon;
            this.listener = listener;
        }
    }

    private CharSequence title;
    private final List<TitleButton> titleButtons = new ArrayList<>();

    public CharSequence getTitleText() {
        return title;
    }

    public List<TitleButton> getTitleButtons() {
        return titleButtons;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        updateTitleBar();
    }

    public void setTitle(String title) {
        setTitle((CharSequence) title);
    }

    public void setTitle(int resId) {
        setTitle((CharSequence) getString(resId));
    }

    public void setTitleRes(int resId) {
        setTitle(resId);
    }

    public void setTitleResource(int resId) {
        setTitle(resId);
    }

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    private void putButton(int side, int icon, View.OnClickListener listener, boolean replace) {
        if (replace) {
            // Walks backwards so that removing an entry does not shift the ones still to check.
            for (int i = titleButtons.size() - 1; i >= 0; i--) {
                if (titleButtons.get(i).side == side) {
                    titleButtons.remove(i);
                }
            }
        }
        // An icon of 0 adds nothing. With replace it only removes, so hideRightButton passes 0.
        if (icon != 0) {
            titleButtons.add(new TitleButton(side, icon, listener));
        }
        updateTitleBar();
    }

    public void setLeftButton(int icon, View.OnClickListener listener) {
        putButton(TitleButton.LEFT, icon, listener, true);
    }

    public void setRightButton(int icon, View.OnClickListener listener) {
        putButton(TitleButton.RIGHT, icon, listener, true);
    }

    public void setSecondaryRightButton(int icon, View.OnClickListener listener) {
        putButton(TitleButton.SECONDARY_RIGHT, icon, listener, true);
    }

    public void addRightButton(int icon, View.OnClickListener listener) {
        // Appends without removing, so several right buttons can stand side by side.
        putButton(TitleButton.RIGHT, icon, listener, false);
    }

    public void addTitleButton(int icon, View.OnClickListener listener) {
        addRightButton(icon, listener);
    }

    public void addToolbarButton(int icon, View.OnClickListener listener) {
        addRightButton(icon, listener);
    }

    public void addButton(int icon, View.OnClickListener listener) {
        addRightButton(icon, listener);
    }

    /** The title button showing the habitat's icon; it replaces the one shown before. */
    public void addHabitatButton(PublicHabitat habitat, View.OnClickListener listener) {
        // Replaces whatever secondary right button was shown.
        setSecondaryRightButton(habitat.getHabitatType().getIconResId(), listener);
    }

    public void setExtraRightButton(int icon, View.OnClickListener listener) {
        setSecondaryRightButton(icon, listener);
    }

    public void hideRightButton() {
        setRightButton(0, null);
    }

    public void updateTitle(String title) {
        setTitle(title);
    }

    public void invalidateTitleBar() {
        updateTitleBar();
    }

    public void hideButtons() {
        titleButtons.clear();
        updateTitleBar();
    }

    /** Redraws the title bar of the enclosing title controller. */
    protected void updateTitleBar() {
        Controller c = getParentController();
        // Climbs parents to the nearest TitleController. Without one, nothing is redrawn.
        while (c != null && !(c instanceof TitleController)) {
            c = c.getParentController();
        }
        if (c != null) {
            ((TitleController) c).updateTitle();
        }
    }

    // ------------------------------------------------------------------ access

    public BkActivity getActivity() {
        return activity;
    }

    public BkActivity getBkActivity() {
        return activity;
    }

    public BkActivity getHostActivity() {
        return activity;
    }

    public BkActivity getHost() {
        return activity;
    }

    public BkContext getContext() {
        return activity == null ? null : activity.getBkContext();
    }

    public BkContext getBkContext() {
        return getContext();
    }

    public BkSession getSession() {
        BkContext context = getContext();
        return context == null ? null : context.session;
    }

    public GroupController getParentController() {
        return parentController;
    }

    /** The navigation this controller is in. */
    public NavigationController getNavigationController() {
        Controller c = this;
        // Starts with this controller itself, so a NavigationController returns itself. Returns
        // null when no ancestor is a navigation.
        while (c != null && !(c instanceof NavigationController)) {
            c = c.getParentController();
        }
        return (NavigationController) c;
    }

    private Navigator navigator;

    /** Opens screens on the navigation this controller is in. */
    public Navigator getNavigator() {
        // Created on first use and kept for the controller's life.
        if (navigator == null) {
            navigator = new Navigator(this);
        }
        return navigator;
    }

    public Navigator getNavigation() {
        return getNavigator();
    }

    public Bundle getArguments() {
        return arguments;
    }

    public SharedPreferences getPreferences() {
        return getContext().getPreferences();
    }

    public SharedPreferences getUserPreferences() {
        return getContext().getPreferences();
    }

    public Format format() {
        // The tablet format follows the R.bool.is_tablet resource of the current configuration.
        return getContext().getResources().getBoolean(R.bool.is_tablet) ? Format.TABLET : Format.PHONE;
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public String getString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    public String getLocalizedString(int resId) {
        return getString(resId);
    }

    public String getResourceString(int resId) {
        return getString(resId);
    }

    public String getFormattedString(int resId, Object... args) {
        return getString(resId, args);
    }

    public void runOnUiThread(Runnable runnable) {
        // Dropped silently when the controller has no activity.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    public void runOnExtraThread(Runnable runnable) {
        // Each call starts a new thread named after the controller's class.
        new Thread(runnable, getName()).start();
    }

    public void hideKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ------------------------------------------------------------------ navigation

    /** Pushes a controller of the given class onto the navigation this controller is in. */
    public void openController(Class controllerClass, Bundle args) {
        toParent(parent -> parent.openController(controllerClass, args));
    }

    /** Passes a navigation call on to the controller this one is in, if any. */
    private void toParent(Consumer<GroupController> call) {
        // Without a parent the call is dropped, so a root controller's navigation calls do
        // nothing.
        if (parentController != null) {
            call.accept(parentController);
        }
    }

    public void showController(Class controllerClass, Bundle args) {
        openController(controllerClass, args);
    }

    public void popController() {
        toParent(parent -> parent.popController());
    }

    public void close() {
        popController();
    }

    public void closeController() {
        popController();
    }

    public void goBack() {
        popController();
    }

    public boolean canGoBack() {
        return true;
    }

    private boolean backButtonEnabled = true;

    /** Whether the title bar offers a back button while this screen is shown. */
    public boolean shouldShowBackButton() {
        // True unless setBackButtonEnabled(false) was called.
        return backButtonEnabled;
    }

    public void setBackButtonEnabled(boolean enabled) {
        backButtonEnabled = enabled;
        updateTitleBar();
    }

    /** The back key: passed to {@link #onBackPressed()}. */
    public void handleBack() {
        onBackPressed();
    }

    /** Closes this screen. */
    public void onBackPressed() {
        popController();
    }

    public void showHabitat(PublicHabitat habitat) {
        toParent(parent -> parent.showHabitat(habitat));
    }

    public void showPlayer(PublicPlayer player) {
        toParent(parent -> parent.showPlayer(player));
    }

    public void showAlliance(PublicAlliance alliance) {
        toParent(parent -> parent.showAlliance(alliance));
    }

    public void showCoordinates(Point center) {
        toParent(parent -> parent.showCoordinates(center));
    }

    public void showMapPosition(Point center) {
        showCoordinates(center);
    }

    /** Rebuilds the content. */
    public void refresh() {
    }

    /** The scroll position of the view's list (R.id.list), kept by the older screens. */
    protected Parcelable lastScrollStateListView;

    /** Restores the saved scroll position once the list is filled; false when none was saved. */
    protected boolean setScrollPos(final ListView list) {
        final Parcelable state = lastScrollStateListView;
        // False when there is no list or no saved position; then nothing is scheduled.
        if (list == null || state == null) {
            return false;
        }
        // Posted so the position is restored after the list has been laid out with its content.
        list.post(new Runnable() {
            @Override
            public void run() {
                list.onRestoreInstanceState(state);
            }
        });
        return true;
    }

    /** Saves the scroll position of the view's list. */
    protected void saveScrollPos() {
        // Only a ListView with id R.id.list is saved; any other view leaves the old position in
        // place.
        View list = findViewById(R.id.list);
        if (list instanceof ListView) {
            lastScrollStateListView = ((ListView) list).onSaveInstanceState();
        }
    }

    // ------------------------------------------------------------------ requests

    public void runRequest(NetworkRequest request) {
        activity.runRequest(request);
    }

    public void runRequest(NetworkRequest request, boolean showProgress) {
        activity.runRequest(request, showProgress);
    }

    public void executeRequest(NetworkRequest request) {
        activity.executeRequest(request);
    }

    /** Runs requests for this controller: now, or queued on the activity's network thread. */
    public class RequestRunner {
        public void run(NetworkRequest request, boolean showProgress) {
            // run and enqueue do the same: both go to the activity's single network thread, where
            // requests wait their turn.
            activity.executeRequest(request, showProgress);
        }

        public void enqueue(NetworkRequest request, boolean showProgress) {
            activity.executeRequest(request, showProgress);
        }
    }

    public RequestRunner getRequestRunner() {
        // A new runner on every call; runners keep no state apart from the enclosing controller.
        return new RequestRunner();
    }

    public RequestRunner getNetwork() {
        return getRequestRunner();
    }

    public void confirmPurchase(int cost, String title, String message, NetworkRequest request) {
        showGoldConfirmation(cost, title, message, request);
    }

    /** Asks before spending gold; runs the request when the player agrees. */
    public void confirmGoldSpending(int cost, String title, String message, final NetworkRequest request) {
        showGoldConfirmation(cost, title, message, request);
    }

    public void showGoldConfirmation(int cost, String title, String message, final NetworkRequest request) {
        showGoldConfirmation(cost, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes before the request starts; the request runs with a progress
                // dialog.
                dialog.dismiss();
                executeRequest(request);
            }
        });
    }

    public void showGoldConfirmation(int cost, String title, String message,
            DialogInterface.OnClickListener onConfirm) {
        BkSession session = getSession();
        // Only a known balance can block. For example gold 40 and cost 50 shows "not enough gold"
        // and never calls onConfirm, while gold 50 or no session at all goes on to the
        // confirmation.
        if (session != null && session.player != null && session.player.getGold() < cost) {
            new AlertDialogs.AlertDialogBuilder().setCancelable(true).setTitle(title)
                    .setMessage(getString(R.string.not_enough_gold)).setPositiveButton(R.string.ok)
                    .create(getActivity()).show();
            return;
        }
        // Cancel only closes the dialog; onConfirm runs only on OK.
        new AlertDialogs.AlertDialogBuilder().setCancelable(true).setTitle(title).setMessage(message)
                .setNegativeButton(R.string.cancel).setPositiveButton(R.string.ok, onConfirm)
                .create(getActivity()).show();
    }

    public void showGoldDialog(int cost, String title, String message, DialogInterface.OnClickListener onConfirm) {
        showGoldConfirmation(cost, title, message, onConfirm);
    }

    public void showSpeedupDialog(int cost, String title, String message, NetworkRequest request) {
        showGoldConfirmation(cost, title, message, request);
    }

    public void showMessage(String title, String message) {
        new AlertDialogs.AlertDialogBuilder().setCancelable(true).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok).create(getActivity()).show();
    }

    // ------------------------------------------------------------------ observers

    /** Marks this controller as watching the given kind of data ("ObType_..."). */
    public void setObserverType(String type) {
        // Replaces all watched keys with this one; a null type leaves the controller watching
        // nothing.
        observerTypes.clear();
        addObserverType(type);
    }

    public void addObserverType(OBSERVER_TYPE type) {
        addObserverType(type.key());
    }

    public void registerObserverType(String type) {
        addObserverType(type);
    }

    public void setObType(String type) {
        setObserverType(type);
    }

    public void addObserverType(String type) {
        // Null and duplicate keys are ignored, so a key appears at most once.
        if (type != null && !observerTypes.contains(type)) {
            observerTypes.add(type);
        }
    }

    /** The kind of data this controller shows: what others notify to make it refresh. */
    public String getUpdateKey() {
        // A controller watching nothing reports "ObType_NONE".
        return observerTypes.isEmpty() ? "ObType_NONE" : observerTypes.get(0);
    }

    public String getRefreshTarget() {
        return getUpdateKey();
    }

    /** By default a controller refreshes when data it watches changed. */
    protected BroadcastReceiver createObserverReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String[] list = intent.getStringArrayExtra(EXTRA_OBSERVER_LIST);
                // Ignores broadcasts without a list and controllers that watch nothing.
                if (list == null || observerTypes.isEmpty()) {
                    return;
                }
                // One refresh per broadcast, even when several of the listed keys match.
                for (String type : list) {
                    if (observerTypes.contains(type)) {
                        refresh();
                        return;
                    }
                }
            }
        };
    }

    /** Tells every started controller that the given kinds of data changed. */
    public static void notifyObservers(BkContext context, String... types) {
        // A null context or an empty key list sends nothing.
        if (context == null || types == null || types.length == 0) {
            return;
        }
        Intent intent = new Intent(ACTION_OBSERVER);
        intent.putExtra(EXTRA_OBSERVER_LIST, types);
        // A local broadcast reaches only this process, and only controllers that are started,
        // because stopped ones have unregistered their receiver.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void notifyObserver(BkContext context, String type) {
        notifyObservers(context, type);
    }

    public static void notifyObservers(BkContext context, List types) {
        broadcastUpdates(context, types);
    }

    /** Tells the tab showing the given kind of data that it changed. */
    public static void showTab(BkContext context, String type) {
        notifyObservers(context, type);
    }

    public static void postNotification(BkContext context, String type) {
        notifyObservers(context, type);
    }

    public static void notifyUpdate(BkContext context, String type) {
        notifyObservers(context, type);
    }

    public static void broadcastUpdate(BkContext context, String type) {
        notifyObservers(context, type);
    }

    public static void broadcastUpdates(BkContext context, List types) {
        if (types == null) {
            return;
        }
        // Each element is turned into a string with String.valueOf, so elements must already be
        // keys. An OBSERVER_TYPE value becomes its bare name, for example "PLAYER" rather than
        // "ObType_PLAYER", and a null becomes "null".
        String[] array = new String[types.size()];
        for (int i = 0; i < array.length; i++) {
            // An empty list gives an empty array, which notifyObservers ignores.
            array[i] = String.valueOf(types.get(i));
        }
        notifyObservers(context, array);
    }

    public static void updateLists(BkContext context, List types) {
        broadcastUpdates(context, types);
    }

    public static void refreshController(BkContext context, String type) {
        notifyObservers(context, type);
    }

    public static void refresh(BkContext context, String type) {
        notifyObservers(context, type);
    }

    public static void markSeen(BkContext context, String type) {
        notifyObservers(context, type);
    }

    public static void updateObType(BkContext context, String type) {
        notifyObservers(context, type);
    }

    public static void processEntries(BkContext context, List entries) {
        broadcastUpdates(context, entries);
    }

    static List<String> asList(String... types) {
        // A copy backed by a new ArrayList, so callers may add or remove keys.
        return new ArrayList<>(Arrays.asList(types));
    }
}
