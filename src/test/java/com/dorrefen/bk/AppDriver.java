/*
 * Drives the app in Robolectric tests. start and playAs point the app at the GameServer and log a
 * player in; tabs and screen then walk the controller tree to the screen on top, and the static
 * view helpers find texts, rows, fields and buttons and click them. Nearly every action ends in
 * settle, which runs the main looper until the app has handled the tap and any server answer.
 * Instance methods use activity, so start, playAs or playSeededPlayer must run first; confirm,
 * answered and showMap also read the server's requests list to tell that a request went out.
 */
package com.dorrefen.bk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.NavigationController;
import com.dorrefen.bk.controller.TabController;
import com.dorrefen.bk.ui.map.MapController;
import com.dorrefen.celtictribes.googleplay.activity.CwActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.mapview.HabitatMapView;
import app.util.HashUtils;
import gameserver.GameServer;

/**
 * Drives the app as a user does, against the game-server stand-in: starts it on the stand-in's
 * login server, plays, and finds the screen shown and its texts.
 */
public class AppDriver {

    /**
     * start reads its login URL; confirm, answered and showMap watch its requests list for request
     * paths.
     */
    public final GameServer server;
    /**
     * Stays null until start runs; every instance method that finds views or controllers goes
     * through it.
     */
    public CwActivity activity;

    public AppDriver(GameServer server) {
        this.server = server;
    }

    /** Starts the app with the stand-in as its login server and waits for the world list. */
    public CwActivity start() throws InterruptedException {
        BkContext app = (BkContext) RuntimeEnvironment.getApplication();
        // Written with commit, which stores it at once, before the activity is built, so the app's
        // first requests already go to the server's login URL.
        app.getAppPreferences().edit().putString(BkContext.PREF_LOGIN_SERVER, server.loginUrl()).commit();
        activity = Robolectric.buildActivity(CwActivity.class).setup().get();
        // The world selector shows the loading text until the world list arrives; settle gives up
        // without error after ten seconds, so the caller may still see the loading text.
        settle(() -> !worldShown().equals(activity.getString(R.string.loading)));
        return activity;
    }

    /** The seeded player of the stand-in's worlds: two castles, gold, no alliance. */
    public static final String EMAIL = "brennus@example.org";
    public static final String PASSWORD = "secret";

    /**
     * Starts the app logged in with the e-mail account, as the e-mail form leaves it, and plays
     * the chosen world: the seeded player's castle screen.
     */
    public TabController playAs(String email, String password) throws InterruptedException {
        BkContext app = (BkContext) RuntimeEnvironment.getApplication();
        // The account holds the SHA-256 hash of the password, not the password itself.
        EmailAccount account = new EmailAccount(email, HashUtils.sha256(password));
        // The account is made current and saved before start builds the activity, so the app
        // starts with it in place.
        app.accountManager.setAccount(account);
        app.accountManager.saveAccount(account);
        start();
        return play();
    }

    /** The seeded player's castle screen. */
    public TabController playSeededPlayer() throws InterruptedException {
        return playAs(EMAIL, PASSWORD);
    }

    public String worldShown() {
        return ((TextView) activity.findViewById(R.id.world_selector)).getText().toString();
    }

    /** Plays the chosen world and waits for the game's tabs. */
    public TabController play() throws InterruptedException {
        // A tap on the background plays the world shown in the selector; the result is null if the
        // tabs do not appear within settle's ten seconds.
        activity.findViewById(R.id.background).performClick();
        settle(() -> tabs() != null);
        return tabs();
    }

    /** The tab screen, once the game is open. */
    public TabController tabs() {
        Controller controller = activity.getController();
        // Navigation controllers may nest, so the loop descends until it reaches another kind of
        // controller; anything but a TabController gives null.
        while (controller instanceof NavigationController) {
            controller = ((NavigationController) controller).getCurrentController();
        }
        return controller instanceof TabController ? (TabController) controller : null;
    }

    /** The screen on top: in the game, the selected tab's top screen. */
    public Controller screen() {
        Controller controller = activity.getController();
        // Alternates between a tab's selected navigation and a navigation's current controller:
        // tabs, then navigation, then the screen pushed last.
        while (controller instanceof NavigationController || controller instanceof TabController) {
            Controller next = controller instanceof TabController
                    ? ((TabController) controller).getSelectedNavigation()
                    : ((NavigationController) controller).getCurrentController();
            // A null or self-returning step ends the walk, so a controller with no child, or one
            // that returns itself, is taken as the top.
            if (next == null || next == controller) {
                break;
            }
            controller = next;
        }
        return controller;
    }

    /** The texts the view shows, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // getVisibility checks only the view's own flag, so stopping here also drops every child
        // of a hidden parent; the walk is depth-first, in child order.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so a blank label adds no empty entry.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The first visible view that shows the text. */
    public static View viewWithText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals needs the whole text to match, case included; unlike rowWith, a part of
        // the text does not match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the first view showing the text that a user could click: the view itself or the
     * nearest parent that takes clicks, or the enabled row of the list that holds it; then settles.
     */
    public static void click(View root, String text) throws InterruptedException {
        // A row of a long list may not exist as a view until it is scrolled to, so a miss on the
        // current layout is not yet a failure.
        if (!tryClick(root, text)) {
            // the row may lie below the screen: scroll the lists down a row at a time
            for (AbsListView list : lists(root, new ArrayList<>())) {
                for (int position = 0; position < list.getCount(); position++) {
                    list.setSelection(position);
                    // Idling the main looper for 50 ms lets the list lay out the rows the
                    // selection brought in before the next try.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    if (tryClick(root, text)) {
                        return;
                    }
                }
            }
            throw new AssertionError("nothing to click shows \"" + text + "\" in " + texts(root));
        }
    }

    private static List<AbsListView> lists(View view, List<AbsListView> out) {
        // isShown also checks the ancestors; the walk does not look inside a list, so lists nested
        // in one are not collected.
        if (view instanceof AbsListView && view.isShown()) {
            out.add((AbsListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static boolean tryClick(View root, String text) throws InterruptedException {
        for (View view : viewsWithText(root, text, new ArrayList<>())) {
            // Walks from the matched view up toward the root; for a label in a list row, that is
            // the label, then the row, whose parent is the list.
            for (View up = view; up.getParent() instanceof View; up = (View) up.getParent()) {
                // A click listener is checked before the list, so a row with its own listener gets
                // performClick rather than an item click.
                if (up.hasOnClickListeners() && up.isEnabled()) {
                    up.performClick();
                    settle();
                    return true;
                }
                // Here up is a row of the adapter view, so the click goes to the list as
                // performItemClick, and its OnItemClickListener sees the row's position and id.
                if (up.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) up.getParent();
                    int position = list.getPositionForView(up);
                    // A disabled row, such as a header, is not clicked; break moves on to the next
                    // view with the text instead of climbing further.
                    if (!(list.getAdapter() instanceof ListAdapter) || ((ListAdapter) list.getAdapter()).isEnabled(position)) {
                        list.performItemClick(up, position, list.getItemIdAtPosition(position));
                        settle();
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    private static List<View> viewsWithText(View view, String text, List<View> out) {
        // Unlike viewWithText, it keeps every match, so tryClick can pass over a disabled first
        // match and use a later one.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                out.add(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    viewsWithText(group.getChildAt(i), text, out);
                }
            }
        }
        return out;
    }

    /** The edit fields the view holds, in order. */
    public static List<EditText> edits(View view) {
        List<EditText> out = new ArrayList<>();
        collectEdits(view, out);
        return out;
    }

    private static void collectEdits(View view, List<EditText> out) {
        // Only shown fields count; the else keeps the walk from looking inside an EditText.
        if (view instanceof EditText && view.isShown()) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectEdits(group.getChildAt(i), out);
            }
        }
    }

    /** Types the text into the field and sends it with the keyboard's action key. */
    public static void typeAndSend(EditText edit, String text) throws InterruptedException {
        edit.setText(text);
        // IME_ACTION_DONE calls the field's editor action handling as the keyboard's done key
        // would; settle then lets what that starts run.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    /** The view of the screen on top. */
    public View screenView() {
        return screen().getView();
    }

    public static void settle() throws InterruptedException {
        settle(() -> true);
    }

    /** Runs the main looper for a while, and on until the condition holds (ten seconds at most). */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        // The deadline is taken once, at the call, so ten seconds limits the whole wait, not each
        // round.
        long end = System.currentTimeMillis() + 10000;
        // At least ten rounds run even when done already holds, then more until done holds or the
        // deadline passes; a condition true at once gives ten idles and about 250 ms of sleep.
        for (int i = 0; i < 10 || (!done.getAsBoolean() && System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives other threads time to post their results to the main looper.
            Thread.sleep(25);
        }
        // A last idle runs what was posted during the final sleep; a timeout is not reported, so
        // callers assert on their own.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown list of the view. */
    public static ListView list(View view) {
        // Depth-first, and the first match wins; a ListView is returned without looking inside it.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of every row of the view's list, shown or scrolled away, in order. */
    public static List<String> rows(View view) {
        ListView list = list(view);
        List<String> out = new ArrayList<>();
        if (list != null) {
            // The list gets a fresh layout pass at its current size before its rows are read.
            layout(list);
        }
        for (int i = 0; list != null && i < list.getCount(); i++) {
            // No convert view is passed, so each row is bound anew, rows scrolled out of sight
            // included, and the list's shown children are left alone.
            View row = list.getAdapter().getView(i, null, list);
            // Measured at the list's exact width with the height left free, as a row in the list
            // would be.
            row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            out.addAll(texts(row));
        }
        return out;
    }

    /** Scrolls the view's list to the row that shows the text and taps it. */
    public static void clickRow(View view, String text) throws InterruptedException {
        ListView list = list(view);
        // true asks for an enabled row, so a header with the same text is passed over.
        View row = row(list, text, true);
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        settle();
    }

    /** Scrolls the view's list to the row that shows the text and taps the row's view with the id. */
    public static void clickInRow(View view, String text, int id) throws InterruptedException {
        // The row need not be enabled here, since the tap goes to a view inside it, not to the
        // list.
        row(list(view), text, false).findViewById(id).performClick();
        settle();
    }

    /** Scrolls the screen's list to the row that shows the text. */
    public static View row(View screen, String text) {
        return row(list(screen), text, false);
    }

    /** The row that shows the text; a tapped row must be enabled, as a header isn't. */
    private static View row(ListView list, String text, boolean tapped) {
        // Scrolls up a whole height at a time to the top first, so the search always starts at the
        // first row.
        while (list.canScrollList(-1)) {
            list.scrollListBy(-list.getHeight());
            // The list is laid out after each scroll, as a frame would do, before it is asked
            // again.
            layout(list);
        }
        while (true) {
            for (int shown = 0; shown < list.getChildCount(); shown++) {
                View row = list.getChildAt(shown);
                // getFirstVisiblePosition plus the child index gives the adapter position: child 2
                // with first position 10 is row 12, and isEnabled(12) decides.
                if ((!tapped || list.getAdapter().isEnabled(list.getFirstVisiblePosition() + shown)) && viewWithText(row, text) != null) {
                    return row;
                }
            }
            if (!list.canScrollList(1)) {
                // Reached at the bottom with no match; the message lists the texts of every row.
                throw new AssertionError("No row shows " + text + ": " + rows(list));
            }
            // Half a height per step keeps each pass overlapping the last, so no row is skipped
            // between passes.
            list.scrollListBy(list.getHeight() / 2);
            layout(list);
        }
    }

    /** Lays the list out again, as the next frame would. */
    private static void layout(ListView list) {
        // Uses exactly the list's current size and bounds, so only its children move, not the
        // list.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Taps the title bar's button that shows the icon. */
    public void tapTitleButton(int icon) throws InterruptedException {
        // The decor view is searched, so title bar buttons outside the screen's own view are found
        // too.
        View button = withIcon(activity.getWindow().getDecorView(), icon);
        if (button == null) {
            throw new AssertionError("No title button with icon " + activity.getResources().getResourceEntryName(icon));
        }
        button.performClick();
        settle();
    }

    private static View withIcon(View view, int icon) {
        if (view instanceof ImageButton && view.isShown() && ((ImageButton) view).getDrawable() != null
                && shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId() == icon) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withIcon(((ViewGroup) view).getChildAt(i), icon);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the dialog on top, or null when none is shown. */
    public static List<String> dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only the latest dialog counts; once it is dismissed the result is null, even if an
        // earlier dialog still shows.
        return dialog == null || !dialog.isShowing() ? null : texts(dialog.getWindow().getDecorView());
    }

    /** Confirms the alert dialog on top. */
    public static void confirmDialog() throws InterruptedException {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens the player tab's ranking by points and taps the row that shows the text. */
    public void openFromRanking(String row) throws InterruptedException {
        // Each step settles, and each clickRow finds its label on the screen left by the step
        // before.
        activity.findViewById(R.id.bar_player_button).performClick();
        settle();
        clickRow(screenView(), activity.getString(R.string.player_rankings));
        clickRow(screenView(), activity.getString(R.string.points));
        clickRow(screenView(), row);
    }

    // ------------------------------------------------------------------ list screens and dialogs

    /** The list of the screen on top. */
    public ListView list() {
        // Looks up the view with id list in the top screen; unlike the static list, it does not
        // require the list to be shown, and it gives null when the screen has none.
        return (ListView) screenView().findViewById(R.id.list);
    }

    /** Every row of the list, bound as the list binds it (also those scrolled out of sight). */
    public List<View> rows() {
        ListView list = list();
        List<View> out = new ArrayList<>();
        // The count comes from the adapter, not from the shown children, so every row is bound
        // anew; these views are not the ones on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(list.getAdapter().getView(i, null, list));
        }
        return out;
    }

    /** The texts of every row, one string a row. */
    public List<String> rowTexts() {
        List<String> out = new ArrayList<>();
        for (View row : rows()) {
            // Joined with " | ", so a row showing Gold and 120 reads "Gold | 120".
            out.add(String.join(" | ", texts(row)));
        }
        return out;
    }

    /** Position of the first row that shows the text and holds the view (0: any row). */
    private int rowWith(String text, int viewId) {
        List<View> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            // viewId 0 checks the row itself; otherwise the row must hold that view, and it must
            // be shown up to the row.
            View view = viewId == 0 ? rows.get(i) : rows.get(i).findViewById(viewId);
            // The text only has to be part of the joined row, so "Gold" also matches a row reading
            // "Goldmine | 3"; the first match wins.
            if (view != null && shown(view, rows.get(i)) && String.join(" | ", texts(rows.get(i))).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("No row shows " + text + ": " + rowTexts());
    }

    /** Taps the first row that shows the text, and lets the screen settle. */
    public void tapRow(String text) throws InterruptedException {
        int position = rowWith(text, 0);
        // The row passed is a freshly bound copy, and the position doubles as the item id.
        list().performItemClick(rows().get(position), position, position);
        settle();
    }

    /** Taps the view with the id in the first row that shows the text and holds it. */
    public void tapInRow(String text, int viewId) throws InterruptedException {
        // rows() binds the rows again, so the clicked view comes from a new binding of the row
        // found, not the one rowWith looked at.
        rows().get(rowWith(text, viewId)).findViewById(viewId).performClick();
        settle();
    }

    /** Taps the right button of the first row that shows the text and has one. */
    public void tapButton(String text) throws InterruptedException {
        tapInRow(text, R.id.right_image_button);
    }

    /** Whether the right button of the first row showing the text that has one can be tapped. */
    public boolean buttonEnabled(String text) {
        return rows().get(rowWith(text, R.id.right_image_button)).findViewById(R.id.right_image_button).isEnabled();
    }

    /** Taps the title bar button on the side (Controller.TitleButton.LEFT, ...) of the screen on top. */
    public void tapTitleButtonOn(int side) throws InterruptedException {
        // Only the first button on that side is used, and its listener gets null as the view.
        for (Controller.TitleButton button : screen().getTitleButtons()) {
            if (button.side == side) {
                button.listener.onClick(null);
                break;
            }
        }
        // When no button is on that side nothing is tapped, but the screen still settles.
        settle();
    }

    /** Confirms the alert shown last and waits for the request it sends to be answered. */
    public void confirm(String request) throws InterruptedException {
        // The count before the click marks where new requests start: with 4 logged, only requests
        // from index 4 on count.
        int asked = server.requests.size();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Requests are matched by path suffix, so request needs to name only the end of the path.
        BooleanSupplier sent = () -> server.requests.subList(asked, server.requests.size()).stream().anyMatch(r -> r.endsWith(request));
        settle(sent);
        // settle never fails on its own, so the request is asserted here, and the second settle
        // lets the app handle the answer.
        assertTrue(request + " was not sent", sent.getAsBoolean());
        settle();
    }

    /** Waits for the request to be answered (after a tap that sends it). */
    public void answered(String request) throws InterruptedException {
        boolean[] sent = {false};
        // Each round checks only the newest request, but |= keeps the flag once it has matched, so
        // a later request does not undo it.
        settle(() -> sent[0] |= !server.requests.isEmpty() && server.requests.get(server.requests.size() - 1).endsWith(request));
        assertTrue(request + " was not sent", sent[0]);
        settle();
    }

    /** The seeded player's castle with the name, shown as a list, picked from the castle list. */
    public void showCastle(String name) throws InterruptedException {
        // Starts the app and logs the seeded player in first; the left and secondary right title
        // buttons then lead to the castle list.
        playSeededPlayer();
        tapTitleButtonOn(Controller.TitleButton.LEFT);
        tapTitleButtonOn(Controller.TitleButton.SECONDARY_RIGHT);
        tapRow(name);
    }

    private static boolean shown(View view, View row) {
        // Walks from the view up to the row and stops there, so the row's own parents are not
        // checked.
        for (View v = view; v != null; v = v == row ? null : (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** Runs the services the app asked Android to start, as Android does. */
    public void runStartedServices() throws Exception {
        Intent intent;
        // Drains Robolectric's queue of started services, including any that a service started
        // while it ran.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends android.app.Service> service = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.Service.class);
            // The service class is loaded from the intent's component; create then startCommand
            // with flags 0 and start id 1, the order Android calls them in.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
        settle();
    }

    /** Presses the title bar's right button of the screen on top (submit, send, ...). */
    public void pressRightButton() throws InterruptedException {
        tapTitleButtonOn(Controller.TitleButton.RIGHT);
    }

    /** The shown views of the class that the view holds, in order. */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Unlike list and edits, it also looks inside matching views and gathers every match.
        if (type.isInstance(view) && view.isShown()) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    /**
     * Opens the map tab and makes its surface ready (the display does that on a device; the test
     * needs MapSurface as a shadow), then waits for the castles around the shown one.
     */
    public MapController showMap() throws InterruptedException {
        activity.findViewById(R.id.bar_map_button).performClick();
        settle();
        // Runs after the tab's view exists, because readyMap finds only HabitatMapViews that are
        // already shown.
        readyMap();
        // Waits for the map request to reach the server; the next settle lets its answer be drawn
        // before the cast.
        settle(() -> server.requests.contains("world/1/MapAction/map"));
        settle();
        return (MapController) screen();
    }

    /** Makes the surface of the map shown ready (the map builds a new view when shown again). */
    public void readyMap() throws InterruptedException {
        for (HabitatMapView view : views(activity.getWindow().getDecorView(), HabitatMapView.class)) {
            ((MapSurface) Shadow.extract(view)).create();
        }
        settle();
    }

    /** Taps the castle on the map, as a finger does. */
    public void tapHabitat(int habitatId) throws InterruptedException {
        MapController map = (MapController) screen();
        HabitatMapView view = views(map.getView(), HabitatMapView.class).get(0);
        // The rect is in screen coordinates; subtracting the view's location on screen turns it
        // into the view's own, so left 300 with the view at x 100 becomes 200.
        Rect rect = map.getHabitatScreenRect(activity.getBkContext().session.database.getPublicHabitat(habitatId));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        rect.offset(-location[0], -location[1]);
        tap(view, rect);
    }

    /** Taps the middle of the rect (in the view's coordinates), as a finger does. */
    public static void tap(View view, Rect rect) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart in event time, make a short tap with no
        // movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY(), 0));
        // Advancing the main looper by the double-tap timeout runs callbacks delayed that long,
        // such as single-tap confirmation, before the final settle.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout(), TimeUnit.MILLISECONDS);
        settle();
    }
}
