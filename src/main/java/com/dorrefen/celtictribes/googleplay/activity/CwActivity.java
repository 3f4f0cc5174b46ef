/*
 * Starts on the world list and reacts to notification intents in handleIntent. A session update is
 * forwarded as a local broadcast. An autologin opens a tab at once when a session is logged in and
 * the top controller is a TabController. Otherwise it only pre-selects the notification's world
 * for the start screen.
 */
package com.dorrefen.celtictribes.googleplay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.notification.GooglePlayNotificationManager;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.account.google.GoogleLoginHandler;
import com.dorrefen.bk.account.google.GoogleLoginHandlerNative;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.TabController;
import com.dorrefen.bk.ui.common.controller.MainController;
import com.dorrefen.bk.ui.login.worlds.LoginWorldsController;

/**
 * The launcher: the start screen lists the worlds; notifications bring it back with the intents
 * "autologin" (log in and open a tab) and "sessionupdate" (update the running session).
 */
public class CwActivity extends BkActivity {

    public static final String ACTION_AUTOLOGIN = "autologin";
    public static final String ACTION_SESSION_UPDATE = "sessionupdate";

    @Override
    protected Class<? extends Controller> getStartScreenClass() {
        return LoginWorldsController.class;
    }

    @Override
    protected GoogleLoginHandler createGoogleLoginHandler() {
        return new GoogleLoginHandlerNative(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The notification manager is set before super.onCreate, so it is already in place while
        // the base activity initialises.
        getBkContext().setNotificationManager(new GooglePlayNotificationManager(this, null));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // An intent without an action, such as the empty one set below, is ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        BkContext context = getBkContext();
        if (ACTION_SESSION_UPDATE.equals(intent.getAction())) {
            // Replacing the intent with an empty one means a later getIntent no longer carries
            // this action, so it is handled once.
            setIntent(new Intent());
            if (context.session != null) {
                // Broadcast only inside this process, and only when a session exists to update.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dorrefen.bk:SessionUpdate"));
            }
        } else if (ACTION_AUTOLOGIN.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // The target sits under "bundle" in the extras; missing extras or bundle become an
            // empty bundle, so the key checks below never see null.
            Bundle target = extras != null ? extras.getBundle("bundle") : null;
            if (target == null) {
                target = new Bundle();
            }
            TabController tabs = findTabController();
            if (context.session != null && context.session.isLoggedIn() && tabs != null) {
                setIntent(new Intent());
                // Without "tabId" the intent is still cleared but nothing opens; tabId 2 with
                // controller X calls showTab(2, X, target), and tabId 2 alone calls
                // selectTabById(2, target).
                if (target.containsKey("tabId")) {
                    Class controllerClass = (Class) target.getSerializable("controller");
                    if (controllerClass != null) {
                        tabs.showTab(target.getInt("tabId"), controllerClass, target);
                    } else {
                        tabs.selectTabById(target.getInt("tabId"), target);
                    }
                }
            } else if (context.accountManager != null && target.containsKey("worldId")) {
                // not logged in yet: the start screen logs into the world of the notification;
                // the intent stays until the game screen asks for it (processPendingCommands)
                context.accountManager.setSelectedWorld(target.getInt("worldId"));
            }
        }
    }

    /**
     * Returns the MainController's last controller when it is a TabController; null when the
     * current controller is no MainController or its top is another kind.
     */
    private TabController findTabController() {
        if (controller instanceof MainController) {
            Controller top = ((MainController) controller).getLastController();
            if (top instanceof TabController) {
                return (TabController) top;
            }
        }
        return null;
    }
}
