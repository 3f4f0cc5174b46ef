/*
 * Shows one building's poster image and sets the title bar to the selected habitat's name, both on
 * create and on each refresh. The image is found by name: the building identifier from buildingPk
 * is normalized, "_poster" is appended, the drawable id is looked up from that name, and the
 * bitmap is loaded through BitmapStore.
 */
package com.dorrefen.bk.controller;

import app.util.ResourceLookup;
import app.text.IdentifierNormalizer;
import com.dorrefen.bk.model.Session;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.util.BitmapStore;

/**
 * Shows the poster image of a building.
 * 
 */
public class BuildingPosterController extends Controller {

	@Override
	public void onCreate() {
		super.onCreate();
		setTitle(Session.current.selectedHabitat().name);
		updateTitleBar();
	}

	@Override
	public void refresh() {
		super.refresh();
		setTitle(Session.current.selectedHabitat().name);
		updateTitleBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.building_poster, null);
		Integer buildingId = getArguments().getInt("buildingPk");
		Building b = Session.current.model.buildings.findById(buildingId);

		ImageView poster = (ImageView) view.findViewById(R.id.poster);
		poster.setImageBitmap(BitmapStore.getBitmap(getContext(), ResourceLookup.getDrawableId(getContext(), IdentifierNormalizer.normalize(b.identifier) + "_poster")));
		return view;
	}
}
