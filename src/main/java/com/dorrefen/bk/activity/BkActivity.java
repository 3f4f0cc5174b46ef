/*
 * Hosts the screens and the work that must run on the activity. onCreate builds a MainController
 * with the start screen as root, and setRoot drives each root controller through its lifecycle.
 * Network requests run one at a time on a shared background thread and finish on the UI thread. A
 * counter of running requests decides when the single progress dialog may close. Activity results
 * reach listeners through a dispatcher keyed by request code. A minimum-version check can block
 * the app until it is updated.
 */
package com.dorrefen.bk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;

import app.billing.MinVersionChecker;
import app.features.ActivityFeatures;
import app.support.ErrorDialogHandler;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.account.LoginHelper;
import com.dorrefen.bk.account.google.GoogleLoginHandler;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.GroupController;
import com.dorrefen.bk.controller.NavigationController;
import com.dorrefen.bk.controller.TabController;
import com.dorrefen.bk.controller.Navigator;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.dialog.BkProgressDialog;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.service.InitService;
import com.dorrefen.bk.ui.common.controller.MainController;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import network.NetworkRequest;
import presenter.DialogPresenter;
import host.ActivityResultHost;

/**
 * The activity hosting the screens: a {@link MainController} whose root is the start screen.
 * It runs network requests off the UI thread and shows their errors.
 */
public abstract class BkActivity extends Activity implements ActivityResultCaller, MinVersionCallback,
        ActivityResultHost {

    /**
     * One single-thread executor for the whole process, shared by every instance. Requests
     * therefore run one after another in the order they were submitted, never in parallel.
     */
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();

    /** The root controller. */
    public Controller controller;
    public Navigator navigator;
    public BkSession session;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected ErrorDialogHandler errorDialogHandler;
    protected GoogleLoginHandler googleLoginHandler;
    protected LoginHelper loginHelper;
    private final MinVersionChecker minVersionChecker = new MinVersionChecker();
    private final ActivityResultDispatcher activityResultDispatcher = new ActivityResultDispatcher();
    private final List<Dialog> alerts = new ArrayList<>();
    private BkProgressDialog progressDialog;
    /**
     * Counts requests and progress-showing tasks that have started but not yet returned to the UI
     * thread. It is changed only on the UI thread, and the progress dialog closes when it drops to
     * zero or below.
     */
    private int runningRequests;
    private boolean blockingNavigation;
    /**
     * Request codes handed out by registerForActivityResult start here and go up by one for each
     * registration.
     */
    private int nextRequestCode = 0x100;

    // ------------------------------------------------------------------ the game's parts

    /** @return the class of the start screen, root of the main navigation. */
    protected abstract Class<? extends Controller> getStartScreenClass();

    /** Creates the Google login handler of this store (may say "not available"). */
    protected abstract GoogleLoginHandler createGoogleLoginHandler();

    // ------------------------------------------------------------------ lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator = new Navigator(this);
        errorDialogHandler = new ErrorDialogHandler();
        // The Google handler must exist before the LoginHelper, which is given it.
        googleLoginHandler = createGoogleLoginHandler();
        loginHelper = new LoginHelper(googleLoginHandler, errorDialogHandler);
        // The "start-screen" bundle is the one onSaveInstanceState writes. Without a saved state
        // the start screen gets an empty bundle.
        Bundle args = savedInstanceState != null ? savedInstanceState.getBundle("start-screen") : null;
        showStartScreen(args);
        // The checker answers through onLoaded or onLoadFailed on this activity.
        minVersionChecker.load(this, this);
        startInitService();
        // The intent that started the activity is handled once here and again by
        // handlePendingIntent; handleIntent does nothing in this class.
        handleIntent(getIntent());
    }

    /** Starts the service that restores purchases left unfinished (it waits for a session). */
    protected void startInitService() {
        Intent init = new Intent(this, InitService.class).setAction("init");
        // From Android O on, the service is started as a foreground service, since background
        // starts are restricted there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(init);
        } else {
            startService(init);
        }
    }

    /** Builds the main navigation with the start screen as root and shows it. */
    protected void showStartScreen(Bundle args) {
        MainController main = (MainController) Controller.newInstance(MainController.class, new Bundle(), this, null);
        main.inflate(LayoutInflater.from(this), null);
        // The start screen becomes the root of the main navigation; an empty bundle stands in when
        // no saved state was given.
        main.setRootController(getStartScreenClass(), args != null ? args : new Bundle());
        setRoot(main);
    }

    private void setRoot(Controller root) {
        // The old root is paused, stopped and destroyed before the new view is set. Its onStop is
        // what unregisters its observer receiver.
        Controller old = this.controller;
        if (old != null) {
            old.onPause();
            old.onStop();
            old.onDestroy();
        }
        this.controller = root;
        setContentView(root.getView());
        // The new root's view is already in place when it is told it is attached, started and
        // resumed, in that order.
        root.onAttached();
        root.onStart();
        root.onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While resumed, this activity is the app's visible activity and the one the dialog
        // presenter shows dialogs on. onPause undoes both.
        getBkContext().setVisibleActivity(this);
        DialogPresenter.instance.attach(this);
    }

    @Override
    protected void onPause() {
        getBkContext().setVisibleActivity(null);
        DialogPresenter.instance.detach(this);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Controller root = controller;
        if (root instanceof MainController) {
            // Only a StartScreenController on top of the main navigation saves state. Once the
            // game screens are shown, nothing is written and a restart begins with a fresh start
            // screen.
            Controller first = ((MainController) root).getLastController();
            if (first instanceof com.dorrefen.bk.controller.StartScreenController) {
                Bundle state = new Bundle();
                ((com.dorrefen.bk.controller.StartScreenController) first).saveState(state);
                outState.putBundle("start-screen", state);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed before the activity goes, so none stays tied to a destroyed window.
        dismissAlerts();
        hideProgressDialog();
        if (controller != null) {
            controller.onPause();
            controller.onStop();
            controller.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the new intent the one handlePendingIntent will handle later.
        setIntent(intent);
        handleIntent(intent);
    }

    /** Intents from notifications: "autologin" logs in again, "sessionupdate" updates the session. */
    protected void handleIntent(Intent intent) {
    }

    /** Runs the command of the intent that started the activity, once the screens exist. */
    public void handlePendingIntent() {
        handleIntent(getIntent());
    }

    @Override
    public void onBackPressed() {
        if (controller != null) {
            // The back key goes to the root controller whenever there is one. The activity's own
            // back handling, which finishes it, runs only without a root.
            controller.handleBack();
        } else {
            super.onBackPressed();
        }
    }

    // ------------------------------------------------------------------ access

    public BkContext getBkContext() {
        return (BkContext) getApplicationContext();
    }

    public BkContext context() {
        return getBkContext();
    }

    public BkContext getAppContext() {
        return getBkContext();
    }

    public BkSession getSession() {
        // Reads the session from the app context on every call, so the field follows a session
        // started or ended elsewhere.
        session = getBkContext().session;
        getBkContext().updateSessionAliases();
        return session;
    }

    public Controller getController() {
        return controller;
    }

    /** Sets the root controller; null logs out and shows the start screen. */
    public void setController(Controller controller) {
        // A null controller logs out and starts over with the start screen. Any other controller
        // becomes the root directly.
        if (controller == null) {
            clearSession();
            showStartScreen(null);
        } else {
            setRoot(controller);
        }
    }

    /** Ends the session and goes back to the start screen. */
    public void clearSession() {
        BkContext context = getBkContext();
        BkSession current = context.session;
        if (current != null) {
            // With a MainController root, the session leaves through leaveSession. With any other
            // root, the context's session is simply set to null.
            if (controller instanceof MainController) {
                current.leaveSession((MainController) controller, null);
            } else {
                context.session = null;
            }
        }
        // Receivers registered for the session are removed whether or not a session existed.
        context.receiverRegistry.unregisterAll();
        session = null;
        context.updateSessionAliases();
    }

    public int getSelectedWorldId() {
        BkContext context = getBkContext();
        // Returns -1 when no world profile is selected or the profile has no numeric id.
        return context.worldManager.getCurrentProfile() != null
                && context.worldManager.getCurrentProfile().numericId != null
                ? context.worldManager.getCurrentProfile().numericId : -1;
    }

    /** Opens a screen on the navigation the player sees (the selected tab in the game). */
    public void openController(Class controllerClass, Bundle args) {
        Controller target = controller;
        // In the game the main navigation's top is a TabController, and the screen opens in its
        // selected tab. Otherwise it opens on the root controller itself.
        if (controller instanceof MainController) {
            Controller top = ((MainController) controller).getLastController();
            if (top instanceof com.dorrefen.bk.controller.TabController) {
                target = ((com.dorrefen.bk.controller.TabController) top).getSelectedNavigation();
            }
        }
        if (target != null) {
            target.openController(controllerClass, args);
        }
    }

    /** Formats chat texts (emoji). */
    public BkContext.TextFormatter getChatFormatter() {
        return getBkContext().getTextFormatter();
    }

    /** The optional features of this activity (video offers): none in this build. */
    public ActivityFeatures getFeatures() {
        return null;
    }

    public View getRootView() {
        return controller == null ? null : controller.getView();
    }

    public ErrorDialogHandler getErrorDialogHandler() {
        return errorDialogHandler;
    }

    public ActivityResultDispatcher getActivityResultDispatcher() {
        return activityResultDispatcher;
    }

    public int getVersionCode() {
        try {
            // Any failure to read the package info gives a version code of 0.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ login

    public GoogleLoginHandler getLoginManager() {
        return googleLoginHandler;
    }

    public GoogleLoginHandler getGoogleLoginHandler() {
        return googleLoginHandler;
    }

    public String getGoogleAccountToken() {
        // Returns null when no Google token was stored under "last-google-plus-token".
        return getBkContext().getAccountPreferences().getString("last-google-plus-token", null);
    }

    public void connectWithFacebook(ILoginWorldsLoader worldsLoader) {
        loginHelper.startLogin(this, null, worldsLoader);
    }

    public void connectWithGoogle(ILoginWorldsLoader worldsLoader) {
        loginHelper.startGoogleLogin(worldsLoader);
    }

    public void onFacebookFlowFinished() {
        hideProgressDialog();
    }

    /** Starts over with the account just logged in: back to the start screen, worlds reloaded. */
    public void reloadAfterLogin() {
        // Ends the session first, so the new start screen loads its worlds for the account just
        // logged in.
        clearSession();
        showStartScreen(null);
    }

    // ------------------------------------------------------------------ requests

    public boolean isBlockingNavigation() {
        return blockingNavigation;
    }

    /**
     * Runs the request: execute off the UI thread, then onStart and onFinish on it. A failure is
     * shown by the error dialog handler.
     */
    public void executeRequest(final NetworkRequest request, final boolean showProgress) {
        // Only one progress dialog exists at a time. Further requests just raise the counter, and
        // the dialog closes when the last of them returns.
        if (showProgress) {
            showProgressDialog();
        }
        // Incremented on the calling thread before the task is queued and decremented in the UI
        // runnable, so every request is counted exactly once.
        runningRequests++;
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                // Only NetworkException and RuntimeException are turned into a reported failure.
                Exception failure = null;
                try {
                    request.execute();
                } catch (NetworkException e) {
                    failure = e;
                } catch (RuntimeException e) {
                    failure = e;
                }
                final Exception error = failure;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The counter drops and the dialog may close even when the activity is
                        // finishing, so the count stays balanced.
                        runningRequests--;
                        if (runningRequests <= 0) {
                            hideProgressDialog();
                        }
                        // On a finishing activity the request's callbacks and error dialogs are
                        // skipped.
                        if (isFinishing()) {
                            return;
                        }
                        if (error == null) {
                            // On success onStart and onFinish both run here, on the UI thread, one
                            // right after the other and after execute. onStart does not run before
                            // the work.
                            request.onStart();
                            request.onFinish();
                        } else if (error instanceof NetworkClientCommand) {
                            errorDialogHandler.handleCommand((NetworkClientCommand) error, BkActivity.this);
                        } else {
                            errorDialogHandler.showError(error, BkActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs a task off the UI thread, then its post-execution step on it; a failure is shown by the
     * error dialog handler.
     */
    public void executeTask(final NetworkTask task) {
        executeTask(task, false);
    }

    public void executeTask(final NetworkTask task, final boolean showProgress) {
        // One error listener serves both paths. It ignores errors once the activity is finishing
        // and otherwise routes them like executeRequest does.
        NetworkTask.ErrorListener listener = new NetworkTask.ErrorListener() {
            @Override
            public void onError(Throwable error) {
                if (isFinishing()) {
                    return;
                }
                if (error instanceof NetworkClientCommand) {
                    errorDialogHandler.handleCommand((NetworkClientCommand) error, BkActivity.this);
                } else {
                    errorDialogHandler.showError((Exception) error, BkActivity.this);
                }
            }
        };
        // Without progress the task starts as it is and is not counted in runningRequests.
        if (!showProgress) {
            task.start(listener);
            return;
        }
        showProgressDialog();
        // With progress the task is wrapped so the counter and dialog are handled in its
        // post-execution step, before the task's own onPostExecute runs.
        runningRequests++;
        new NetworkTask() {
            @Override
            public void execute() throws NetworkException {
                task.execute();
            }

            @Override
            public void onPostExecute() {
                runningRequests--;
                if (runningRequests <= 0) {
                    hideProgressDialog();
                }
                task.onPostExecute();
            }
        }.start(listener);
    }

    public void executeRequest(NetworkRequest request) {
        executeRequest(request, true);
    }

    public void runRequest(NetworkRequest request) {
        executeRequest(request, true);
    }

    public void runRequest(NetworkRequest request, boolean showProgress) {
        executeRequest(request, showProgress);
    }

    public void startRequest(NetworkRequest request, boolean showProgress) {
        executeRequest(request, showProgress);
    }

    // ------------------------------------------------------------------ screens and dialogs

    /** Rebuilds the screen on top (in the game, the selected tab's top screen). */
    public void refresh() {
        Controller top = controller;
        // Walks down from the root: a TabController leads to its selected navigation, a
        // NavigationController to its current screen. For example root, then tabs, then the
        // selected tab's navigation, then its top screen, which is refreshed.
        while (top instanceof NavigationController || top instanceof TabController) {
            Controller next = top instanceof TabController ? ((TabController) top).getSelectedNavigation()
                    : ((NavigationController) top).getCurrentController();
            // Stops when there is no next level or a level returns itself, so the walk cannot
            // loop.
            if (next == null || next == top) {
                break;
            }
            top = next;
        }
        // When the walk ends on a GroupController, nothing is refreshed.
        if (top != null && !(top instanceof GroupController)) {
            top.refresh();
        }
    }

    public void refreshDelayed(int millis) {
        // Runs on the main looper, so the refresh happens on the UI thread whichever thread asked
        // for it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, millis);
    }

    /** Closes the screen on top. */
    public void closeController() {
        if (controller != null) {
            controller.handleBack();
        }
    }

    /** Leaves the game: ends the session and closes the activity. */
    public void exit(Object reason) {
        clearSession();
        finish();
    }

    public void showProgressDialog() {
        // No new dialog while one is shown or the activity is finishing. A second call therefore
        // does not stack dialogs.
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new BkProgressDialog.Builder(this).setMessage(getString(R.string.loading)).create();
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** Remembers a dialog so that {@link #dismissAlerts()} can close it. */
    public void addAlert(Dialog dialog) {
        alerts.add(dialog);
    }

    public void dismissAlerts() {
        // Only dialogs still showing are dismissed, but the whole list is cleared, so each dialog
        // is handled once.
        for (Dialog d : alerts) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        alerts.clear();
    }

    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when no view has focus.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Opens this app's page in the store so the player can rate it. */
    public void openRating(Object unused) {
        getBkContext().getStoreLinks().openAppPage(getPackageName());
    }

    // ------------------------------------------------------------------ minimum version

    @Override
    public void onLoaded() {
        int version = getVersionCode();
        // Compares the installed version code with the minimum the checker loaded.
        if (minVersionChecker.isBelowMinSupported(version)) {
            // Set before the dialog shows and never reset; the dialog cannot be cancelled, and its
            // OK button opens the store page and finishes the activity.
            blockingNavigation = true;
            new AlertDialogs.AlertDialogBuilder().setCancelable(false).setTitle(R.string.verify)
                    .setMessage(getString(R.string.update_required))
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        openRating(null);
                        finish();
                    }).create(this).show();
        }
    }

    @Override
    public void onLoadFailed() {
        // the limits stay unknown: every version may play
    }

    // ------------------------------------------------------------------ activity results

    @Override
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(final ActivityResultContract<I, O> contract,
            final ActivityResultCallback<O> callback) {
        // Each registration takes the next request code, so launchers registered on one activity
        // never share a code.
        final int requestCode = nextRequestCode++;
        // The raw result is parsed by the contract and handed to the callback. The listener stays
        // registered, so a launcher can be launched again until unregister is called.
        activityResultDispatcher.register(requestCode, (activity, code, resultCode, data) ->
                callback.onActivityResult(contract.parseResult(resultCode, data)));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input, ActivityOptionsCompat options) {
                // Null options start the activity without an options bundle.
                startActivityForResult(contract.createIntent(BkActivity.this, input), requestCode,
                        options != null ? options.toBundle() : null);
            }

            @Override
            public ActivityResultContract<I, ?> getContract() {
                return contract;
            }

            @Override
            public void unregister() {
                activityResultDispatcher.unregister(requestCode);
            }
        };
    }

    /** Starts the activity; its result goes to the listener. */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, final ActivityResultHost.ActivityResultListener listener) {
        // The caller picks the code. A code already in use, including one from
        // registerForActivityResult, gets this listener instead, because the dispatcher keeps one
        // listener per code.
        activityResultDispatcher.register(requestCode, (activity, code, resultCode, data) ->
                listener.onActivityResult(code, resultCode, data));
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the dispatcher after the platform's own handling.
        activityResultDispatcher.dispatch(this, requestCode, resultCode, data);
    }

    /** Hands activity results to the listener registered for their request code. */
    public static class ActivityResultDispatcher {
        /**
         * One listener per request code; registering a code again replaces the listener stored for
         * it.
         */
        private final SparseArray<bk.activity.callbacks.ActivityResultListener> listeners = new SparseArray<>();

        public void register(int requestCode, bk.activity.callbacks.ActivityResultListener listener) {
            listeners.put(requestCode, listener);
        }

        public void unregister(int requestCode) {
            listeners.remove(requestCode);
        }

        void dispatch(BkActivity activity, int requestCode, int resultCode, Intent data) {
            // Results whose code has no listener are dropped. A dispatched listener is not
            // removed.
            bk.activity.callbacks.ActivityResultListener listener = listeners.get(requestCode);
            if (listener != null) {
                listener.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }
}
