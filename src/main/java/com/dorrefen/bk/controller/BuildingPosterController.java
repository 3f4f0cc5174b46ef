package com.dorrefen.bk.controller;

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
		setTitle(session().selectedHabitat().name);
		setResources();
	}

	@Override
	public void update() {
		super.update();
		setTitle(session().selectedHabitat().name);
		setResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		// The view is inflated without a parent, so it takes no layout parameters from the
		// container.
		View view = inflater.inflate(R.layout.building_poster, null);
		// The poster shown is fixed when the view is created; update only refreshes the title and
		// resources.
		Integer buildingId = getArguments().getInt("buildingPk");
		Building b = session().model.buildings.findById(buildingId);

		ImageView poster = (ImageView) view.findViewById(R.id.poster);
		poster.setImageBitmap(BitmapStore.getBitmap(context(), b.posterId));
		return view;
	}
}
