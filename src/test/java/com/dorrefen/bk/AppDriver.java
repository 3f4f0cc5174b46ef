package com.dorrefen.bk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.NavigationController;
import com.dorrefen.bk.controller.TabController;
import com.dorrefen.celtictribes.googleplay.activity.CwActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.HashUtils;
import gameserver.GameServer;

/**
 * Drives the app as a user does, against the game-server stand-in: starts it on the stand-in's
 * login server, plays, and finds the screen shown and its texts.
 */
public class AppDriver {

    public final GameServer server;
    public CwActivity activity;

    public AppDriver(GameServer server) {
        this.server = server;
    }

    /** Starts the app with the stand-in as its login server and waits for the world list. */
    public CwActivity start() throws InterruptedException {
        BkContext app = (BkContext) RuntimeEnvironment.getApplication();
        app.getAppPreferences().edit().putString(BkContext.PREF_LOGIN_SERVER, server.loginUrl()).commit();
        activity = Robolectric.buildActivity(CwActivity.class).setup().get();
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
        EmailAccount account = new EmailAccount(email, HashUtils.sha256(password));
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
        activity.findViewById(R.id.background).performClick();
        settle(() -> tabs() != null);
        return tabs();
    }

    /** The tab screen, once the game is open. */
    public TabController tabs() {
        Controller controller = activity.getController();
        while (controller instanceof NavigationController) {
            controller = ((NavigationController) controller).getCurrentController();
        }
        return controller instanceof TabController ? (TabController) controller : null;
    }

    /** The screen on top: in the game, the selected tab's top screen. */
    public Controller screen() {
        Controller controller = activity.getController();
        while (controller instanceof NavigationController || controller instanceof TabController) {
            Controller next = controller instanceof TabController
                    ? ((TabController) controller).getSelectedNavigation()
                    : ((NavigationController) controller).getCurrentController();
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
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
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

    /** The edit fields the view holds, in order. */
    public static List<EditText> edits(View view) {
        List<EditText> out = new ArrayList<>();
        collectEdits(view, out);
        return out;
    }

    private static void collectEdits(View view, List<EditText> out) {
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
        long end = System.currentTimeMillis() + 10000;
        for (int i = 0; i < 10 || (!done.getAsBoolean() && System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ list screens and dialogs

    /** The list of the screen on top. */
    public ListView list() {
        return (ListView) screenView().findViewById(R.id.list);
    }

    /** Every row of the list, bound as the list binds it (also those scrolled out of sight). */
    public List<View> rows() {
        ListView list = list();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(list.getAdapter().getView(i, null, list));
        }
        return out;
    }

    /** The texts of every row, one string a row. */
    public List<String> rowTexts() {
        List<String> out = new ArrayList<>();
        for (View row : rows()) {
            out.add(String.join(" | ", texts(row)));
        }
        return out;
    }

    /** Position of the first row that shows the text and holds the view (0: any row). */
    private int rowWith(String text, int viewId) {
        List<View> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            View view = viewId == 0 ? rows.get(i) : rows.get(i).findViewById(viewId);
            if (view != null && shown(view, rows.get(i)) && String.join(" | ", texts(rows.get(i))).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("No row shows " + text + ": " + rowTexts());
    }

    /** Taps the first row that shows the text, and lets the screen settle. */
    public void tapRow(String text) throws InterruptedException {
        int position = rowWith(text, 0);
        list().performItemClick(rows().get(position), position, position);
        settle();
    }

    /** Taps the view with the id in the first row that shows the text and holds it. */
    public void tapInRow(String text, int viewId) throws InterruptedException {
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
    public void tapTitleButton(int side) throws InterruptedException {
        for (Controller.TitleButton button : screen().getTitleButtons()) {
            if (button.side == side) {
                button.listener.onClick(null);
                break;
            }
        }
        settle();
    }

    /** The texts of the dialog shown last. */
    public static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Confirms the alert shown last and waits for the request it sends to be answered. */
    public void confirm(String request) throws InterruptedException {
        int asked = server.requests.size();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> server.requests.size() > asked && server.requests.get(server.requests.size() - 1).endsWith(request));
        settle();
    }

    /** Waits for the request to be answered (after a tap that sends it). */
    public void answered(String request) throws InterruptedException {
        settle(() -> !server.requests.isEmpty() && server.requests.get(server.requests.size() - 1).endsWith(request));
        settle();
    }

    /** The seeded player's castle with the name, shown as a list, picked from the castle list. */
    public void showCastle(String name) throws InterruptedException {
        playSeededPlayer();
        tapTitleButton(Controller.TitleButton.LEFT);
        tapTitleButton(Controller.TitleButton.SECONDARY_RIGHT);
        tapRow(name);
    }

    private static boolean shown(View view, View row) {
        for (View v = view; v != null; v = v == row ? null : (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }
}
