/*
 * Launches the app once against a freshly started game server and prints what the first screen
 * shows, asserting nothing. The login-server preference is pointed at the server before CwActivity
 * is built, and then the main looper runs for three seconds. Then the visible texts are printed,
 * and the window is saved as a PNG with any showing dialog drawn over its centre. settle, texts
 * and screenshot are the static helpers for these steps. Native graphics mode makes the drawing
 * produce real pixels in the bitmap.
 */
package com.dorrefen.celtictribes.googleplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrefen.bk.BkContext;
import com.dorrefen.celtictribes.googleplay.activity.CwActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

/**
 * The start: starts the game-server stand-in, points the app's login-server setting at it,
 * launches CwActivity under Robolectric through the manifest's application class, prints the text
 * the screen shows (the stand-in's world list) and writes a screenshot to target/start.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start();
        BkContext app = (BkContext) RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is stored before the activity is built.
        app.getAppPreferences().edit().putString(BkContext.PREF_LOGIN_SERVER, server.loginUrl()).commit();
        System.out.println("Game-server stand-in: " + server.loginUrl());
        CwActivity activity = Robolectric.buildActivity(CwActivity.class).setup().get();
        // Three seconds of looping gives background requests to the server time to finish and post
        // their results.
        settle(3000);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + String.join(" | ", texts(root, new ArrayList<>())));
        Bitmap bitmap = screenshot(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that is already dismissed, so isShowing is checked
        // too.
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("Dialog: " + String.join(" | ", texts(window, new ArrayList<>())));
            // the dialog is a window of its own: drawn over the screen's middle
            Canvas canvas = new Canvas(bitmap);
            // Example: a 1080×1920 bitmap and a 900×600 dialog window give an offset of (90, 660).
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        server.stop();
    }

    /** Runs the main looper while background requests finish. */
    static void settle(long millis) throws InterruptedException {
        // Idles the main looper every 50 ms until the deadline, then once more so work posted
        // during the last sleep also runs.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> texts(View view, List<String> out) {
        // A view that is INVISIBLE or GONE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out. The walk is depth-first in child order, so the texts come out
        // in layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    static Bitmap screenshot(View root) {
        // Each side is at least 1 because createBitmap rejects a zero size, which a view not yet
        // laid out would have.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
