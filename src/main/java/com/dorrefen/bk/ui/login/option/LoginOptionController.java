/*
 * Lists the login options in a single section built from a worlds loader passed in through the
 * controller arguments. show() stores the loader in a Bundle under "StartScreenController", and
 * initHelpers and onStart read it back under that same key, so all three must stay in step.
 * createSections passes the loader and a count from HelpshiftBridge to the section builder, then
 * wraps the builder in one cell binder. A local broadcast on
 * "notification-count-intent-filter-name" calls refresh(). The receiver is registered in onStart
 * and unregistered in onDestroyView.
 */
package com.dorrefen.bk.ui.login.option;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.support.HelpshiftBridge;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import login.LoginCellBinder;
import login.LoginOptionListener;
import login.LoginSectionBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller listing the login options.
 */
public class LoginOptionController extends ListViewController
{
	private LoginSectionBuilder sectionBuilder;
	private LoginOptionListener optionListener;
	private ILoginWorldsLoader worldsLoader;
	

	/**
	 * Kept in a final field so that the instance registered in onStart is the same one
	 * unregistered in onDestroyView.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	public static void show(Controller parentController, ILoginWorldsLoader listener)
	{
		Bundle arguments = new Bundle(1);
		arguments.putSerializable("StartScreenController", listener);
		parentController.showController(LoginOptionController.class, arguments);
	}
	
	/**
	 * Asks the given loader to load the worlds.
	 * @param listener the loader, may be null
	 */
	public static void reloadWorlds(ILoginWorldsLoader listener)
	{
		// A null loader makes this a no-op.
		if (listener != null)
		{
			listener.loadWorlds();
		}
	}
	
	
	
	/**
	 * Override from ListViewController
	 */
	@Override
	protected void initHelpers()
	{
		sectionBuilder = new LoginSectionBuilder(getActivity());
		// the list is first built before onStart: its rows need the loader already
		worldsLoader = (ILoginWorldsLoader) getArguments().getSerializable("StartScreenController");
		optionListener = new LoginOptionListener(this, getActivity().getLoginManager());
	}

	/**
	 * Override from ListViewController
	 */
	@Override
	protected List createSections()
	{
		// The bridge is enabled before its count is read below, and only when the context reports
		// support as enabled.
		if (getContext().isSupportEnabled())
		{
			HelpshiftBridge.enable();
		}

		sectionBuilder.setWorldsLoader(worldsLoader);
		sectionBuilder.setUnreadCount(HelpshiftBridge.getPlayerLevel());
		sectionBuilder.rebuildItems(getContext());
		
		// Sized for the one section this list has.
		List sections = new ArrayList<>(1);
		sections.add(new LoginCellBinder(sectionBuilder, getActivity(), optionListener));
		
		return sections;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Reads the loader from the arguments again on every start, replacing the one set in
		// initHelpers, so later createSections calls use the argument value.
		this.worldsLoader = (ILoginWorldsLoader)this.getArguments().getSerializable("StartScreenController");
		
		super.setTitle(R.string.login_data);

		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
		IntentFilter filter = new IntentFilter("notification-count-intent-filter-name");
		// Registered on every start, so refresh() runs for each matching local broadcast until
		// onDestroyView.
		manager.registerReceiver(receiver, filter);
	}

	/**
     * Override from Controller
     */
    @Override
	public String getControllerName() {
    	return "LoginOptionController";
    }
    
    @Override
    public void onDestroyView() {

		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
		// Removes the registration made in onStart before the superclass tears down the view.
		manager.unregisterReceiver(receiver);

		super.onDestroyView();
    }
}
