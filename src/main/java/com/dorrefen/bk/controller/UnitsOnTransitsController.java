/*
 * Shows one transit, passed as a serialized argument: where it comes from, where it goes with a
 * live countdown to arrival, and the units and resources it carries. setup empties four item lists
 * and refills them through setupSource, setupDestination, setupUnits and setupResources, so it can
 * run again on each refresh without duplicating rows. The source and the destination use the same
 * owner logic: a diplomacy icon chosen relative to the session's player, then a player row and an
 * alliance row built by setPlayerItem and setAllianceItem. Tapping a row passes map coordinates to
 * showCoordinates or opens a unit, player or alliance screen through the parent controller.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.modal.AllianceProfileController;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Transit;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.util.AllianceUtils;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.HeaderView;
import com.dorrefen.bk.view.items.InformationView;
import com.dorrefen.bk.view.items.TransitItem;
import com.dorrefen.bk.view.items.UnitItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class UnitsOnTransitsController extends Controller
{
	/**
	 * Set in onCreate from the "currentTransit" argument, and read by every setup method, so setup
	 * has to run after onCreate.
	 */
	Transit transit;
	String habitatName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(R.layout.view_troops_transit, container, false);
		return view;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		setTitle(Session.current.selectedHabitat().name);
		updateTitleBar();
		Bundle args = getArguments();

		transit = (Transit) args.getSerializable("currentTransit");
		habitatName = args.getString("currentHabitat");
	}

	@Override
	public void onViewCreated()
	{
		super.onViewCreated();
		setup();
	}

	@Override
	public void refresh()
	{
		super.refresh();

		// Views may only be changed on the UI thread, so the rebuild is posted there instead of
		// running on the caller's thread.
		runOnUiThread(new Runnable()
		{

			public void run()
			{
				setup();
			}
		});
	}

	public void setup()
	{
		// The title is set again on each setup so that a refresh picks up a change of the
		// session's selected habitat.
		setTitle(Session.current.selectedHabitat().name);
		updateTitleBar();

		// Each list is emptied before it is filled, because setup also runs on every refresh and
		// would otherwise append a second copy of every row.
		ItemListView sourceHabitatItem = (ItemListView) getView().findViewById(R.id.source_habitat);
		sourceHabitatItem.removeAllViews();
		ItemListView destinationHabitatItem = (ItemListView) getView().findViewById(R.id.destination_habitat);
		destinationHabitatItem.removeAllViews();
		ItemListView unitsItemList = (ItemListView) getView().findViewById(R.id.troops_list);
		unitsItemList.removeAllViews();
		ItemListView resourcesItemList = (ItemListView) getView().findViewById(R.id.resources_list);
		resourcesItemList.removeAllViews();

		setupSource(sourceHabitatItem);
		setupDestination(destinationHabitatItem);
		setupUnits(unitsItemList);
		setupResources(resourcesItemList);
	}

	public void setupSource(ItemListView items)
	{
		items.setHeader(getString(R.string.source_habitat));

		Habitat source = transit.source;
		HeaderView sourceHeaderItem = new HeaderView(getContext());
		items.addView(sourceHeaderItem);

		// A missing source, or one whose id is null, zero or negative, is shown as the market with
		// no owner rows. The null test comes before the comparison so that unboxing a null id
		// cannot throw.
		if (source == null || source.id == null || source.id <= 0)
		{
			// no valid source habitat: the transit comes from the market
			sourceHeaderItem.removeBottomText();
			sourceHeaderItem.makeRightIconInvisible();

			sourceHeaderItem.setIcon(R.drawable.center_habitat);
			sourceHeaderItem.setTopText(getString(R.string.market));
		}
		else
		{
			// find out the source owner
			Player habitatsPlayer = source.player;
			// An owner counts as absent when the player is null, its id is zero or negative, or it
			// has no nick. Such a habitat later gets the outlaw row and the no-alliance row.
			boolean noPlayer = habitatsPlayer == null || habitatsPlayer.id < 0 || habitatsPlayer.id == 0 || habitatsPlayer.nick == null;
			Integer diplomacyIconResId = null;
			// The session's own player gets the player icon. A foreign player whose alliance has a
			// positive id gets what getDiplomacyDrawable returns for that alliance. Every other
			// case, including a null result from that call, falls back to the neutral icon.
			if (!noPlayer && habitatsPlayer.id == Session.current.player.id)
			{
				diplomacyIconResId = R.drawable.player;
			}
			else if (!noPlayer && habitatsPlayer.getAlliance() != null && habitatsPlayer.getAlliance().getId() > 0)
			{
				diplomacyIconResId = AllianceUtils.getDiplomacyDrawable(Session.current.player, habitatsPlayer.getAlliance().getId());
			}

			if (diplomacyIconResId == null)
			{
				diplomacyIconResId = R.drawable.alliance_neutral;
			}

			// the source
			sourceHeaderItem.setLabel(source.name, source.points.toString());
			sourceHeaderItem.setIcon(R.drawable.center_habitat);
			sourceHeaderItem.setRightIcon(diplomacyIconResId);
			sourceHeaderItem.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					UnitsOnTransitsController.this.showCoordinates(new Point(source.mapX, source.mapY));
				}
			});

			// the player
			setPlayerItem(noPlayer, habitatsPlayer, items, source);

			// the alliance
			setAllianceItem(noPlayer, habitatsPlayer, items);
		}
	}

	public void setupDestination(ItemListView items)
	{
		items.setHeader(getString(R.string.target_habitat));

		final Habitat destination = transit.destination;
		// find out the destination owner
		Player habitatsPlayer = destination.player;
		// Uses the same owner rules as the source, but the destination has no market case and is
		// read without a null check.
		boolean noPlayer = habitatsPlayer == null || habitatsPlayer.id < 0 || habitatsPlayer.id == 0 || habitatsPlayer.nick == null;

		TransitItem transitHeaderItem = new TransitItem(getContext());
		Integer diplomacyIconResId = null;
		if (!noPlayer && habitatsPlayer.id == Session.current.player.id)
		{
			diplomacyIconResId = R.drawable.player;
		}
		else if (!noPlayer && habitatsPlayer.getAlliance() != null && habitatsPlayer.getAlliance().getId() > 0)
		{
			diplomacyIconResId = AllianceUtils.getDiplomacyDrawable(Session.current.player, habitatsPlayer.getAlliance().getId());
		}

		if (diplomacyIconResId == null)
		{
			diplomacyIconResId = R.drawable.alliance_neutral;
		}

		transitHeaderItem.setIcon(transit.getIconId());
		transitHeaderItem.setTopText(destination.name);
		transitHeaderItem.setCompleteDate(transit.destinationEta);
		// The bottom text joins the time left until destinationEta, measured against the current
		// session, with the arrival date. startCounter then keeps the countdown running toward the
		// same ETA.
		String durationString = StringUtils.formatMillis(DateTimeUtils.getDeltaTimeMillisLeft(transit.destinationEta, Session.current));
		transitHeaderItem.setBottomText(durationString + " - " + DateTimeUtils.getDateCompleteString(getContext(), transit.destinationEta));
		transitHeaderItem.startCounter(getActivity(), transit.destinationEta);
		transitHeaderItem.setTag(destination);
		transitHeaderItem.setRightIcon(diplomacyIconResId);
		transitHeaderItem.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				UnitsOnTransitsController.this.showCoordinates(new Point(destination.mapX, destination.mapY));
			}
		});

		items.addView(transitHeaderItem);

		setPlayerItem(noPlayer, habitatsPlayer, items, destination);

		setAllianceItem(noPlayer, habitatsPlayer, items);

	}

	/**
	 * For a real owner, the row shows the nick and points and opens that player's profile on tap.
	 * Otherwise it reads "outlaw" plus the id of whichever habitat is passed, source or
	 * destination, with 0 points. For the source, setupSource only gets here after checking that
	 * the id is non-null.
	 */
	public void setPlayerItem(boolean noPlayer, Player habitatsPlayer, ItemListView items, Habitat destination)
	{
		final Player player;
		HeaderView playerItem = new HeaderView(getContext());
		playerItem.setIcon(R.drawable.button_player);
		if (!noPlayer)
		{
			player = habitatsPlayer;
			playerItem.setLabel(player.nick, String.valueOf(player.points));
			playerItem.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// habitatsPlayer is effectively final, so the listener captures the same
					// player whose nick the row shows.
					onShowProfile(habitatsPlayer.id);
				}

			});
		}
		else
		{
			playerItem.setLabel(getString(R.string.outlaw) + " " + destination.id.toString(), ((Integer) 0).toString());
			playerItem.makeRightIconInvisible();

		}

		items.addView(playerItem);
	}

	public void setAllianceItem(boolean noPlayer, Player habitatsPlayer, ItemListView items)
	{
		HeaderView allianceItem = new HeaderView(getContext());
		allianceItem.setIcon(R.drawable.button_alliance);
		// This is the same alliance test as the icon choice. Only an alliance with a positive id
		// gets a named, tappable row; any other case gets "no alliance" with 0 points and no right
		// icon.
		if (!noPlayer && habitatsPlayer.getAlliance() != null && habitatsPlayer.getAlliance().getId() > 0)
		{
			allianceItem.setLabel(habitatsPlayer.getAlliance().getName(), habitatsPlayer.getAlliance().getPoints() + "");
			allianceItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onShowAllianceProfile(habitatsPlayer.getAlliance().getId());
				}
			});
		}
		else
		{
			allianceItem.setLabel(getString(R.string.no_alliance), ((Integer) 0).toString());
			allianceItem.makeRightIconInvisible();

		}

		items.addView(allianceItem);
	}

	public void setupUnits(ItemListView unitItemList)
	{
		// The map goes from unit id to count. Keys are sorted ascending so the row order does not
		// depend on the map's iteration order. For example, {7: 20, 3: 5} lists unit 3 with 5 and
		// then unit 7 with 20.
		final Map<Integer, Integer> units = transit.units;
		// A null or empty map hides the whole list, header included, instead of showing an empty
		// section.
		if (units == null || units.size() == 0)
		{
			unitItemList.setVisibility(View.GONE);
			return;
		}
		unitItemList.setVisibility(View.VISIBLE);
		unitItemList.setHeader(getString(R.string.transit_units));
		ArrayList<Integer> sortedKeys = new ArrayList<Integer>(units.keySet());
		Collections.sort(sortedKeys);
		for (Integer key : sortedKeys)
		{
			final Unit unit = Session.current.model.units.findById(key);

			UnitItem item = new UnitItem(getContext());
			item.setIcon(unit.iconId);

			// The primary key is stored as the row's tag and read back in the click handler, so
			// one kind of listener serves every unit row.
			item.setTag(unit.primaryKey);
			item.setLabel(getString(unit.nameId), units.get(key).toString());
			item.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Integer key = (Integer) v.getTag();
					onShowUnitDetails(key);

				}
			});
			unitItemList.addView(item);
		}

	}

	public void setupResources(ItemListView resourcesItemList)
	{
		// Follows the same pattern as setupUnits, mapping resource id to amount in ascending id
		// order, but these rows have no click action.
		Map<Integer, Integer> resources = transit.resources;
		if (resources == null || resources.size() == 0)
		{
			resourcesItemList.setVisibility(View.GONE);
			return;
		}
		resourcesItemList.setVisibility(View.VISIBLE);
		resourcesItemList.setHeader(getString(R.string.resources));

		ArrayList<Integer> sortedKeys = new ArrayList<Integer>(resources.keySet());
		Collections.sort(sortedKeys);
		for (Integer key : sortedKeys)
		{
			GameResource resource = Session.current.model.resources.findById(key);
			InformationView item = new InformationView(getContext());
			item.setIcon(resource.iconId);
			item.setLabel(getString(resource.nameId), resources.get(key).toString());

			resourcesItemList.addView(item);
		}
	}

	public void onShowHabitat(Habitat habitat)
	{
		showCoordinates(new Point(habitat.mapX, habitat.mapY));
	}

	/**
	 * This method shows detailed informations about a unit.
	 * 
	 * @param unitId - the PK of the unit
	 */
	public void onShowUnitDetails(Integer unitId)
	{
		Bundle arguments = new Bundle();
		arguments.putInt("unitPk", unitId);
		getParentController().openController(UnitDetailsViewController.class, arguments);
	}

	public void onShowAllianceProfile(int allianceId)
	{
		Bundle arguments = new Bundle();
		arguments.putInt("allianceId", allianceId);
		getParentController().openController(AllianceProfileController.class, arguments);
	}

	public void onShowProfile(int playerId)
	{
		Bundle arguments = new Bundle();
		arguments.putInt("playerId", playerId);
		getParentController().openController(ExternPlayerProfileController.class, arguments);
	}
}
