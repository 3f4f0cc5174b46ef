/*
 * Modal that lists worlds in three sections, connected, recommended and the rest, all taken from
 * Worlds.current, and is notified through OnWorldSelected. Selecting any world passes it to
 * Worlds.current.select and then closes the modal with popController.
 */
package com.dorrefen.bk.controller.modal;

import com.dorrefen.bk.model.Worlds;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.World;
import com.dorrefen.bk.view.WorldItemListView;
import com.dorrefen.bk.view.items.WorldItemView;

public class WorldselectionController extends TitleModalController implements
		WorldItemView.OnSelectionListener {

	@Override
	public void onCreate() {
		super.onCreate();
		// A second setTitle call follows in onViewCreated, made after the base class has already
		// read getTitleText into the title bar.
		this.setTitle(R.string.choose_a_world);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = super.onCreateView(inflater, container);
		FrameLayout content = view.findViewById(R.id.content);
		inflater.inflate(R.layout.controller_worldselection, content, true);

		return view;
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		this.setTitle(R.string.wanted_resource);

		// Each section is made visible, given this controller as its selection listener, and then
		// handed its list from the shared Worlds.current.
		WorldItemListView vConnected = (WorldItemListView) findViewById(R.id.connected);
		vConnected.setVisibility(View.VISIBLE);
		vConnected.setOnSelectionListener(this);
		vConnected.setWorlds(Worlds.current.connected);

		WorldItemListView vRecommended = (WorldItemListView) findViewById(R.id.recommended);
		vRecommended.setVisibility(View.VISIBLE);
		vRecommended.setOnSelectionListener(this);
		vRecommended.setWorlds(Worlds.current.recommended);

		WorldItemListView vAvailable = (WorldItemListView) findViewById(R.id.available);
		vAvailable.setVisibility(View.VISIBLE);
		vAvailable.setOnSelectionListener(this);
		vAvailable.setWorlds(Worlds.current.rest);
	}

	@Override
	public void OnWorldSelected(World world) {
		// The choice is recorded on the shared Worlds.current before this modal is popped.
		Worlds.current.select(world);
		this.popController();
	}
}
