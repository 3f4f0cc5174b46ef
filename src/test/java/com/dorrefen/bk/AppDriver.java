package com.dorrefen.bk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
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
import org.robolectric.shadows.ShadowLooper;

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

    /** Clicks the first list row that shows the text and can be tapped, as a tap on the row does. */
    public static void clickRow(View screen, String text) throws InterruptedException {
        for (TextView label : views(screen, TextView.class)) {
            View view = label;
            while (view.getParent() instanceof View && !(view.getParent() instanceof ListView)) {
                view = (View) view.getParent();
            }
            if (text.contentEquals(label.getText()) && view.getParent() instanceof ListView) {
                ListView list = (ListView) view.getParent();
                int position = list.getPositionForView(view);
                if (list.getAdapter().isEnabled(position)) {
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Clicks the title bar's button that shows the icon. */
    public void clickTitleButton(int icon) throws InterruptedException {
        for (ImageButton button : views(activity.getWindow().getDecorView(), ImageButton.class)) {
            if (shadowOf(button.getDrawable()).getCreatedFromResId() == icon) {
                button.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no title button " + icon);
    }

    /** The shown views of the class that the view holds, in order. */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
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
        readyMap();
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
        Rect rect = map.getHabitatScreenRect(activity.getBkContext().session.database.getPublicHabitat(habitatId));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        rect.offset(-location[0], -location[1]);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY(), 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout(), TimeUnit.MILLISECONDS);
        settle();
    }
}
