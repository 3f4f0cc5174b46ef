/*
 * Runs the start screen. Each onStart asks the login server for the worlds in a background
 * request. The answer is sorted into worlds already played, worlds in the device language, and the
 * rest, and then a world is chosen unless the current one is still offered. The loading and loaded
 * flags gate every action: the selector either retries or opens the world list, and play either
 * logs in or asks to retry. After login, a player with no owner goes to nickname creation and
 * everyone else goes to the tabs. Only one dialog is held at a time.
 */
package com.dorrefen.bk.ui.login.worlds;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dd.plist.BinaryPropertyListParser;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Navigator;
import com.dorrefen.bk.controller.StartScreenController;
import com.dorrefen.bk.controller.TabController;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.pay.BillingManager;
import com.dorrefen.bk.pay.PayloadFactory;
import com.dorrefen.bk.ui.login.create.CreateAccountController;
import com.dorrefen.bk.ui.login.option.LoginOptionController;
import com.dorrefen.bk.util.Flags;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.alliance2.ServerConfig;
import app.alliance2.ServerRequest;
import app.pelnefen.PlayerProfile;
import network.NetworkRequest;

/**
 * The start screen: loads the world list from the login server, shows the chosen world and starts
 * the game on it. The account button opens the login options, the world name the world list.
 */
public class LoginWorldsController extends StartScreenController implements ILoginWorldsLoader {

    /**
     * WORLDS_ACTION is the path fetched from the server request; LAST_WORLD is the account
     * preference key read to pick the default world.
     */
    private static final String WORLDS_ACTION = "wa/worlds";
    private static final String LAST_WORLD = "last-world";

    /**
     * All three are transient, so Java serialization of this controller leaves them out; dialog
     * holds at most one open dialog, which is replaced only after dismissDialog.
     */
    private transient Dialog dialog;
    /**
     * True while a worlds request is out, which keeps loadWorlds from starting a second one.
     */
    private transient boolean loading;
    /**
     * True only after a world list was applied; play and the selector both check it before using
     * the current world.
     */
    private transient boolean loaded;

    /** Goes on with loading the worlds after an outside login finished. */
    public static void continueLoading(ILoginWorldsLoader loader) {
        // Null is ignored, so callers may pass a loader they were given without checking it.
        if (loader != null) {
            loader.reloadWorlds();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.controller_login, parent, false);
        view.findViewById(R.id.button_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This controller is passed twice: once as the parent that shows the options, and
                // once as the loader to call after an account change.
                LoginOptionController.show(LoginWorldsController.this, LoginWorldsController.this);
            }
        });
        view.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlay();
            }
        });
        view.findViewById(R.id.world_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While no list is loaded the selector acts as a retry; after that it opens the
                // world list.
                if (!loaded) {
                    loadWorlds();
                } else {
                    openController(WorldSelectionController.class, new Bundle());
                }
            }
        });
        TextView version = (TextView) view.findViewById(R.id.version);
        // Shows the installed version name; if the package lookup fails, the field is left empty.
        try {
            BkContext context = BkContext.from(inflater.getContext());
            version.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version.setText("");
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        View logo = findViewById(R.id.logo);
        if (logo != null) {
            logo.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.logo));
        }
        // Loads again on every start; the loading flag stops this from overlapping a request
        // already out.
        loadWorlds();
    }

    @Override
    public void onStop() {
        View logo = findViewById(R.id.logo);
        if (logo != null) {
            logo.clearAnimation();
        }
        // The dialog is dismissed before super.onStop so that it does not outlive the screen.
        dismissDialog();
        super.onStop();
    }

    @Override
    public void onRootShown() {
        // Returning to this root, for instance after picking a world, refreshes the selector text.
        updateWorldSelector();
    }

    // ------------------------------------------------------------------ worlds

    /** Loads the worlds this account plays on and the ones it may join. */
    @Override
    public void loadWorlds() {
        // Without an activity there is nothing to run the request on or to show the result.
        if (loading || getActivity() == null) {
            return;
        }
        loading = true;
        // Shows the loading text with no flag; updateWorldSelector leaves it in place for as long
        // as loading is true.
        showWorldText(getString(R.string.loading), 0);
        final BkContext context = getContext();
        final BkActivity activity = getActivity();
        activity.runRequest(new NetworkRequest() {
            private ServerConfig config;
            private Exception failure;

            @Override
            public void execute() {
                // Every exception is caught here, so onFinish always runs its own branch with a
                // null config and the failure.
                try {
                    config = requestWorlds(context);
                } catch (Exception e) {
                    failure = e;
                }
            }

            @Override
            public void onFinish() {
                // Cleared before the destroyed check so that a later load can still start.
                loading = false;
                if (isDestroyed()) {
                    return;
                }
                if (config == null) {
                    onNoResponse(failure);
                } else {
                    onWorldsLoaded(config);
                }
            }
        }, false);
    }

    /** Back to this screen with the account just changed: loads the worlds again. */
    @Override
    public void reloadWorlds() {
        // If another controller is on top, the navigation goes back to the root so the reload
        // shows on this screen.
        if (getNavigationController() != null && getNavigationController().getCurrentController() != this) {
            getNavigationController().showRootController();
        }
        // Reset so that play stays blocked until the new list has arrived.
        loaded = false;
        loadWorlds();
    }

    private static ServerConfig requestWorlds(BkContext context) throws Exception {
        ServerRequest request = context.getServerRequest();
        if (request == null) {
            // A missing server request is reported as a network-type failure, which ends in the
            // no-response dialog.
            throw new NetworkException(new IllegalStateException("no login server"), NetworkException.Type.NETWORK);
        }
        AccountManager am = context.accountManager;
        // A new map is filled, so the changes below stay within this request.
        Map params = new HashMap(am.getRequestParams());
        // Account-type values overwrite entries with the same key, and PropertyListVersion, set
        // last, overrides both.
        params.putAll(am.getAccountType().buildRequestParams(am));
        params.put("PropertyListVersion", "3");
        // Entries with null values are removed, so only values that are set are sent.
        for (Iterator it = params.values().iterator(); it.hasNext(); ) {
            if (it.next() == null) {
                it.remove();
            }
        }
        InputStream in = request.fetch(WORLDS_ACTION, params);
        try {
            return ServerConfig.fromPlist(BinaryPropertyListParser.parse(in));
        } finally {
            in.close();
        }
    }

    private void onWorldsLoaded(ServerConfig config) {
        BkContext context = getContext();
        // A client command takes precedence: the list is not applied, loaded stays false, and the
        // error handler deals with the command.
        if (config.clientCommand != null) {
            loaded = false;
            updateWorldSelector();
            getActivity().getErrorDialogHandler().handleCommand(new NetworkClientCommand(config.clientCommand), getActivity());
            return;
        }
        // The flag is stored again from every response.
        context.getSupportPrefs().edit().putBoolean("featureHelpshift", config.helpshiftEnabled).apply();
        // An empty list ends in the locked-login dialog; this return also guarantees that
        // defaultWorld gets at least one world.
        if (config.availableWorlds.isEmpty()) {
            showLoginLocked();
            return;
        }
        List<PlayerProfile> connected = new ArrayList<>();
        List<PlayerProfile> recommended = new ArrayList<>();
        List<PlayerProfile> more = new ArrayList<>();
        String language = Locale.getDefault().getLanguage();
        for (Object o : config.availableWorlds) {
            PlayerProfile world = (PlayerProfile) o;
            // Matching uses PlayerProfile equals; the played entry supplies the last login, ban
            // and vacation data, which are copied onto the available entry kept in the list.
            int index = config.connectedWorlds.indexOf(world);
            if (index >= 0) {
                PlayerProfile played = (PlayerProfile) config.connectedWorlds.get(index);
                world.lastLogin = played.lastLogin;
                world.ban = played.ban;
                world.vacationStart = played.vacationStart;
                world.vacationEnd = played.vacationEnd;
                connected.add(world);
            } else if (language.equals(world.language)) {
                recommended.add(world);
            } else {
                more.add(world);
            }
        }
        context.worlds.setWorlds(connected, recommended, more);
        PlayerProfile current = context.worlds.getCurrentProfile();
        // A current world that is still offered is kept; otherwise the default replaces it.
        if (current == null || !config.availableWorlds.contains(current)) {
            context.worlds.selectWorld(context, defaultWorld(context, connected, recommended, more));
        }
        // Set only after the selection, so the selector shows the chosen world.
        loaded = true;
        updateWorldSelector();
    }

    private static PlayerProfile defaultWorld(BkContext context, List<PlayerProfile> connected,
            List<PlayerProfile> recommended, List<PlayerProfile> more) {
        // Gives -1 when nothing was saved, which then matches no world's id.
        int last = context.getAccountPreferences().getInt(LAST_WORLD, -1);
        for (PlayerProfile world : connected) {
            // The null check comes before the unboxing comparison.
            if (world.numericId != null && world.numericId == last) {
                return world;
            }
        }
        if (!connected.isEmpty()) {
            return connected.get(0);
        }
        // Cannot throw here, because the caller returns on an empty available list and every
        // available world lands in one of the three lists.
        return !recommended.isEmpty() ? recommended.get(0) : more.get(0);
    }

    /** Shows the chosen world with its flag. */
    public void updateWorldSelector() {
        if (getView() == null || getContext() == null) {
            return;
        }
        PlayerProfile world = getContext().worlds.getCurrentProfile();
        // While loading, neither branch runs, so the loading text stays.
        if (loaded && world != null) {
            showWorldText(world.name, Flags.get(world.country));
        } else if (!loading) {
            showWorldText(getString(R.string.no_response_from_login_server), 0);
        }
    }

    private void showWorldText(String text, int icon) {
        TextView selector = (TextView) findViewById(R.id.world_selector);
        if (selector != null) {
            selector.setText(text);
            // An icon of 0 leaves the left drawable empty.
            selector.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
    }

    /** No login server answered: the screen says so, and OK tries again. */
    private void onNoResponse(Exception failure) {
        loaded = false;
        updateWorldSelector();
        dismissDialog();
        // Not cancelable: OK retries the load, and Cancel only closes the dialog, leaving the
        // no-response text.
        dialog = new AlertDialogs.AlertDialogBuilder().setCancelable(false).setTitle(R.string.connection_failed)
                .setMessage(getString(R.string.no_response_from_login_server))
                .setNegativeButton(R.string.cancel)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        loadWorlds();
                    }
                }).create(getActivity());
        dialog.show();
    }

    private void showLoginLocked() {
        loaded = false;
        updateWorldSelector();
        dismissDialog();
        // Shown when the server offered no world at all.
        dialog = new AlertDialogs.AlertDialogBuilder().setCancelable(false)
                .setMessage(getString(R.string.the_login_is_locked_because_of_several_login_attempts_with_a_wrong_password))
                .setPositiveButton(R.string.ok).create(getActivity());
        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Set to null even when the dialog was already closed, so a stale reference is never
        // dismissed twice.
        dialog = null;
    }

    // ------------------------------------------------------------------ playing

    /** Starts the game on the chosen world. */
    public void onPlay() {
        final BkContext context = getContext();
        final PlayerProfile world = context.worlds.getCurrentProfile();
        // With no list or no chosen world, play only offers a retry of the load.
        if (!loaded || world == null) {
            dismissDialog();
            dialog = new AlertDialogs.AlertDialogBuilder().setCancelable(false)
                    .setMessage(getString(R.string.errormessageworldnotavailable))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            d.dismiss();
                            loadWorlds();
                        }
                    }).create(getActivity());
            dialog.show();
        } else if (world.ban != null && world.ban.warnLevel > 0) {
            dismissDialog();
            dialog = new AlertDialogs.AlertDialogBuilder().setCancelable(false)
                    .setTitle(world.getWorldStatusMessage(context))
                    .setMessage(world.getBanMessage(context))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            d.dismiss();
                            // below warn level 2 the ban is only a warning
                            if (world.ban.warnLevel < 2) {
                                login(world);
                            }
                        }
                    }).create(getActivity());
            dialog.show();
        } else {
            login(world);
        }
    }

    private void login(final PlayerProfile world) {
        final BkActivity activity = getActivity();
        activity.runRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                // Opens the session in the background request, before any of the steps in
                // onFinish.
                BkSession.openSession(activity);
            }

            @Override
            public void onFinish() {
                BkContext context = getContext();
                // Saved through the account manager only when the world has a numeric id.
                if (world.numericId != null) {
                    context.accountManager.saveLastWorld(world.numericId);
                }
                BkSession session = activity.getSession();
                // A new billing manager is set on every login, built from the context's payload.
                context.setBillingManager(new BillingManager(activity, PayloadFactory.createPayload(context)));
                Navigator navigator = new Navigator(LoginWorldsController.this);
                // A session whose player has no owner goes to nickname creation first; every other
                // case, including a missing session, opens the tabs.
                if (session != null && session.player != null && session.player.isOwnerless()) {
                    navigator.open(CreateAccountController.class, new Bundle());
                } else {
                    navigator.open(TabController.class, new Bundle());
                }
            }
        });
    }

    @Override
    public String getName() {
        return "LoginWorldsController";
    }
}
