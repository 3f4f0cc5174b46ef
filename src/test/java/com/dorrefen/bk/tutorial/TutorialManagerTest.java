/*
 * Plays the tutorial of a newly named account against a GameServer. The page on show is read from
 * the heading of the HTML loaded into the tutorial dialog's WebView. newAccount creates the player
 * and must run first. upgradeBuildingFromWelcome expects the Welcome page to be showing; it walks
 * to the building step, orders the upgrade through the habitat screens and waits for the next
 * page. The second test quits the tutorial, opens the quest list and resumes the tutorial from the
 * profile tab, which brings back the Welcome page.
 */
package com.dorrefen.bk.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.TutorialDialog;
import com.dorrefen.bk.ui.castle.building.BuildingDetailsController;
import com.dorrefen.bk.ui.login.create.CreateAccountController;
import com.dorrefen.bk.ui.profile.event.EventListController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import gameserver.GameServer;

/** A new account starts the tutorial; each page's step moves on with the action it asks for. */
@RunWith(RobolectricTestRunner.class)
public class TutorialManagerTest {

    private GameServer server;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Depth-first search that returns the first view, the root included, that passes the test, or
     * null if none does.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The heading of the page the showing tutorial dialog holds, or null without one. */
    private static String page() {
        // Dialogs shown earlier but since closed are skipped by the isShowing check, so a quit
        // tutorial reads as null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof TutorialDialog && dialog.isShowing()) {
                String html = shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
                // Takes the text between the first <h1> and </h1>; the + 4 skips the four
                // characters of "<h1>", e.g. "<h1>Welcome</h1>" gives "Welcome".
                return html.substring(html.indexOf("<h1>") + 4, html.indexOf("</h1>"));
            }
        }
        return null;
    }

    /** A new account named in the app: its tutorial shows the Welcome page. */
    private void newAccount() throws InterruptedException {
        app.start();
        app.activity.findViewById(R.id.background).performClick();
        AppDriver.settle(() -> app.screen() instanceof CreateAccountController);
        AppDriver.typeAndSend(AppDriver.edits(app.screenView()).get(0), "Ambiorix");
        AppDriver.settle(() -> app.tabs() != null);
        assertEquals("Welcome", page());
    }

    /** Goes on from the Welcome page to the building step, and orders the building it asks for. */
    private void upgradeBuildingFromWelcome() throws InterruptedException {
        // The same dialog object is used for the next page and is checked again after the second
        // continue.
        Dialog tutorial = ShadowDialog.getLatestDialog();
        tutorial.findViewById(R.id.button_continue).performClick();
        assertEquals("Buildings", page());
        // this step asks for a building upgrade: going on without one only closes the page
        tutorial.findViewById(R.id.button_continue).performClick();
        assertFalse(tutorial.isShowing());

        app.activity.findViewById(R.id.bar_habitat_button).performClick();
        AppDriver.settle();
        // The buildings button is found by the drawable resource its image was created from, as
        // the button is searched for by image.
        find(app.screenView().getRootView(), view -> view instanceof ImageButton
                && shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId() == R.drawable.button_buildings).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Lumberjack Hut");
        assertTrue(app.screen() instanceof BuildingDetailsController);
        // The right-hand button in the "Level 2" row of the building's details orders the upgrade,
        // and the request list checked below shows that it reached the server.
        find(AppDriver.row(app.screenView(), "Level 2"), view -> view.getId() == R.id.right_image_button).performClick();
        // The next page appears only after the order has gone through, so the wait is on the page
        // heading.
        AppDriver.settle(() -> "The map".equals(page()));
        assertEquals("The map", page());
        assertTrue(server.requests.contains("world/1/HabitatAction/upgradeBuilding"));
    }

    @Test
    public void aNewAccountPlaysTheTutorialStepByStep() throws Exception {
        newAccount();
        upgradeBuildingFromWelcome();
    }

    @Test
    public void aPlayerWhoQuitOpensTheQuestListAndResumesTheTutorial() throws Exception {
        newAccount();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_quit).performClick();
        assertNull(page());

        app.activity.findViewById(R.id.bar_player_button).performClick();
        // Waits for the translation file request before settling, and only then looks for the
        // quest list row.
        AppDriver.settle(() -> server.requests.contains("world/1/TranslationAction/translationFile"));
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), app.activity.getString(R.string.event_list1));
        assertTrue(app.screen() instanceof EventListController);

        app.activity.findViewById(R.id.bar_player_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), app.activity.getString(R.string.resume_tutorial));
        assertEquals("Welcome", page());
        upgradeBuildingFromWelcome();
    }
}
