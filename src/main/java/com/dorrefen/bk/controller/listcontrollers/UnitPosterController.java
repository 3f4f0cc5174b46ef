/*
 * Shows a single full poster image for the unit whose id arrives in the "currentUnit" argument. It
 * does this by inflating the unit_poster layout and setting the image of its image view.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.model.Session;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Unit;

public class UnitPosterController extends Controller {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		// The layout is inflated without a parent, so the container's layout params are not
		// applied.
		View view = inflater.inflate(R.layout.unit_poster, null);
		Unit unit = Session.current.model.units.findById(this.getArguments().getInt("currentUnit")); //$NON-NLS-1$
		ImageView unitPoster = (ImageView)view.findViewById(R.id.bk_building_item_image);
		unitPoster.setImageResource(unit.posterId);
		return view;
	}
}
