/*
 * Runs the real start activity against a JDK HttpServer bound to the loopback address on a free
 * port, created before each test and stopped after it. Each test stores a world-list dictionary in
 * answer, points the login-server preference at the server, writes the last-world account
 * preference, then builds the activity and waits until the world selector no longer shows the
 * loading text. The handler records every request path in requests, and the ban tests read this
 * list to tell whether a world's own server was contacted. settle pumps the main looper while the
 * server answers on its own thread.
 */
package com.dorrefen.bk.ui.login.worlds;

import static com.dorrefen.bk.model.LoginResponseTest.a;
import static com.dorrefen.bk.model.LoginResponseTest.d;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSDictionary;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.celtictribes.googleplay.activity.CwActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The start screen against a login server on the loopback address that answers 'wa/worlds' with
 * the test's world list and every other request (the worlds' own servers) with 404.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginWorldsControllerTest {

    /**
     * Milliseconds in one day; ban dates run from now until one day ahead, so the ban stays
     * current while a test runs.
     */
    private static final long DAY = 86400000L;

    private HttpServer server;
    private String base;
    /**
     * Read by the handler on the server's thread for every /wa/worlds request, so it must be set
     * before the activity is built; start sets it first.
     */
    private NSDictionary answer;
    /**
     * Copy-on-write because the server thread appends paths while the test thread reads them.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startLoginServer() throws Exception {
        // Port 0 lets the system pick any free port, and a backlog of 0 takes the system default,
        // so no fixed port is needed.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // The request body is drained before any response is sent, whether or not it is used.
            exchange.getRequestBody().readAllBytes();
            if (path.equals("/wa/worlds")) {
                byte[] body = BinaryPropertyListWriter.writeToArray(answer);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // A length of -1 means no body; every world URL points back at this server, so a
                // world's own requests all end here with 404.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @After
    public void stopLoginServer() {
        server.stop(0);
    }

    private NSDictionary world(int id, String name, String language) {
        // Each world's url sits under this server; world 2, for example, gets base + /world2,
        // which is where the warning test expects its token request.
        return d("id", String.valueOf(id), "name", name, "language", language, "url", base + "/world" + id);
    }

    private CwActivity start(NSDictionary worlds, int lastWorld) throws Exception {
        answer = worlds;
        BkContext app = (BkContext) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both preferences are in place before the activity reads
        // them during setup.
        app.getAppPreferences().edit().putString(BkContext.PREF_LOGIN_SERVER, base + "/").commit();
        app.getAccountPreferences().edit().putInt("last-world", lastWorld).commit();
        CwActivity activity = Robolectric.buildActivity(CwActivity.class).setup().get();
        // The selector keeps the loading text until the world list arrives from the server, so
        // this wait ends when a world name is shown.
        settle(() -> !selector(activity).equals(activity.getString(R.string.loading)));
        return activity;
    }

    private static String selector(CwActivity activity) {
        return ((TextView) activity.findViewById(R.id.world_selector)).getText().toString();
    }

    @Test
    public void thePlayedWorldLastOpenedIsChosenOverOtherPlayedAndRecommendedWorlds() throws Exception {
        // Worlds 2 and 3 are both played and 3 was opened last, so Ceann is expected over Bri and
        // over the unplayed English Aran.
        CwActivity activity = start(d("allAvailableWorlds", a(world(1, "Aran", "en"), world(2, "Bri", "de"), world(3, "Ceann", "de")),
                "loginConnectedWorlds", a(d("id", "2"), d("id", "3"))), 3);

        assertEquals("Ceann", selector(activity));
    }

    @Test
    public void withoutPlayedWorldsTheWorldInTheDeviceLanguageIsChosen() throws Exception {
        // There are no played worlds and last-world is -1; Robolectric's default locale is
        // English, so Aran is expected even though Dun is listed first.
        CwActivity activity = start(d("allAvailableWorlds", a(world(4, "Dun", "fr"), world(1, "Aran", "en"), world(3, "Ceann", "de")),
                "loginConnectedWorlds", a()), -1);

        assertEquals("Aran", selector(activity));
    }

    @Test
    public void aWarningLetsThePlayerOnAndAWorldServerThatIsGoneEndsInWorldNotAvailable() throws Exception {
        // warnLevel 1 with a ban window that includes now leads to a warning dialog, and the
        // player may go on past it.
        CwActivity activity = start(d("allAvailableWorlds", a(world(2, "Bri", "en")),
                "loginConnectedWorlds", a(d("id", "2", "banned", d("warnLevel", 1, "banNote", "Spam in chat.",
                        "startBanDate", new Date(), "endBanDate", new Date(System.currentTimeMillis() + DAY))))), 2);

        // Tapping the background enters the selected world; the ban state is shown as a dialog
        // before any request goes to the world.
        activity.findViewById(R.id.background).performClick();
        settle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.warning_for_world), shadowOf(warning).getTitle().toString());
        assertTrue(shadowOf(warning).getMessage().toString().startsWith("Spam in chat."));

        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for another dialog to replace the warning: the error that follows the token
        // request's 404.
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != warning);
        assertTrue(requests.contains("/world2/wa/LoginAction/token"));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_message_world_not_available), shadowOf(error).getMessage().toString());
    }

    @Test
    public void aBanFromLevelTwoKeepsThePlayerOut() throws Exception {
        // The same world and dates as the warning test, but at warnLevel 2.
        CwActivity activity = start(d("allAvailableWorlds", a(world(2, "Bri", "en")),
                "loginConnectedWorlds", a(d("id", "2", "banned", d("warnLevel", 2, "banNote", "Cheating.",
                        "startBanDate", new Date(), "endBanDate", new Date(System.currentTimeMillis() + DAY))))), 2);

        activity.findViewById(R.id.background).performClick();
        settle();
        AlertDialog ban = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.temporarily_banned_from_world), shadowOf(ban).getTitle().toString());

        // The positive button only closes the ban dialog; the check below proves that no path
        // under /world2/ was ever requested.
        ban.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(ban.isShowing());
        assertFalse(requests.stream().anyMatch(path -> path.startsWith("/world2/")));
    }

    private static void settle() throws InterruptedException {
        settle(() -> true);
    }

    /** Runs the main looper for half a second, and on until the condition holds (at most five seconds in all). */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // The first 20 rounds always run, about half a second of 25 ms sleeps; after that the loop
        // goes on only while done is false and before the five-second end. On timeout it simply
        // returns, and the caller's assertion fails.
        for (int i = 0; i < 20 || (!done.getAsBoolean() && System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A last idle runs tasks posted during the final sleep before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
