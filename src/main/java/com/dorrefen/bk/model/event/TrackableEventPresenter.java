/*
 * Decides which trackable event to show the player next, shows it in a single event dialog, and
 * records the player's responses until they are sent to the server. Event lists from the player
 * are filtered by static helpers that drop events already queued in the pending registry or hidden
 * for the session. sortEvents then orders them so getNextEvent can take the first one.
 * Acknowledged and started events collect in eventRegistry, which acceptPendingEvents hands to a
 * network request and then sets to null; ids in the server reply are added to the hidden set and
 * their titles shown in an error alert. Dialog callbacks keep the dialogShowing flag current, and
 * after cancelDialog sets the closing flag, checkAndShowNextEvent and both show methods do
 * nothing.
 */
package com.dorrefen.bk.model.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.dialog.BaseDialog;
import com.dorrefen.bk.dialog.BkDialog;
import com.dorrefen.bk.dialog.TrackableEventDialog;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import app.localization.Translations;
import app.pelnefen.MissionActions;
import network.NetworkRequest;
import app.tracking.TimedTrackableEvent;
import app.tracking.TrackableEventSet;
import app.util.Strings;

import j$.util.DesugarCollections;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered as the listener, dismiss, cancel and show listener on each TrackableEventDialog it
 * creates, so one instance follows the open dialog's whole lifecycle.
 */
public class TrackableEventPresenter implements TrackableEventDialog.Listener,
        DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, DialogInterface.OnShowListener {
    /**
     * Preference key prefix; handleAction appends the server name, so the rate-app flag is stored
     * separately for each server.
     */
    public static final String rateAppPrefix = TrackableEventPresenter.class.getSimpleName() + "_RateApp_";

    /**
     * True from show until a dismiss or cancel that happens while not closing; while true, neither
     * show method opens a second dialog.
     */
    private boolean dialogShowing = false;
    private final Controller controller;
    /**
     * Set only by cancelDialog and never cleared here, so once true it blocks new dialogs for the
     * rest of this instance's life and makes onDismiss leave dialogShowing untouched.
     */
    private final transient AtomicBoolean closing;
    /**
     * Weak so the presenter does not keep a dismissed dialog alive; cancelDialog checks for a
     * cleared reference before dismissing.
     */
    private WeakReference dialogRef;
    /**
     * Ids of timed events and keys of other events that must not be offered again in this session;
     * synchronized because it is written inside the network request's execute as well as from
     * dialog callbacks.
     */
    private final Set hiddenDefinitions;
    private boolean hasShownTutorial;
    /**
     * Events acknowledged or started but not yet sent; created lazily by acceptServerEvent and
     * hideEvent, and set back to null by acceptPendingEvents when its contents are handed to a
     * request. Null or empty means nothing is pending and the registry filter passes lists through
     * unchanged.
     */
    private transient TrackableEventSet eventRegistry;

    /**
     * Only stores the controller and empty state; no dialog is built and no event list is read
     * until a show or check method is called.
     */
    public TrackableEventPresenter(Controller controller) {
        this.controller = controller;

        this.closing = new AtomicBoolean(false);
        this.hiddenDefinitions = DesugarCollections.synchronizedSet(new HashSet());

        this.hasShownTutorial = false;
    }

    /**
     * Marks every id the server returned in the abandon, acknowledge, skip and start lists as
     * hidden for the session, and returns all of them together. For example abandon ["a"] and
     * start ["s"] add both to hiddenDefinitions and return {"a", "s"}; duplicates collapse because
     * sets are used. Null or empty arrays are skipped, so a reply with no lists returns an empty
     * set.
     */
    private Collection extractEventIds(MissionActions result) {
        Set errorIds = new HashSet();
        Set hideIds = new HashSet();

        if (result.abandonActions != null && result.abandonActions.length > 0)
            errorIds.addAll(Arrays.asList(result.abandonActions));

        if (result.acknowledgeActions != null && result.acknowledgeActions.length > 0)
            errorIds.addAll(Arrays.asList(result.acknowledgeActions));

        if (result.skipActions != null && result.skipActions.length > 0)
            errorIds.addAll(Arrays.asList(result.skipActions));

        if (result.startActions != null && result.startActions.length > 0)
            hideIds.addAll(Arrays.asList(result.startActions));

        // The guard only skips work on empty input; the outcome is the same as adding both sets
        // unconditionally.
        if (!errorIds.isEmpty() || !hideIds.isEmpty()) {
            hiddenDefinitions.addAll(errorIds);
            hiddenDefinitions.addAll(hideIds);
            // Start ids are merged in after the hidden set is updated, so the returned collection
            // covers all four lists.
            errorIds.addAll(hideIds);
        }

        return errorIds;
    }

    /**
     * Runs on the UI thread because it builds and shows an alert. Titles come from the client info
     * in the registry that was sent, formatted through the session translations; ids without
     * client info or without a formatted title are left out, and if none remain no alert appears.
     */
    private void showUnacceptedEventsError(final Collection eventIds, final TrackableEventSet eventRegistry) {
        this.controller.getBkActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A set, so two events with the same formatted title are listed once.
                Set eventDescriptions = new HashSet(eventIds.size());
                Translations localizer = TrackableEventPresenter.this.controller.getBkContext().session.translations;
                for (String eventId : (Collection<String>) eventIds) {
                    BkServerTrackableEventClientInfo clientInfo = eventRegistry.getClientInfo(eventId);
                    if (clientInfo != null) {
                        CharSequence description = localizer.formatText(clientInfo.titleLocKey, clientInfo.titleLocArgs);
                        if (description != null) {
                            eventDescriptions.add(description.toString());
                        }
                    }
                }

                if (!eventDescriptions.isEmpty()) {
                    new AlertDialogs.AlertDialogBuilder()
                            .setTitle(R.string.error)
                            .setFormattedMessage(R.string.the_following_event_s_could_not_be_accepted_x1_s, Strings.formatCollection(eventDescriptions))
                            .setCancelable(true)
                            .setPositiveButton(R.string.ok)
                            .setCanceledOnTouchOutside(true)
                            .build(TrackableEventPresenter.this.controller.getBkActivity())
                            .show();
                }
            }
        });
    }

    /**
     * Sends the queued events in one batch for the session's current habitat. The field is set to
     * null before the request runs, so events added while it is in flight go into a new set for a
     * later call and the same set is never sent twice.
     */
    private void acceptPendingEvents() {
        if (this.eventRegistry != null && !this.eventRegistry.isEmpty()) {
            final BkContext context = this.controller.getBkContext();
            final BkSession session = context.session;
            final TrackableEventSet pendingEvents = this.eventRegistry;
            this.eventRegistry = null;

            this.controller.getBkActivity().runRequest(new NetworkRequest() {
                @Override
                public void execute() throws NetworkException {
                    PublicHabitat activeHabitat = session.getHabitat();

                    // The reply's action lists mark ids hidden and feed the error alert, and its
                    // entries go to Controller.processEntries; a null reply skips all three.
                    MissionActions actions = session.executeTrackableBatch(pendingEvents, activeHabitat.getId());
                    if (actions != null) {
                        Collection issuesIds = TrackableEventPresenter.this.extractEventIds(actions);
                        TrackableEventPresenter.this.showUnacceptedEventsError(issuesIds, pendingEvents);
                        Controller.processEntries(context, actions.entries);
                    }

                }
            });
        }
    }

    /**
     * Drops definitions already queued in the registry. With a null or empty registry the same
     * list instance is returned rather than a copy, so sorting the result reorders the caller's
     * list.
     */
    public static List withoutRegisteredEvents(List eventDefinitions, TrackableEventSet registry) {
        if (registry != null && !registry.isEmpty()) {
            List result = new ArrayList(eventDefinitions.size());

            for (TrackableEventDefinition eventDefinition : (Iterable<TrackableEventDefinition>) eventDefinitions) {
                if (!registry.containsDefinition(eventDefinition)) {
                    result.add(eventDefinition);
                }
            }

            return result;
        } else {
            return eventDefinitions;
        }
    }

    /**
     * Drops definitions hidden for the session: timed events are looked up by getId and all others
     * by getKey, matching how hideEvent stores timed ids. Like withoutRegisteredEvents, it returns
     * the input list itself when nothing is hidden.
     */
    public static List withoutDismissedEvents(List eventDefinitions, Set hiddenDefinitions) {
        if (hiddenDefinitions != null && !hiddenDefinitions.isEmpty()) {
            ArrayList result = new ArrayList(eventDefinitions.size());

            for (TrackableEventDefinition eventDefinition : (Iterable<TrackableEventDefinition>) eventDefinitions) {
                if (eventDefinition instanceof TimedTrackableEvent && !hiddenDefinitions.contains(((TimedTrackableEvent) eventDefinition).getId())
                        || !(eventDefinition instanceof TimedTrackableEvent) && !hiddenDefinitions.contains(eventDefinition.getKey()))
                    result.add(eventDefinition);
            }

            return result;
        } else {
            return eventDefinitions;
        }
    }

    /**
     * Unlike the other two filters this always builds a new list, even when no element has the
     * given type.
     */
    public static List withoutType(List eventDefinitions, TrackableEventDefinition.Type eventType) {
        ArrayList result = new ArrayList();

        for (TrackableEventDefinition eventDefinition : (Iterable<TrackableEventDefinition>) eventDefinitions)
            if (!eventDefinition.getType().equals(eventType))
                result.add(eventDefinition);

        return result;
    }

    /**
     * The inGrid flag goes to the dialog builder; list callers pass true and controller callers
     * false. Listeners, the showing flag and the weak reference are set only when the builder
     * returns a TrackableEventDialog; any other dialog is still shown but is not tracked or
     * dismissed by cancelDialog.
     */
    private void createAndShowDialog(TrackableEventDefinition event, Controller controller, boolean inGrid) {
        BkDialog dialog = (new TrackableEventDialog.Builder(controller.getBkActivity())).setListener(this).bind(event, inGrid).getDialog();
        if (dialog instanceof TrackableEventDialog) {
            TrackableEventDialog eventDialog = (TrackableEventDialog) dialog;
            eventDialog.setOnShowListener(this);
            eventDialog.setOnCancelListener(this);
            eventDialog.setOnDismissListener(this);
            this.dialogShowing = true;
            this.dialogRef = new WeakReference(eventDialog);
        }

        dialog.show();
    }

    /**
     * Queues the event as acknowledged, sends it at once and asks the activity to refresh after
     * 350 ms. Events without an end date are ignored, though the registry is still created.
     */
    @Override
    public void acceptServerEvent(TimedTrackableEvent event) {
        if (this.eventRegistry == null)
            this.eventRegistry = new TrackableEventSet();

        if (this.hasClientData(event)) {
            this.eventRegistry.addAcknowledge(event);
            this.acceptPendingEvents();
            this.controller.getBkActivity().refreshDelayed(350);
        }

    }

    /**
     * Timed events are hidden for the session, by id. Other events are queued as started and sent
     * later by acceptPendingEvents.
     */
    @Override
    public void hideEvent(TrackableEventDefinition event) {
        if (this.eventRegistry == null)
            this.eventRegistry = new TrackableEventSet();

        if (!(event instanceof TimedTrackableEvent)) {
            this.eventRegistry.addStart(event);
            this.controller.getBkActivity().refreshDelayed(350);
        } else {
            this.hiddenDefinitions.add(((TimedTrackableEvent) event).getId());
        }

    }

    /**
     * Picks the smallest "http://" button link, otherwise the smallest other link.
     * Returns null if there are no buttons, no link was found, or any button has no link.
     */
    public static String getEventUrl(TrackableEventDefinition def) {
        String eventUrl = null;
        if (def.getClientInfo() != null) {
            BkServerTrackableEventClientInfo info = def.getClientInfo();
            if (info.buttons != null && !info.buttons.isEmpty()) {
                eventUrl = "";

                for (BkServerTrackableEventClientInfo.ButtonInfo buttonInfo : (List<BkServerTrackableEventClientInfo.ButtonInfo>) info.buttons) {
                    // One button without a link makes the whole result null, whatever links came
                    // before it.
                    if (buttonInfo.link == null) {
                        eventUrl = null;
                        break;
                    }

                    if (buttonInfo.link.startsWith("http://")) {
                        if (eventUrl.startsWith("http://")) {
                            if (buttonInfo.link.compareTo(eventUrl) < 0)
                                eventUrl = buttonInfo.link;
                        } else {
                            eventUrl = buttonInfo.link;
                        }
                    } else if (!eventUrl.startsWith("http://")) {
                        if ("".equals(eventUrl) || buttonInfo.link.compareTo(eventUrl) < 0)
                            eventUrl = buttonInfo.link;
                    }
                }

                if ("".equals(eventUrl))
                    return null;
            }
        }

        return eventUrl;
    }

    /**
     * Every trackable event of the player except those queued in the registry or hidden this
     * session; getNextEvent picks from this list.
     */
    private List getVisibleEvents(Player player) {
        List allEvents = player.getTrackableEvents();
        allEvents = withoutRegisteredEvents(allEvents, this.eventRegistry);
        allEvents = withoutDismissedEvents(allEvents, this.hiddenDefinitions);
        return allEvents;
    }

    /**
     * Only the end date is checked; acceptServerEvent ignores events for which this is false.
     */
    private boolean hasClientData(TimedTrackableEvent event) {
        return event.getEndDate() != null;
    }

    private void handleInfoAction(BkServerTrackableEventClientInfo clientInfo, Activity activity) {
    }

    @Override
    public void handleAction(TrackableEventDefinition definition, String action) {
        // A null action does nothing.
        if (action != null) {
            if (action.equals("like_on_facebook")) {
                this.handleInfoAction(definition.getClientInfo(), this.controller.getBkActivity());
            } else if (action.equals("rate_app")) {
                // "rate_app" stores the per-server flag under rateAppPrefix before opening the
                // app's store page.
                BkContext context = this.controller.getBkActivity().getAppContext();
                String serverName = context.getServerName();
                context.getPreferences().edit().putBoolean(rateAppPrefix + serverName, true).apply();
                context.getMarket().openAppPage(context.getPackageName());
            } else {
                // Any other action is opened as a link only when it starts with "http" or with one
                // of the two localized prefixes; a prefix equal to the empty string is not used,
                // since every action starts with it. Actions matching none of these are dropped
                // silently.
                String urlPrefix = this.controller.getLocalizedString(R.string.link_prefix);
                String shadowUrlPrefix = this.controller.getLocalizedString(R.string.link_shadow_prefix);
                if (action.startsWith("http") || !"".equals(urlPrefix) && action.startsWith(urlPrefix) || !"".equals(shadowUrlPrefix) && action.startsWith(shadowUrlPrefix)) {
                    Intent i = new Intent("android.intent.action.VIEW");
                    i.setData(Uri.parse(action));
                    this.controller.getBkActivity().startActivity(i);
                }
            }
        }

    }

    /**
     * Ignored while a dialog is showing or after cancelDialog; opens the dialog in list mode, with
     * inGrid true.
     */
    public void showEventDialogFromList(TrackableEventDefinition unseenEvent, ListViewController listViewController) {
        if (!this.dialogShowing && !this.closing.get()) {
            this.createAndShowDialog(unseenEvent, listViewController, true);
        }

    }

    /**
     * Same guard as showEventDialogFromList, but opens the dialog with inGrid false for the given
     * controller.
     */
    public void showEventDialogFromController(TrackableEventDefinition unseenEvent, Controller controller) {
        if (!this.dialogShowing && !this.closing.get()) {
            this.createAndShowDialog(unseenEvent, controller, false);
        }

    }

    /**
     * Sorts in place, so the list must be mutable; null or empty lists are left alone. Definitions
     * are ordered first by type in enum declaration order, then by rules that differ per type;
     * Collections.sort is stable, so pairs compared as equal keep their order.
     */
    public static void sortEvents(List events) {
        if (events != null && !events.isEmpty()) {
            Collections.sort(events, new Comparator() {
                // Missing dates sort last; two missing dates compare equal.
                private int compareDates(TrackableEventDefinition lhs, TrackableEventDefinition rhs) {
                    Date lhsDate = lhs.getDate();
                    BkDeviceDate rhsDate = rhs.getDate();
                    if (lhsDate == null && rhsDate == null) {
                        return 0;
                    } else if (lhsDate == null) {
                        return 1;
                    } else {
                        return rhsDate == null ? -1 : lhsDate.compareTo(rhsDate);
                    }
                }

                // Timed events with an end date come first, ordered by id; two without an end date
                // compare equal.
                private int compareTimed(TimedTrackableEvent lhs, TimedTrackableEvent rhs) {
                    return lhs.hasEndDate() && rhs.hasEndDate() ? this.compareIds(lhs, rhs) : (lhs.hasEndDate() ? -1 : (rhs.hasEndDate() ? 1 : 0));
                }

                // Timed events sort before other definitions; two untimed ones compare equal here,
                // leaving the caller's tie-breaker to decide.
                private int compareMixed(TrackableEventDefinition lhs, TrackableEventDefinition rhs) {
                    return lhs instanceof TimedTrackableEvent && rhs instanceof TimedTrackableEvent ? this.compareTimed((TimedTrackableEvent) lhs, (TimedTrackableEvent) rhs) : (lhs instanceof TimedTrackableEvent ? -1 : (rhs instanceof TimedTrackableEvent ? 1 : 0));
                }

                private int compareIds(TimedTrackableEvent lhs, TimedTrackableEvent rhs) {
                    return lhs.getId().compareTo(rhs.getId());
                }

                public int compareDefinitions(TrackableEventDefinition lhs, TrackableEventDefinition rhs) {
                    // When types differ their enum order alone decides.
                    int compResult = lhs.getType().compareTo(rhs.getType());
                    if (compResult == 0) {
                        // World events: timed before untimed, timed ones with an end date first
                        // and ordered by id; remaining ties go by date, missing dates last.
                        if (lhs.getType().equals(TrackableEventDefinition.Type.WORLD_EVENT)) {
                            compResult = this.compareMixed(lhs, rhs);
                            if (compResult == 0) {
                                compResult = this.compareDates(lhs, rhs);
                            }
                        } else if (lhs.getType().equals(TrackableEventDefinition.Type.TASK_EVENT)) {
                            compResult = this.compareMixed(lhs, rhs);
                            if (compResult == 0) {
                                compResult = lhs.getKey().compareTo(rhs.getKey());
                            }
                        } else {
                            String lhsEventUrl;
                            String rhsEventUrl;
                            if (lhs.getType().equals(TrackableEventDefinition.Type.INFO_EVENT)) {
                                lhsEventUrl = TrackableEventPresenter.getEventUrl(lhs);
                                rhsEventUrl = TrackableEventPresenter.getEventUrl(rhs);
                                if (lhsEventUrl != null && rhsEventUrl != null) {
                                    if (!lhsEventUrl.startsWith("http://") && !rhsEventUrl.startsWith("http://")) {
                                        compResult = lhsEventUrl.compareTo(rhsEventUrl);
                                    } else if (lhsEventUrl.startsWith("http://") && rhsEventUrl.startsWith("http://")) {
                                        compResult = lhsEventUrl.compareTo(rhsEventUrl);
                                    } else if (lhsEventUrl.startsWith("http://")) {
                                        compResult = -1;
                                    } else {
                                        compResult = 1;
                                    }
                                } else if (lhsEventUrl == null) {
                                    if (rhsEventUrl == null) {
                                        compResult = 0;
                                    } else {
                                        compResult = -1;
                                    }
                                } else {
                                    compResult = 1;
                                }
                            }
                        }
                    }

                    return compResult;
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    // Elements must be TrackableEventDefinition, or the cast throws
                    // ClassCastException during the sort.
                    return this.compareDefinitions((TrackableEventDefinition) lhs, (TrackableEventDefinition) rhs);
                }
            });
        }

    }

    /**
     * Timed events that pass getTutorialEvents' filters and have an end date; always a new list,
     * empty when none match.
     */
    public ArrayList getActiveServerEvents(Player player) {
        ArrayList result = new ArrayList();
        List activeEvents = this.getTutorialEvents(player);
        if (activeEvents != null) {
            for (TimedTrackableEvent event : (List<TimedTrackableEvent>) activeEvents) {
                if (event.hasEndDate()) {
                    result.add(event);
                }
            }
        }

        return result;
    }

    /**
     * Cancelling takes the same path as dismissing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        this.onDismiss(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After cancelDialog the flag stays true, so neither show method opens another dialog;
        // otherwise the flag is cleared and Controller.updateObType is given "ObType_NONE".
        if (!this.closing.get()) {
            this.dialogShowing = false;
            Controller.updateObType(this.controller.getBkContext(), "ObType_NONE");
        }

    }

    /**
     * Keeps the flag true whenever the tracked dialog becomes visible.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        this.dialogShowing = true;
    }

    /**
     * Returns the first visible event after sorting, or null if none. When neither filter removes
     * anything, the list sorted is the one getTrackableEvents returned.
     */
    public TrackableEventDefinition getNextEvent(Player player) {
        List definitions = this.getVisibleEvents(player);
        if (definitions != null && !definitions.isEmpty()) {
            sortEvents(definitions);
            return (TrackableEventDefinition) definitions.get(0);
        } else {
            return null;
        }
    }

    /** All timed events of the own player, unfiltered. */
    public List getEvents() {
        return this.controller.getBkContext().session.player.getTimedEvents();
    }

    /**
     * The player's timed events except those of TUTORIAL_EVENT type, queued ones and hidden ones.
     * withoutType runs first, so the result is always a new list.
     */
    public List getTutorialEvents(Player player) {
        List tutorialEvents = player.getTimedEvents();
        tutorialEvents = withoutType(tutorialEvents, TrackableEventDefinition.Type.TUTORIAL_EVENT);
        tutorialEvents = withoutRegisteredEvents(tutorialEvents, this.eventRegistry);
        tutorialEvents = withoutDismissedEvents(tutorialEvents, this.hiddenDefinitions);
        return tutorialEvents;
    }

    /**
     * Does nothing after cancelDialog. When no visible event is left, pending responses are sent
     * instead of showing a dialog.
     */
    public void checkAndShowNextEvent() {
        if (!this.closing.get()) {
            BkSession home = this.controller.getBkContext().session;
            TrackableEventDefinition eventDefinition = this.getNextEvent(home.player);
            if (eventDefinition != null) {
                // With stale translations they are loaded and the event is not shown in this call.
                if (!home.translations.isUpToDate()) {
                    home.translations.loadTranslations(this.controller.getBkActivity());
                } else if (!(eventDefinition instanceof TimedTrackableEvent) || !((TimedTrackableEvent) eventDefinition).hasEndDate()) {
                    this.showEventDialogFromController(eventDefinition, this.controller);
                }
            } else {
                this.acceptPendingEvents();
            }
        }

    }

    /**
     * Marks the presenter as closing for good, then dismisses the tracked dialog if it still
     * exists. Because closing is set first, the resulting onDismiss leaves dialogShowing true and
     * does not call updateObType.
     */
    public void cancelDialog() {
        this.closing.set(true);
        if (this.dialogRef != null) {
            Object dialog = this.dialogRef.get();
            if (dialog != null) {
                ((BaseDialog) dialog).dismiss();
            }
        }

    }
}
