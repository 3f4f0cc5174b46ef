/*
 * Backs the Debug-Settings screen and the static debug flags that other code reads. Five boolean
 * overrides live in the app preferences, each with a getter that defaults to false and a setter
 * that applies the change. getEnabledSubTypes turns four of them into sub-type numbers, and
 * createSections reloads the memory data source and hands it, together with that set, to a single
 * section. sendToast posts a message as a local broadcast, but only while the context is in debug
 * mode.
 */
package com.dorrefen.bk.ui.general.debug;

import debugmenu.DebugMemoryDataSource;
import debugmenu.DebugMemoryEventListener;
import debugmenu.DebugMemorySection;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DebugMemoryController extends ListViewController {

	private DebugMemoryEventListener listener;
	private DebugMemoryDataSource memory;

	@Override
	public String getControllerName() {
		return "DebugMemoryController";
	}

	@Override
	protected void onInitialize() {
		memory = new DebugMemoryDataSource();
		listener = new DebugMemoryEventListener(this);
	}

	@Override
	protected List createSections() {
		memory.loadItems(getBkContext());
		// A new set is built on every call, so unlike the other list controllers there is no
		// shared field to clear.
		final Set enabledSubTypes = getEnabledSubTypes();
		List sections = new ArrayList(1);
		sections.add(new DebugMemorySection(memory, getActivity(), listener, enabledSubTypes));
		return sections;
	}

	/**
	 * Sends a local broadcast "debug-display-toast" carrying the message,
	 * only in debug mode.
	 *
	 * @param message
	 *            Toast message
	 */
	public static void sendToast(BkContext context, String message) {
		if (context.isDebug()) {
			final Intent messageIntent = new Intent("debug-display-toast");
			messageIntent.putExtra("content", message);
			// LocalBroadcastManager delivers only within this process. A receiver must be
			// registered through it for the same action and read the content extra.
			LocalBroadcastManager.getInstance(context).sendBroadcast(
					messageIntent);
		}
	}

	public static boolean isForceOldFaq(BkContext context) {
		// Each getter and its setter must use the identical key string; with a mismatch the getter
		// would never see the setter's value and would keep returning false.
		return context.getAppPreferences().getBoolean("override-force-old-faq", false);
	}

	public static boolean isBackgroundRequestToasts(BkContext context) {
		return context.getAppPreferences().getBoolean(
				"debug-display-toast-background-requests", false);
	}

	public static boolean isShowAllAnimations(BkContext context) {
		return context.getAppPreferences().getBoolean("override-show-all-animations", false);
	}

	public static boolean isNightMode(BkContext context) {
		return context.getAppPreferences().getBoolean("override-night-mode", false);
	}

	public static void setNightMode(BkContext context, boolean on) {
		context.getAppPreferences().edit().putBoolean("override-night-mode", on).apply();
	}

	/**
	 * This override has a getter and a setter but no entry in getEnabledSubTypes.
	 */
	public static boolean isForceOutOfMemoryOnNextRequest(BkContext context) {
		return context.getAppPreferences().getBoolean(
				"override-force-out-of-memory-on-next-request", false);
	}

	public static void setForceOutOfMemoryOnNextRequest(BkContext context,
			boolean force) {
		context.getAppPreferences().edit()
				.putBoolean("override-force-out-of-memory-on-next-request", force)
				.apply();
	}

	public static void setShowAllAnimations(BkContext context, boolean showAll) {
		context.getAppPreferences().edit()
				.putBoolean("override-show-all-animations", showAll).apply();
	}

	public static void setBackgroundRequestToasts(BkContext context,
			boolean showToast) {
		context.getAppPreferences().edit().putBoolean("debug-display-toast-background-requests", showToast)
				.apply();
	}

	public static void setForceOldFaq(BkContext context, boolean forceOldFaq) {
		context.getAppPreferences().edit()
				.putBoolean("override-force-old-faq", forceOldFaq).apply();
	}

	@Override
	public void onSetupView() {
		super.onSetupView();
		setTitleText("Debug-Settings");
	}

    public Set getEnabledSubTypes() {
        // Maps night mode to 5, show-all-animations to 6, forced old FAQ to 8 and background
        // request toasts to 10. For example, with only night mode and old FAQ on, the result is
        // {5, 8}.
        final Set enabledSubTypes = new HashSet();
        final BkContext context = getBkContext();
        if (DebugMemoryController.isNightMode(context)) {
            enabledSubTypes.add(5);
        }
        if (DebugMemoryController.isShowAllAnimations(context)) {
            enabledSubTypes.add(6);
        }
        if (DebugMemoryController.isForceOldFaq(context)) {
            enabledSubTypes.add(8);
        }
        if (DebugMemoryController.isBackgroundRequestToasts(context)) {
            enabledSubTypes.add(10);
        }
        return enabledSubTypes;
    }
}
