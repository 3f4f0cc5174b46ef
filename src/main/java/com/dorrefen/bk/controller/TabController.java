/*
 * Hosts the main tab bar, where each tab button lazily gets its own TitleController navigation
 * stack whose root controller class comes from the id-to-class table. Only the selected tab's
 * stack is attached to the content area and driven through start, resume, pause and stop. Button
 * clicks, showTab, selectTabById and the map-centred show methods all go through selectTab, which
 * pauses the old stack, creates the new one on first use, swaps views, plays the tab's atmosphere
 * sound and tracks the switch. Badge counts on the buttons are refreshed from the session when
 * views are initialised and when observer or notification broadcasts arrive. Attaching sets up the
 * event presenter, sponsor adapter, receiver and pending purchases, and destroying tears down
 * every tab stack, unregisters the receiver and releases context resources.
 */
package com.dorrefen.bk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.billing.AdsVideoInfoFactory;
import app.billing.AppStoreAdapter;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.ext.sound.ISoundManager;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.event.TrackableEventPresenter;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnderAttackSet;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.pay.BillingManager;
import com.dorrefen.bk.pay.PurchasePayload;
import com.dorrefen.bk.pay.PurchaseStorage;
import com.dorrefen.bk.ui.alliance.AllianceController;
import com.dorrefen.bk.ui.alliance.forum.ForumController;
import com.dorrefen.bk.ui.alliance.profile.AllianceProfileController;
import com.dorrefen.bk.ui.alliance.welvera.WelveRaController;
import com.dorrefen.bk.ui.castle.HabitatAndCanvasController;
import com.dorrefen.bk.ui.castle.unit.HabitatUnitsOverviewController;
import com.dorrefen.bk.ui.map.MapController;
import com.dorrefen.bk.ui.messages.discussion.DiscussionController;
import com.dorrefen.bk.ui.profile.ProfileController;
import com.dorrefen.bk.ui.profile.billing.BillingController;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;
import com.dorrefen.bk.ui.report.ReportController;
import com.dorrefen.bk.ui.report.ReportDetailController;
import com.dorrefen.bk.view.NavbuttonView;
import com.dorrefen.common.IDeviceProfile;
import com.dorrefen.store.sponsorpay.SponsorPayAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.util.AppLogger;
import app.ui.state.StatefulItem;
import app.support.HelpshiftBridge;

@SuppressWarnings({ "UnusedParameters" })
public class TabController
        extends GroupController
        implements View.OnClickListener {

    public static final String TAG = TabController.class.toString();
    // Maps each tab button's view id to the class used as the root of that tab's navigation stack;
    // createTabController looks up a button's id here, so a button id needs an entry before its
    // tab can be created.
    private static final SparseArray tabControllerClasses = new SparseArray(8);

    static {
        tabControllerClasses.put(R.id.bar_map_button, MapController.class);
        tabControllerClasses.put(R.id.bar_habitat_button, HabitatAndCanvasController.class);
        tabControllerClasses.put(R.id.bar_messages_button, DiscussionController.class);
        tabControllerClasses.put(R.id.bar_alliance_button, AllianceController.class);
        tabControllerClasses.put(R.id.bar_reports_button, ReportController.class);
        tabControllerClasses.put(R.id.bar_forum_button, ForumController.class);
        tabControllerClasses.put(R.id.bar_player_button, ProfileController.class);
        tabControllerClasses.put(R.id.bar_troops_button, HabitatUnitsOverviewController.class);
    }

    private LinearLayout tabBar;
    private ViewGroup tabContent;
    private NavbuttonView habitatButton;
    private NavbuttonView mapButton;
    private NavbuttonView messagesButton;
    private NavbuttonView reportsButton;
    private NavbuttonView allianceButton;
    private NavbuttonView forumButton;
    private NavbuttonView playerButton;
    // Keyed by tab button, it holds a TitleController only for tabs opened at least once, so a
    // lookup for an unvisited tab returns null.
    private final Map tabControllers = new HashMap();
    // Filled in initViews from the tab bar's children; lets showTab, selectTabById and
    // getSelectedTabId translate between view ids and buttons.
    private final SparseArray tabButtonsById = new SparseArray();
    // The button whose stack is currently attached; it starts as the habitat button in initViews
    // and is changed only by selectTab.
    private NavbuttonView selectedButton;
    // Registered in onAttached and unregistered in onDestroy; any broadcast on the
    // notification-count filter only refreshes the profile badge.
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateProfileBadge();
        }
    };

    // Builds a tab's stack: a TitleController parented to this controller is inflated into
    // tabContent, given the root class from tabControllerClasses with empty arguments, and stored
    // under the button. It is neither started nor attached here; selectTab and onContentCreated
    // add its view and drive its lifecycle.
    private void createTabController(NavbuttonView tabButton) {
        TitleController controller = (TitleController) Controller.newInstance(TitleController.class,
                new Bundle(0), getActivity(), this);
        controller.inflate(LayoutInflater.from(getContext()), tabContent);
        controller.setRootController((Class) tabControllerClasses.get(tabButton.getId()),
                Bundle.EMPTY);
        tabControllers.put(tabButton, controller);
    }

    /**
     * @param controller controller to get {@link MapController} from
     * @return the {@link MapController}. Null if not available
     */
    private MapController getMapController(NavigationController controller) {
        // The map stack's root is the MapController set by createTabController from the map
        // button's entry, so the first stack element is cast; an empty stack yields null.
        if (controller.controllers.isEmpty()) return null;
        return (MapController) controller.controllers.firstElement();
    }

    private NavigationController getMapNavigation() {
        // Null until the map tab has been opened once, since tab stacks are created lazily.
        return (NavigationController) tabControllers.get(mapButton);
    }

    // Selects the first of the player's habitats whose display name equals the habitatName
    // argument; with no key, no session or no match the current selection is left as it is.
    private void openHabitatFromBundle(Bundle args) {
        if (args != null && args.containsKey("habitatName")) {
            String navigateTo = args.getString("habitatName");
            if (getSession() != null) {
                int id;
                for (Habitat h : getSession().player.getHabitats()) {
                    if (h.getName(getContext()).equals(navigateTo)) {
                        id = h.getId();
                        getContext().session.selectHabitat(id);
                        break;
                    }
                }
            }
        }
    }

    /**
     * If there are pending purchases from a previous session, start the BillingManager now.
     */
    private void handlePendingPurchases() {
        BkContext context = getContext();
        // A null payload means no purchase was left pending, and nothing is started.
        PurchasePayload pendingPayload = PurchaseStorage.loadPending(context);
        if (pendingPayload != null) {
            // restart process
            AppStoreAdapter[] adapters = { context.getAppStoreAdapter() };
            // The billing manager is rebuilt from the stored payload with the context's single
            // store adapter, registered on the context, and the activity is refreshed.
            BillingManager billingManager = new BillingManager(getActivity(), pendingPayload, adapters);
            context.setBillingManager(billingManager);
            refreshActivity();
        }
    }

    // Called from onStart and after each observer broadcast that carries an observer list.
    private void notifyManagers() {
        // The main-thread branch refreshes events once the session is ready (the tutorial is through
        // or not running). The posted branch only evaluates readiness and discards it.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (isSessionReady()) {
                refreshEvents();
            }
        } else {
            AppLogger.logInfo(TAG, "Attempting to call notifyManagers on a non UI Thread");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isSessionReady();
                }
            });
        }
    }

    /**
     * Plays the sound corresponding to the given NavbuttonView
     * 
     * @param button the selected tab button
     */
    private void playTabSound(NavbuttonView button) {
        // Habitat and map tabs start their own atmosphere loop; every other tab stops the
        // atmosphere channel so the previous tab's loop does not keep playing.
        BkContext context = getContext();

        ISoundManager soundManager = context.getSoundManager();

        if (button.equals(habitatButton)) {
            soundManager.playAtmosphere(context, ISoundManager.AtmosphereSoundType.HABITAT);
        } else if (button.equals(mapButton)) {
            soundManager.playAtmosphere(context, ISoundManager.AtmosphereSoundType.MAP);
        } else {
            // tabs without their own atmosphere sound fall back to the default
            soundManager.stop(ISoundManager.SoundManagerType.ATMOSPHERE);
        }
    }

    // Pops the map stack back to its root so the map itself is visible, then returns that root
    // MapController. Callers select the map button first, so by then the stack exists.
    private MapController showMapTab() {
        NavigationController mapNavigation = getMapNavigation();
        if (mapNavigation == null) return null;
        mapNavigation.showRootController();
        return getMapController(mapNavigation);
    }

    /**
     * Switches to the given tab and creates the corresponding controller if it has not been created
     * yet. The old controller is getting paused and stopped, the new one started and resumed.
     *
     * @param selectedTab the tab to select
     */
    private void selectTab(NavbuttonView selectedTab) {
        // The stack of selectedButton is expected to exist, and onContentCreated creates it for
        // the initial tab. The old stack is paused and stopped even when the same tab is selected
        // again, and is then restarted below.
        TitleController oldController = (TitleController) tabControllers.get(selectedButton);
        oldController.onPause();
        oldController.onStop();

        // First visit to this tab: its stack is created here.
        if (tabControllers.get(selectedTab) == null) {
            createTabController(selectedTab);
        }
        selectedButton.setSelected(false);
        selectedTab.setSelected(true);
        playTabSound(selectedTab);

        // Only one tab view is attached at a time, so the previous stack's view is removed before
        // the new one is added and started.
        tabContent.removeAllViews();
        tabContent.addView(((TitleController) tabControllers.get(selectedTab)).getView());
        ((TitleController) tabControllers.get(selectedTab)).onStart();
        ((TitleController) tabControllers.get(selectedTab)).onResume();

        // Track tab open events
        String trackingEvent = null;
        // Only the habitat, map and messages tabs send a tracking event; switching to any other
        // tab tracks nothing.
        if (R.id.bar_habitat_button == selectedTab.getId()) {
            trackingEvent = "Castle";
        } else if (R.id.bar_map_button == selectedTab.getId()) {
            trackingEvent = "Map";
        } else if (R.id.bar_messages_button == selectedTab.getId()) {
            trackingEvent = "Message";
        }

        if (trackingEvent != null) {
            getContext().getTracker().trackEvent(trackingEvent);
        }

        // Updated last, so the earlier lookup of the old controller and the deselection above
        // still refer to the previous button.
        selectedButton = selectedTab;
    }

    private void refreshActivity() {
        getActivity().refresh();
    }

    // Refreshes habitat, forum, message and profile badges in turn; called once from initViews.
    private void updateAllBadges() {
        updateHabitatBadge();
        updateForumBadge();
        updateMessageBadge();
        updateProfileBadge();
    }

    private void refreshEvents() {
        // Skipped when there is no session or its event presenter has not yet been created in
        // onAttached or onStart.
        BkSession session = getContext().session;
        if (session != null && session.eventManager != null) {
            session.eventManager.checkAndShowNextEvent();
        }
    }

    // Update the number of unread forum posts on the corresponding button
    // -------------------
    private void updateForumBadge() {
        AppLogger.logFine(TAG, "update forum notifactors");
        final BkSession session = getSession();
        if (session != null) {
            BkContext context = getContext();
            // on mobile the forum badge is shown on the alliance button
            NavbuttonView target = IDeviceProfile.ScreenSpec.MOBILE.equals(context.deviceProfile.getScreenSpec()) ? allianceButton
                    : forumButton;

            // The badge text is the acknowledged post count, visible only if the player has an
            // alliance and the count is above zero: with an alliance and 3 posts it shows "3",
            // while with 0 posts or no alliance it is hidden.
            int acknowledgedPosts = session.getAcknowledgedCount();
            boolean alianceBelongingState = session.player.hasAlliance() ? acknowledgedPosts > 0 : false;
            target.setBadge(String.valueOf(acknowledgedPosts), alianceBelongingState ? View.VISIBLE
                    : View.INVISIBLE);
        } else {
            AppLogger.logException(TAG, new NullPointerException("session is null"));
        }
    }

    // Update the habitat button of the tab controller with the current number of habitats under attack
    // -------------------
    private void updateHabitatBadge() {
        AppLogger.logFine(TAG, "Updating habitat notifactors");
        BkSession session = getSession();
        if (session != null) {
            // The habitat button shows how many of the player's habitats are in the session's
            // current set of attack targets.
            HabitatUnderAttackSet set = session.collectAttackTargets();
            int habitatAttacksCount = session.player.getHabitats().countUnderAttack(set);
            this.habitatButton.setNotificator(habitatAttacksCount);
        } else {
            AppLogger.logException(TAG, new NullPointerException("session is null"));
        }
    }

    private void updateMessageBadge() {
        AppLogger.logFine(TAG, "Updating msg/report notifactors");
        BkSession session = getSession();
        if (session != null) {
            int reportCount = session.getUnreadReports();
            int messagesCount = session.getUnreadMessages();
            BkContext context = getContext();
            IDeviceProfile.ScreenSpec profile = context.deviceProfile.getScreenSpec();
            // Mobile puts both counts on the single messages button; tablet has a separate reports
            // button, so each count goes to its own button. Any other profile only logs a warning
            // and leaves the badges unchanged.
            switch (profile) {
            // update the reports button
            case MOBILE:
                this.messagesButton.setNotificators(messagesCount, reportCount);
                break;

            case TABLET:
                this.messagesButton.setNotificator(messagesCount);
                this.reportsButton.setNotificator(reportCount);
                break;
            default:
                String msg = "Unexpected Device Profile " + profile;
                AppLogger.logWarning("TabController", msg, new IllegalStateException(msg));
            }
        } else {
            AppLogger.logException(TAG, new NullPointerException("session is null"));
        }
    }

    private void updateProfileBadge() {
        AppLogger.logFine(TAG, "Updating profile tab notifactors");
        BkSession session = getSession();
        if (session != null) {
            // The player button carries two counts: the session's event count and the value
            // HelpshiftBridge returns after being enabled.
            HelpshiftBridge.enable();
            int playerEventCount = session.getEventCount();
            int clientUnreadSupportMessagesNumber = HelpshiftBridge.getPlayerLevel();
            this.playerButton.setNotificators(playerEventCount, clientUnreadSupportMessagesNumber);
        } else {
            AppLogger.logException(TAG, new NullPointerException("session is null"));
        }
    }

    // Check if session is not null and the tutorial is completed
    // -------------------
    private boolean isSessionReady() {
        BkSession session = getSession();
        // A null session counts as not ready; otherwise readiness is the tutorial's completion
        // state for this activity.
        return session == null ? false : session.tutorial.isCompleted(getActivity());
    }

    /**
     * Switches to the map and shows the player.
     */
    @Override
    public void showPlayer(PublicPlayer player) {
        // selectTab creates the map stack on first use, so showMapTab can find it; a null
        // MapController ends the call without selecting the player.
        selectTab(this.mapButton);
        MapController mapController = showMapTab();
        if (mapController == null) return;
        mapController.onPlayerSelected(player);
    }

    /**
     * Switches to the map and shows the alliance.
     */
    @Override
    public void showAlliance(PublicAlliance alliance) {
        selectTab(this.mapButton);
        MapController mapController = showMapTab();
        if (mapController == null) return;
        mapController.onAllianceSelected(alliance);
    }

    /**
     * Switches to the map and shows the habitat.
     */
    @Override
    public void showHabitat(PublicHabitat habitat) {
        selectTab(this.mapButton);
        MapController mapController = showMapTab();
        if (mapController == null) return;
        mapController.focusHabitat(habitat);
    }

    // /
    // abstract Controller
    // /

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getName() {
        return "TabController";
    }

    @Override
    public void onEnter() {
        // Does nothing.
    }

    // Opens a dialog to confirm exit
    // -------------------
    @Override
    public void popController() {
        // A NavigationController with only one controller left forwards a pop to its parent, and
        // tab stacks are parented to this controller, so that pop ends up here. Instead of
        // popping, the user is asked to confirm, and choosing yes exits the activity.
        new AlertDialogs.AlertDialogBuilder() //
                .setCancelable(true) //
                .setTitle(R.string.verify) //
                .setMessage(getString(R.string.cancel_app_msg)) //
                .setNegativeButton(R.string.no) //
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                        getActivity().exit(null);
                    }
                }) //
                .create(getActivity()) //
                .show();
    }

    @Override
    public void onContentCreated(LayoutInflater inflater, ViewGroup parent) {
        super.onContentCreated(inflater, parent);

        // Relies on initViews having set selectedButton to the habitat button; only that first
        // tab's stack is created now, the others on first selection. Its view is attached without
        // starting it here, and this controller's onStart and onResume forward those calls to it.
        createTabController(selectedButton);
        tabContent.removeAllViews();
        tabContent.addView(((TitleController) tabControllers.get(this.selectedButton)).getView());
        // play the sound of the initially selected tab
        playTabSound(this.selectedButton);
        this.selectedButton.setSelected(true);
    }

    @Override
    public void openController(Class controllerClass, Bundle args) {
        // Tabs are switched with showTab or selectTabById instead; any direct call fails with an
        // error.
        throw new IllegalAccessError("This controller does not support opening controllers");
    }

    @Override
    public boolean canGoBack() {
        // Before any tab stack exists, the decision falls back to the base class.
        if (tabControllers.get(selectedButton) != null) {
            return ((TitleController) tabControllers.get(selectedButton)).canGoBack();
        } else return super.canGoBack();
    }

    @Override
    public void handleBack() {
        ((TitleController) tabControllers.get(this.selectedButton)).handleBack();
    }

    @Override
    public void onAttached() {
        super.onAttached();
        BkContext context = getContext();
        BkSession session = context.session;
        if (session != null) {
            if (session.eventManager == null) {
                // The event presenter is created once per session and kept if already set; onStart
                // repeats the same check.
                session.eventManager = new TrackableEventPresenter(this);
            }
            if (session.isLoggedIn()) {
                // The sponsor adapter is registered under store key 1 only for a logged-in session
                // whose settings do not disable it.
                if (!session.settings.sponsorPayDisabled) {
                    // sponsorpay
                    StatefulItem.State state = AdsVideoInfoFactory.create(1, context);
                    context.storeAdapters.put(1, new SponsorPayAdapter(getActivity(), state));
                }
            }
        }

        // register broadcast receiver
        LocalBroadcastManager
                .getInstance(getContext())
                .registerReceiver(notificationReceiver,
                        new IntentFilter("notification-count-intent-filter-name"));

        // check purchases
        handlePendingPurchases();

        // Pending commands run after the purchase check and only when an activity is present.
        if (getActivity() != null) {
            context.processPendingCommands(getActivity());
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.controller_tab, parent, false);

        return view;
    }

    @Override
    public void onDestroy() {
        // Iterates over a copy of the keys because entries are removed from tabControllers inside
        // the loop, which would break an iterator over the live key set.
        Set tabSet = new HashSet(tabControllers.keySet());
        for (Iterator iterator = tabSet.iterator(); iterator.hasNext();) {
            NavbuttonView tab = (NavbuttonView) iterator.next();
            ((Controller) tabControllers.get(tab)).onDestroy();
            tabControllers.remove(tab);
        }

        BkContext context = getContext();

        /*
         * unregister broadcast receiver
         */
        LocalBroadcastManager
                .getInstance(context)
                .unregisterReceiver(notificationReceiver);

        // Context resources, the sound manager and store 1 are released after all tab stacks are
        // destroyed and before the base class tears itself down.
        context.releaseResources();

        context.getSoundManager().release();
        context.stores.remove(Integer.valueOf(1));
        super.onDestroy();
    }

    public NavbuttonView getSelectedButton() {
        return this.selectedButton;
    }

    @Override
    public void onPause() {
        // Pause runs child-first: sound stops, the selected stack pauses, the refresh timer
        // pauses, then the base class. onResume and onStart run the base class first and the
        // selected stack last.
        BkContext context = getContext();
        // stop the looping music
        context.getSoundManager().stop(ISoundManager.SoundManagerType.ALL);
        TitleController controllerWrapper = (TitleController) tabControllers.get(selectedButton);
        if (controllerWrapper != null) {
            controllerWrapper.onPause();
        }
        context.refreshTimer.pause();
        super.onPause();
    }

    @Override
    protected Controller getShownController() {
        return getSelectedNavigation();
    }

    public NavigationController getSelectedNavigation() {
        return (NavigationController) tabControllers.get(this.selectedButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        BkContext context = getContext();
        context.refreshTimer.resume();
        ISoundManager soundManager = context.getSoundManager();
        soundManager.resume(context);

        ((TitleController) tabControllers.get(selectedButton)).onResume();
    }

    public int getSelectedTabId() {
        int result = -1;
        // Linear search over the id-to-button table that stops at the first match; -1 is returned
        // when the selected button is not in it, for example when the layout has no tab bar.
        for (int i = 0; i < tabButtonsById.size() && result == -1; i++) {
            if (tabButtonsById.valueAt(i) == selectedButton) {
                result = tabButtonsById.keyAt(i);
            }
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        ((TitleController) tabControllers.get(selectedButton)).onStart();

        // refresh events
        BkSession session = getContext().session;
        if (session != null) {
            if (session.eventManager == null) {
                session.eventManager = new TrackableEventPresenter(this);
            }
        }
        // Runs after the selected stack has started and the event presenter is ensured, so
        // refreshEvents finds a presenter once the tutorial is completed.
        notifyManagers();
    }

    @Override
    public void onStop() {
        TitleController controller = (TitleController) tabControllers.get(selectedButton);
        if (controller != null) {
            controller.onStop();
        }
        super.onStop();
    }

    @Override
    public void initViews() {
        super.initViews();
        BkContext context = getContext();
        // Clears all WebView cookies and syncs the removal each time the views are initialised.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        tabBar = (LinearLayout) findViewById(R.id.tabs);

        if (tabBar != null) {
            for (int i = 0; i < tabBar.getChildCount(); i++) {
                // Every child of the tab bar must be a NavbuttonView, or this cast throws.
                NavbuttonView tabButton = (NavbuttonView) tabBar.getChildAt(i);
                tabButton.setOnClickListener(this);
                // Each button in the bar is both listened to and indexed by its view id.
                tabButtonsById.put(tabButton.getId(), tabButton);
            }
        }

        tabContent = (ViewGroup) findViewById(R.id.tab_content);

        habitatButton = (NavbuttonView) findViewById(R.id.bar_habitat_button);
        mapButton = (NavbuttonView) findViewById(R.id.bar_map_button);
        messagesButton = (NavbuttonView) findViewById(R.id.bar_messages_button);
        reportsButton = (NavbuttonView) findViewById(R.id.bar_reports_button);
        allianceButton = (NavbuttonView) findViewById(R.id.bar_alliance_button);
        forumButton = (NavbuttonView) findViewById(R.id.bar_forum_button);
        playerButton = (NavbuttonView) findViewById(R.id.bar_player_button);

        // The habitat tab is the initial selection; onContentCreated creates its stack from this
        // value.
        selectedButton = habitatButton;

        /*
         * update badges
         */
        updateAllBadges();

        // open the habitat given in the arguments
        openHabitatFromBundle(this.getArguments());

        if (context.session.settings.updatesDisabled) {
            context.getUpdateScheduler().setEnabled(false);
        }
    }

    public void refreshMap() {
        NavigationController mapNavigation = getMapNavigation();
        if (mapNavigation != null) {
            // Nothing is refreshed until the map tab has been opened and its stack holds the root.
            MapController mapController = getMapController(mapNavigation);
            if (mapController != null) {
                mapController.refresh();
            }
        }
    }

    /**
     * Shows a controller on top of the navigation stack of the tab with the given id.
     * 
     * @param tabId Tab id to switch to.
     * @param controllerClass Controller to open on the navigation stack.
     * @param extras Bundle which gets send to controller on instantiation.
     */
    public void showTab(int tabId, Class controllerClass, Bundle extras) {
        // A habitat named in the extras is selected before any tab switch. With show-coord set,
        // the X and Y extras go to the map through showCoordinates, and neither tabId nor
        // controllerClass is used.
        openHabitatFromBundle(extras);
        boolean showCoord = extras.getBoolean("show-coord", false);
        if (showCoord) {
            int x = extras.getInt("X");
            int y = extras.getInt("Y");
            Point center = new Point(x, y);
            showCoordinates(center);
            return;
        }

        // The id is expected to belong to a tab bar button; selectTabById checks for a null
        // button, this method does not.
        NavbuttonView tabButton = (NavbuttonView) tabButtonsById.get(tabId);

        selectTab(tabButton);
        // selectTab has just made tabButton the selected button, so this test always holds and the
        // call returns here unless controllerClass is one of the five listed classes; only those
        // are pushed onto the tab's stack.
        if (tabButton.equals(this.getSelectedButton()) &&
                !AllianceProfileController.class.equals(controllerClass) &&
                !PlayerProfileController.class.equals(controllerClass) &&
                !ReportDetailController.class.equals(controllerClass) &&
                !BillingController.class.equals(controllerClass) &&
                !WelveRaController.class.equals(controllerClass))
            return;
        ((TitleController) tabControllers.get(tabButton)).openController(controllerClass, extras);
    }

    public void selectTabById(int tabId, Bundle extras) {
        // An unknown id still applies the habitat from the extras but leaves the tab unchanged.
        NavbuttonView tabButton = (NavbuttonView) tabButtonsById.get(tabId);

        this.openHabitatFromBundle(extras);
        if (tabButton != null) {
            selectTab(tabButton);
        }
    }

    //
    // /////////////////////////////////////////////////////////////////////
    // EventListeners
    // /////////////////////////////////////////////////////////////////////
    //

    @Override
    public void onClick(View v) {
        // on click for Tabs
        Animation tabSelect = AnimationUtils.loadAnimation(getContext(), R.anim.tab_select);
        // Every tap animates the button's icon, whether or not the tab changes.
        v.findViewById(R.id.icon).startAnimation(tabSelect);

        // Tapping the already selected tab returns its stack to the root; on the map tab the map
        // is refreshed first when a MapController is on top.
        if (this.selectedButton.equals(v)) {
            if (this.selectedButton.getId() == R.id.bar_map_button
                    && ((TitleController) tabControllers.get(selectedButton)).controllers.peek() instanceof MapController) {
                refreshMap();
            }
            ((TitleController) tabControllers.get(selectedButton)).showRootController();
        } else {
            selectTab((NavbuttonView) v);
        }
    }

    @Override
    protected BroadcastReceiver createObserverReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context,
                    Intent intent) {
                // lets get the observer list
                String[] observerList = intent.getStringArrayExtra("ObserverList");
                // Observer types are collected into flags first, so each badge is updated at most
                // once per broadcast however often its type repeats. MESSAGE and REPORTS both set
                // the message flag, PLAYER drives the habitat badge, EVENT the profile badge and
                // FORUM the forum badge, while unknown types are ignored.
                if (observerList != null) {
                    boolean messageChanged = false, forumChanged = false, playerChanged = false, eventChanged = false;
                    for (String item : observerList) {
                        switch (item) {
                        case "ObType_PLAYER":
                            playerChanged = true;
                            break;
                        case "ObType_MESSAGE":
                        case "ObType_REPORTS":
                            messageChanged = true;
                            break;
                        case "ObType_EVENT":
                            eventChanged = true;
                            break;
                        case "ObType_FORUM":
                            forumChanged = true;
                            break;
                        default:

                        }
                    }
                    // Events are re-checked for every broadcast that carries an observer list,
                    // before any badge is touched.
                    notifyManagers();
                    if (messageChanged) {
                        updateMessageBadge();
                    }
                    if (forumChanged) {
                        updateForumBadge();
                    }
                    if (playerChanged) {
                        updateHabitatBadge();
                    }
                    if (eventChanged) {
                        updateProfileBadge();
                    }
                }

            }
        };
    }

    @Override
    public void showCoordinates(Point center) {
        // Same flow as the other show methods: switch to the map, return its stack to root, then
        // centre on the given point.
        this.selectTab(mapButton);
        MapController mapController = showMapTab();
        if (mapController == null) return;
        mapController.onCenterSelected(center);
    }
}
