/*
 * Lists a market building's exchange rates: one row per reference resource, with a "1 : n" caption
 * for each resource it trades against. setup reads the building from the "currentBuilding"
 * argument and iterates its marketRates, whose values are SparseIntArray rate tables. Rows become
 * clickable only when the selected habitat owns the building. A click opens
 * ExchangeResourcesController for that resource and building.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.util.IdCollections;
import android.util.SparseIntArray;
import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.ExchangeResourcesController;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.view.items.MarketRateView;

import java.util.Map;

public class MarketRatesController extends RedrawController {
	private Building building;
	private Integer buildingId;
	private Integer habitatId;
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		
		setHeader(getString(R.string.available_market_resources));
		
		setup();
	}

	@Override
	public void setup() {
		buildingId = getArguments().getInt("currentBuilding");
		building = Session.current.model.buildings.findById(buildingId);
		
		// Each row's id is set to its resource key before buildItem, which reads the id back to
		// find the reference resource.
		for(Integer resourceKey : IdCollections.keys(building.marketRates)) {
			MarketRateView marketRateView = new MarketRateView(getContext());
			marketRateView.setId(resourceKey);
			buildItem(building.marketRates.get(resourceKey), marketRateView);
			addView(marketRateView);
		}
	}
	
	public void buildItem(SparseIntArray rates, MarketRateView marketRateView) {
		// Taken from the view id set in setup; final so the click listener can capture it.
		final Integer referenceResourceId = marketRateView.getId();
		GameResource referenceResource = Session.current.model.resources.findById(referenceResourceId);
		habitatId = Session.current.selectedHabitatId;
		
		String resourcename = getString(referenceResource.nameId);
		marketRateView.setLabel(resourcename);
		marketRateView.setIcon(referenceResource.iconId);
		marketRateView.setTag(referenceResourceId);
		
		// A stored rate of 3 for a resource produces the caption "1 : 3" beside that resource's
		// icon.
		for(Integer rateKey : IdCollections.keys(rates)) {
			String amount = "1 : "+String.valueOf(rates.get(rateKey));
			GameResource resource = Session.current.model.resources.findById(rateKey);
			marketRateView.addCaptionView(resource.iconId, amount);
		}
		
		// Habitats without this building see the rates read-only, with no click listener attached.
		if(Session.current.habitats.get(habitatId).buildings.containsKey(building.primaryKey)) {
			marketRateView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onShowExchangeView(referenceResourceId);
				}
			});
		}
	}
	
	public void onShowExchangeView(Integer resourceKey) {
		Bundle arguments = new Bundle();
		arguments.putInt("resourceKey", resourceKey);
		// Passes the building id along with the resource key.
		arguments.putInt("currentBuilding", buildingId);
		getParentController().openController(ExchangeResourcesController.class, arguments);
	}
}
