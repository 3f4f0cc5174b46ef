/*
 * Builds the detail screen for one habitat chosen on the map, reading it as a MapHabitat from the
 * arguments under BUNDLE_ARG_MAP_HABIBAT. setup() rebuilds every section from scratch: outbound
 * defending and attacking troops summed over all of the player's habitats, transits to or from the
 * target, info rows for castle, owner and alliance, the copy and highlight specials, the allowed
 * actions, and the dusk and dawn times. setup() runs once in onViewCreated and again whenever
 * refresh() posts it to the UI thread. Each section clears its list before filling it, so running
 * setup again does not duplicate rows. Clicks open other controllers through the parent
 * controller, passing the target habitat or its id in a Bundle.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.modal.AllianceProfileController;
import com.dorrefen.bk.map.MapUtil;
import com.dorrefen.bk.map.data.MapHabitat;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.Transit;
import com.dorrefen.bk.model.Transits;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.util.AllianceUtils;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.IconTextBottomTextIconItem;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.IconTextIconItem;
import com.dorrefen.bk.view.items.InformationView;
import com.dorrefen.bk.view.items.TransitItem;
import com.dorrefen.bk.view.items.UnitItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapActionController extends Controller {
	
	/**
	 * Argument key for the target habitat, read in setup() and reused unchanged when forwarding
	 * the target to the support, resources, attack and spy controllers.
	 */
	public static final String BUNDLE_ARG_MAP_HABIBAT = "map_habitat";
	
	ItemListView listInfo;
	IconTextBottomTextIconItem vHabitatName;
	IconTextBottomTextIconItem vPlayerName;
	IconTextBottomTextIconItem vAllianceName;
	
	ItemListView listTransits;
	
	/** Habitat special like copy link or higlight */
	ItemListView listSpecials;
	IconTextIconItem vCopyHabitatLink;
	IconTextIconItem vHighlightHabitat;
	
	ItemListView listActions;
	IconTextIconItem vSupport;
	IconTextIconItem vSendResources;
	IconTextIconItem vAttackHabitat;
	IconTextIconItem vSendSpy;
	
	ItemListView listExtAttackingTroop;
	ItemListView listExDefTroop;
	
	/**
	 * Target habitat, reloaded from the arguments on every setup(); every section and click
	 * handler reads it.
	 */
	private MapHabitat destHabitat;
	
	/**
	 * Formatted end of newbie protection and whether it is still running, both set by
	 * determineNewbie.
	 */
	private String newbieEndDate;
	private boolean isNewbie;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.controller_map_action, container, false);
		return view;
	}
	
	@Override
	public void refresh() {
		// setup() touches views, so refresh() always posts it to the UI thread and can be called
		// from any thread.
		runOnUiThread(new Runnable () {
			@Override
			public void run() {
				setup();
			}
		});
	}
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		setup();
	}

	public void setup() {
		// The argument must be present and must be a MapHabitat; the cast and the later field
		// reads assume a non-null value.
		destHabitat = (MapHabitat)getArguments().get(BUNDLE_ARG_MAP_HABIBAT);
		// Must run before setupBelsaRen and setupHabitatActions, which both read isNewbie and
		// newbieEndDate computed here.
		determineNewbie(destHabitat.creationDate);
		setupExternalDefendingTroops();
		setupExternalAttackingTroops();
		setupTransit();
		// The title names the player's currently selected habitat, not the target shown below it.
		setTitle(Session.current.selectedHabitat().name);
		updateTitleBar();
		setupBelsaRen();
		setupHabitatSpecials();
		setupHabitatActions();
		setupDayAndNight();
	}
	
	/**
	 * Fills the info list with three rows: castle, owner and alliance. It then shows a protection
	 * notice; vacation protection takes precedence over newbie protection.
	 */
	public void setupBelsaRen() {
		listInfo = (ItemListView)findViewById(R.id.habitat_info);
		listInfo.removeAllViews();
		listInfo.setHeader(getContext().getString(R.string.castle));
		
		//Habitat
		vHabitatName = new IconTextBottomTextIconItem(getActivity().context());
		vHabitatName.setIcon(R.drawable.center_habitat);
		// The diplomacy icon compares the current player with the target's alliance id, which is
		// passed as null when the target has no player or no alliance.
		vHabitatName.setRightIcon( 
				AllianceUtils.getDiplomacyDrawable(
					Session.current.player,
					destHabitat.player != null && destHabitat.player.alliance != null ? destHabitat.player.alliance.id : null));
		vHabitatName.setLabel(destHabitat.name);
		vHabitatName.setValueText(String.valueOf(destHabitat.points));
		vHabitatName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Point point = new Point(destHabitat.mapX, destHabitat.mapY);
				//Open map controller
				showCoordinates(point);
			}
		});
		listInfo.addView(vHabitatName);
		//Player
		if(destHabitat.npc) {
			// An npc habitat has no player to read, so its row shows the outlaw label with the
			// habitat id and the habitat's own points, and has no click listener. The else branch
			// reads destHabitat.player without a null check, so any habitat that is not npc is
			// expected to have a player.
			vPlayerName = new IconTextBottomTextIconItem(getActivity().context());
			vPlayerName.setIcon(R.drawable.button_player);
			vPlayerName.setRightIcon(R.drawable.clickable_arrow);
			vPlayerName.setLabel(getString(R.string.outlaw)+ " " + destHabitat.id );
			vPlayerName.setValueText(String.valueOf(destHabitat.points));
		}
		else {
			vPlayerName = new IconTextBottomTextIconItem(getActivity().context());
			vPlayerName.setIcon(R.drawable.button_player);
			vPlayerName.setRightIcon(R.drawable.clickable_arrow);
			vPlayerName.setLabel(destHabitat.player.nick);
			vPlayerName.setValueText(String.valueOf(destHabitat.player.points));
			vPlayerName.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					//Open Profile information
					onShowExternalPlayer();
				}
			});
		}
		listInfo.addView(vPlayerName);
		//Alliance
		vAllianceName = new IconTextBottomTextIconItem(getActivity().context());
		vAllianceName.setIcon(R.drawable.button_alliance);
		vAllianceName.setRightIcon(R.drawable.clickable_arrow);
		if(destHabitat.player != null && destHabitat.player.alliance != null) {
			vAllianceName.setLabel(destHabitat.player.alliance.name);
			vAllianceName.setValueText(String.valueOf(destHabitat.player.alliance.points));
			vAllianceName.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					//Open Alliance information
					onShowExternalAlliance();
				}
			});
		}
		else {
			vAllianceName.setLabel(getString(R.string.no_alliance));	 
			vAllianceName.setValueText(String.valueOf(0));
		}
		listInfo.addView(vAllianceName);
		//Free habitat
		if(destHabitat.isFree()) {
			// For a free habitat the owner and alliance rows lose their arrows and listeners, even
			// when the branches above attached them.
			vPlayerName.removeRightIcon();
			vPlayerName.setOnClickListener(null);
			vAllianceName.removeRightIcon();
			vAllianceName.setOnClickListener(null);
		}
		
		TextView vInfoText = (TextView)findViewById(R.id.habitat_special_info);
		// The notice is shown only for habitats that are not free, and at most one text appears:
		// vacation first, otherwise newbie protection with its end date.
		if(!destHabitat.isFree()) {
			if(destHabitat.player != null && destHabitat.player.isOnVacation) {
				vInfoText.setText(getString(R.string.castle_is_protected_by_vacation_protection));
				vInfoText.setVisibility(View.VISIBLE);
			}
			else if(isNewbie) {
				vInfoText.setText(getString(R.string.castle_is_protected_by_newbie_protection_until, newbieEndDate));
				vInfoText.setVisibility(View.VISIBLE);
			} else {
				vInfoText.setVisibility(View.GONE);
			}
		} else {
			vInfoText.setVisibility(View.GONE);
		}
			
	}
	
	/**
	 * The end of protection is the creation time plus newbieProtectionDays converted to
	 * milliseconds. For example, 7 days adds 604,800,000 ms. The habitat counts as newbie while
	 * the current time is still before that end.
	 */
	private void determineNewbie(Date startDate) {
		long createMillis = startDate.getTime();
		long newbieProtectionMillis = Session.current.defaultvalues.newbieProtectionDays * 24 * 60 * 60 * 1000;
		long result =createMillis + newbieProtectionMillis;
		Date newEnd = new Date(result);
		newbieEndDate = DateTimeUtils.getDateCompleteString(getContext(), newEnd);
		long nowMillis = new Date().getTime();
		isNewbie = nowMillis < newEnd.getTime();
	}
	
	public void setupHabitatSpecials() {
		listSpecials = (ItemListView)findViewById(R.id.habitat_specials);
		listSpecials.removeAllViews();
		// Empty header: this list has no title, only the two centred rows.
		listSpecials.setHeader("");
		
		//Copy habitat link
		vCopyHabitatLink = new IconTextIconItem(getActivity().context());
		vCopyHabitatLink.centerText();
		vCopyHabitatLink.setIcon(R.drawable.pasteboard_castle_icon);
		vCopyHabitatLink.setLabel(getContext().getString(R.string.copy_castle_link));
		vCopyHabitatLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onCopyHabitatLink();
			}
		});
		listSpecials.addView(vCopyHabitatLink);
		
		//Highlight habitat
		vHighlightHabitat = new IconTextIconItem(getActivity().context());
		vHighlightHabitat.centerText();
		vHighlightHabitat.setIcon(R.drawable.button_map);
		vHighlightHabitat.setLabel(getContext().getString(R.string.highlight_castle));
		vHighlightHabitat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onHighlightHabitat();
			}
		});
		listSpecials.addView(vHighlightHabitat);
		// Sets the right icon of the highlight row from the current highlighted set, so the row is
		// correct on every rebuild.
		updateHiglighted();
	}
	
	/**
	 * Adds all four actions. Each row's info icon opens a help page and the row itself opens the
	 * matching controller. Rows are then removed by rule, and finally the whole list is hidden if
	 * the target is out of range.
	 */
	public void setupHabitatActions() {
		listActions = (ItemListView)findViewById(R.id.habitat_actions);
		listActions.removeAllViews();
		listActions.setHeader(getContext().getString(R.string.actions));
		
		//Support
		vSupport = new IconTextIconItem(getActivity().context());
		vSupport.setIcon(R.drawable.transit_defense);
		vSupport.setLabel(getContext().getString(R.string.defend_habitat));
		vSupport.setRightIcon(android.R.drawable.ic_menu_info_details);
		vSupport.setRightIconClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				onShowInfo(SupportController.getInfoHtmlFile());
			}
		});
		vSupport.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				onSupport();
			}
		});
		listActions.addView(vSupport);
		//Resources
		vSendResources = new IconTextIconItem(getActivity().context());
		vSendResources.setIcon(R.drawable.transit_transport);
		vSendResources.setLabel(getContext().getString(R.string.send_resources));
		vSendResources.setRightIcon(android.R.drawable.ic_menu_info_details);
		vSendResources.setRightIconClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				onShowInfo(SendResourcesController.getInfoHtmlFile());
			}
		});
		vSendResources.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				onResources();
			}
		});
		listActions.addView(vSendResources);
		//Attack
		vAttackHabitat = new IconTextIconItem(getActivity().context());
		vAttackHabitat.setIcon(R.drawable.transit_attack);
		vAttackHabitat.setLabel(getContext().getString(R.string.attack_habitat));
		vAttackHabitat.setRightIcon(android.R.drawable.ic_menu_info_details);
		vAttackHabitat.setRightIconClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				onShowInfo(AttackController.getInfoHtmlFile());
			}
		});
		vAttackHabitat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onAttack();
			}
		});
		listActions.addView(vAttackHabitat);
		//Spy
		vSendSpy = new IconTextIconItem(getActivity().context());
		vSendSpy.setIcon(R.drawable.transit_spy);
		vSendSpy.setLabel(getContext().getString(R.string.send_spy));
		vSendSpy.setRightIcon(android.R.drawable.ic_menu_info_details);
		vSendSpy.setRightIconClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				onShowInfo(SendSpyController.getInfoHtmlFile());
			}
		});
		vSendSpy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onSendSpy();
			}
		});
		listActions.addView(vSendSpy);
		
		//Destination is the selected castle
		if(destHabitat.id == Session.current.selectedHabitat().id) {
			// When the target is the currently selected habitat, all four rows are removed, so the
			// list is hidden below.
			listActions.removeView(vSupport);
			listActions.removeView(vSendResources);
			listActions.removeView(vAttackHabitat);
			listActions.removeView(vSendSpy);
		}
		
		//If destination is outlaw
		else if(destHabitat.isFree()) {
			//Remove Support and Resource action
			listActions.removeView(vSupport);
			// Free targets keep only attack and spy. Targets owned by the current player keep only
			// support and resources.
			listActions.removeView(vSendResources);
		}
		else if(!destHabitat.isFree()
				&& destHabitat.player.id == Session.current.player.id) {
			//Remove Attack and Spy action
			listActions.removeView(vAttackHabitat);
			listActions.removeView(vSendSpy);
		}
		// Newbie protection, for habitats that are not free, and vacation each also drop attack
		// and spy. For example, another player's protected castle is left with only support and
		// resources.
		if(isNewbie && !destHabitat.isFree()) {
			listActions.removeView(vAttackHabitat);
			listActions.removeView(vSendSpy);
		}	
		if(destHabitat.player != null && destHabitat.player.isOnVacation) {
			 listActions.removeView(vAttackHabitat);
			 listActions.removeView(vSendSpy);
		}
		//If listaction has no more views don't show them
		if(listActions.getChildCount() == 0) {
			// An empty list after the removals is hidden rather than shown with only its header.
			listActions.setVisibility(View.GONE);
		} else {
			listActions.setVisibility(View.VISIBLE);
		}
		// The troop range in fields is the selected habitat's points divided by this divisor. When
		// the divisor is null, no range check is made.
		Float divisor = Session.current.defaultvalues.transitDistanceDivisor;
	
		Habitat selected = Session.current.selectedHabitat();
		//check if distance between selected habitat is smaller than distance across troop can travel
		int mapDistance = MapUtil.distance(selected,destHabitat);
		// Example: 305 points and a divisor of 10 give a range of 30.5. A distance of 31 hides the
		// actions, and the notice shows (int)30.5 = 30 fields.
		if(divisor != null && mapDistance  > selected.points / divisor) {
			listActions.setVisibility(View.GONE);
			TextView distanceInfo = (TextView)findViewById(R.id.habitat_distance_info);
			distanceInfo.setVisibility(View.VISIBLE);
			distanceInfo.setText(getString(R.string.no_actions_available_castle_is_too_far_away_troops_of_selected_castle_are_only_trained_for_distances_up_to_fields,
					(int)(selected.points / divisor)));
		}
	}
	
	/**
	 * Sums defending troops stationed at the target over all the player's habitats, keyed by unit
	 * id. For example, habitat A with 10 of unit 3 and habitat B with 5 of unit 3 give {3: 15}.
	 * Returns an empty map when no habitat has troops there.
	 */
	public Map<Integer,Integer> determineExternalDeffTroops() {
		Map<Integer, Integer> troops = new HashMap<Integer, Integer>();
		for ( Habitat h : Session.current.habitats.asList(getContext())) {
			Map<Integer, Integer>  deffTroops = h.externalHabitatUnits.getDeffTroopsForHabitat(destHabitat.id);
			Set<Integer> keys = deffTroops.keySet();
			for(Integer k : keys) {
				if(!troops.containsKey(k)) {
					troops.put(k, deffTroops.get(k));
				} else {
					int amount =  troops.get(k);
					troops.put(k, amount + deffTroops.get(k));
				}
			}
		}
		return troops;
	}
	
	/**
	 * Same summing as determineExternalDeffTroops, but over the troops attacking the target, keyed
	 * by unit id.
	 */
	public Map<Integer,Integer> determineExternalAttackingTroops() {
		Map<Integer, Integer> troops = new HashMap<Integer, Integer>();
		for ( Habitat h : Session.current.habitats.asList(getContext())) {

			Map<Integer, Integer>  deffTroops = h.externalHabitatUnits.getAttackingTroopsForHabitat(destHabitat.id);
			Set<Integer> keys = deffTroops.keySet();
			for(Integer k : keys) {
				if(!troops.containsKey(k)) {
					troops.put(k, deffTroops.get(k));
				} else {
					int amount =  troops.get(k);
					troops.put(k, amount + deffTroops.get(k));
				}
			}
		}
		return troops;
	}
	
	/**
	 * Hides the list and returns early when there are no troops. Otherwise it adds one row per
	 * unit, sorted by unit id so the order stays stable between refreshes. Every row opens the
	 * same overview, whichever unit is tapped.
	 */
	public void setupExternalDefendingTroops() {
		listExDefTroop= (ItemListView)findViewById(R.id.troops_list);
		listExDefTroop.removeAllViews();
		Map<Integer,Integer> units = determineExternalDeffTroops();
		if( units == null || units.size() == 0 ) {
			listExDefTroop.setVisibility(View.GONE);
			return;
		}
		listExDefTroop.setVisibility(View.VISIBLE);
		listExDefTroop.setHeader(getContext().getString(R.string.outbound_defending_troops));
		
		ArrayList<Integer> sortedKeys=new ArrayList<Integer>(units.keySet());
		Collections.sort(sortedKeys);
		
		for(Integer key : sortedKeys) {
			
			// findById must resolve every summed unit id, because unit is dereferenced right away.
			Unit unit = Session.current.model.units.findById(key);
			UnitItem item = new UnitItem(getContext());
			item.setIcon(unit.iconId );
			item.setTag(unit.primaryKey);
			item.setLabel(getString(unit.nameId), units.get(key).toString());
			item.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					onShowUnitSendHome();
				}
			});

			listExDefTroop.addView(item);
		}
		
	}
	
	
	
	public void setupExternalAttackingTroops() {
		listExtAttackingTroop = (ItemListView)findViewById(R.id.attacking_troops);
		listExtAttackingTroop.removeAllViews();
		Map<Integer,Integer> units = determineExternalAttackingTroops();
		if( units == null || units.size() == 0 ) {
			listExtAttackingTroop.setVisibility(View.GONE);
			return;
		}
		
		// Defaults to 0 when the conquest point dictionary has no entry for the target.
		int silverCnt = 0;
		//Add silver
		if(Session.current.conquestPointDictionary.containsKey(destHabitat.id)) {
			silverCnt = Session.current.conquestPointDictionary.get(destHabitat.id);
		}
		InformationView silverInformation = new InformationView(getContext());
		// The icon and name come from the second-to-last entry of the resource list, so that list
		// needs at least two entries.
		silverInformation.setIcon(Session.current.model.resources.get(Session.current.model.resources.size()-2).iconId);
		silverInformation.setLabel(getContext().getString(Session.current.model.resources.get(Session.current.model.resources.size()-2).nameId), String.valueOf(silverCnt));
		// The row is added only for a positive count, and before the unit rows, so it appears
		// first in the list.
		if(silverCnt > 0)listExtAttackingTroop.addView(silverInformation);
		
		listExtAttackingTroop.setVisibility(View.VISIBLE);
		listExtAttackingTroop.setHeader(getContext().getString(R.string.outbound_attacking_troops));
		
		ArrayList<Integer> sortedKeys=new ArrayList<Integer>(units.keySet());
		Collections.sort(sortedKeys);
		
		for(Integer key : sortedKeys) {
			
			Unit unit = Session.current.model.units.findById(key);
			UnitItem item = new UnitItem(getContext());
			item.setIcon(unit.iconId );
			item.setTag(unit.primaryKey);
			item.setLabel(getString(unit.nameId), units.get(key).toString());
			item.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					onShowUnitAttacking();
				}
			});

			listExtAttackingTroop.addView(item);
		}
		
	}
	
	/**
	 * Gathers the transits of all the player's habitats into one collection. A transit already in
	 * it, as judged by contains, is not added again, and the result is sorted before rows are
	 * built.
	 */
	public void setupTransit() {
		listTransits = (ItemListView)findViewById(R.id.transit_list);
		listTransits.removeAllViews();
		listTransits.setVisibility(View.VISIBLE);
		listTransits.setHeader(getString(R.string.transits));
		
		//Add transits to temporary list -> Duplet transits are only added once
		Transits transits = new Transits();
		// Uses the same habitat list as the troop sums, so transits shared by several of the
		// player's habitats appear once.
		List<Habitat> habitats = Session.current.habitats.asList(getContext());
		for(Habitat h : habitats) {
			Transits tmpTransits = h.transits;
			for(Transit t : tmpTransits) {
				if(!transits.contains(t)) transits.add(t);
			}
		}
		// After sorting, the loop keeps only transits whose destination or source is the target;
		// all others are skipped.
		transits.sort();
		//construct a list of transits
		for(Transit transit : transits) {
			//Filter out unwanted transits
			if( !transit.destination.id.equals(destHabitat.id) && 
					!(transit.isReturning() && transit.source != null && transit.source.id.equals(destHabitat.id) ) && 
					!(transit.source != null && transit.source.id.equals(destHabitat.id) ) ) 
				continue;
			
			TransitItem transitItem  = new TransitItem(getContext());
			transitItem.setIcon(transit.getIconId());
			
			//Report showing text
			if(transit.source != null && destHabitat.id == transit.source.id ) {
				// The top text names the other end of the trip. When the target is the source it
				// shows the destination; when the target is the destination and the source is
				// known it shows the source. Returning transits with no source, and any other
				// case, show the destination.
				transitItem.setTopText(transit.destination.name);
			}
			else if(destHabitat.id == transit.destination.id && transit.source != null) {
				transitItem.setTopText(transit.source.name);
			}
			//Transit showing text
			else if(transit.isReturning()) {
				if(transit.source == null) {
					transitItem.setTopText(transit.destination.name);
				}
				else if(transit.destination != null) {
					transitItem.setTopText(transit.source.name);
				}
			}
			else {
				transitItem.setTopText(transit.destination.name);
			}
			
			// The bottom text joins the time left until arrival with the full arrival date, and
			// the counter keeps the row ticking down to destinationEta.
			transitItem.setCompleteDate(transit.destinationEta);
			String durationString = StringUtils.formatMillis(DateTimeUtils.getDeltaTimeMillisLeft(transit.destinationEta, Session.current));
			transitItem.setBottomText(durationString
					+ " - "
					+ DateTimeUtils.getDateCompleteString(getContext(), transit.destinationEta));
			transitItem.startCounter(getActivity(), transit.destinationEta);
			// The tag holds the transit so the click handler can read it back from the view.
			transitItem.setTag(transit);
			transitItem.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					onShowTransit((Transit)v.getTag());
				}
			});
			listTransits.addView(transitItem);
		}
		// Hidden when no transit passed the filter, although the header was already set.
		if(listTransits.getChildCount() == 0) {
			listTransits.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes the transit and the target's name to the transit detail controller.
	 */
	public void onShowTransit(Transit transit) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("currentTransit", transit);
		arguments.putString("currentHabitat", destHabitat.name);
		getParentController().openController(UnitsOnTransitsController.class, arguments);
	}
	
	/**
	 * Both troop overviews open the same sections controller; only the type constant differs,
	 * alongside the target id.
	 */
	public void onShowUnitSendHome() {
		Bundle arguments = new Bundle();
		arguments.putInt("type",HabitatUnitsOverviewController.TYPE_OUTBOUND_DEFENDING_TROOPS);
		arguments.putInt("destHabitatId",destHabitat.id);
		getParentController().openController(HabitatUnitSectionsController.class, arguments);
	}
	
	public void onShowUnitAttacking() {
		Bundle arguments = new Bundle();
		arguments.putInt("type",HabitatUnitsOverviewController.TYPE_OUTBOUND_ATTACKING_TROOPS);
		arguments.putInt("destHabitatId",destHabitat.id);
		getParentController().openController(HabitatUnitSectionsController.class, arguments);
	}
	
	/**
	 * Shows the help page for an action's info icon in a separate InfoController.
	 */
	public void onShowInfo(String htmlFile) {
		new InfoController(getActivity(), htmlFile).show();
	}
	
	/**
	 * Only wired to the player row of a habitat that is not npc and not free, so
	 * destHabitat.player is read without a check.
	 */
	public void onShowExternalPlayer() {
		Bundle args = new Bundle();
		args.putSerializable("playerId", destHabitat.player.id);
		getParentController().openController(ExternPlayerProfileController.class, args);
	}
	
	/**
	 * Only wired when the target has both a player and an alliance.
	 */
	public void onShowExternalAlliance() {
		Bundle args = new Bundle();
		args.putSerializable("allianceId", destHabitat.player.alliance.id);
		getParentController().openController(AllianceProfileController.class, args);
	}
	
	public void setupDayAndNight() {
		TextView top = (TextView)findViewById(R.id.day_night_top);
		TextView bot = (TextView)findViewById(R.id.day_night_bot);
		TextView night,day;
		
		//find out who is on top
		if(Session.current.dusk.before(Session.current.dawn)) {
			// Whichever of dusk or dawn comes first goes in the top view. For example, when dusk
			// is before dawn, the top view shows the night time with the night icon.
			night = top;
			day = bot;
		} else {
			day = top;
			night = bot;
		}
		night.setText(DateTimeUtils.getDateCompleteString(getContext(), Session.current.dusk));
		night.setCompoundDrawablesWithIntrinsicBounds(R.drawable.night_icon, 0 ,0 ,0);
		day.setText(DateTimeUtils.getDateCompleteString(getContext(), Session.current.dawn));
		day.setCompoundDrawablesWithIntrinsicBounds(R.drawable.day_icon, 0 ,0 ,0);
	}
	
	/**
	 * Each action forwards the whole target under BUNDLE_ARG_MAP_HABIBAT, so the next controller
	 * reads it the same way this one does.
	 */
	public void onSupport() {
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_ARG_MAP_HABIBAT, destHabitat);
		getParentController().openController(SupportController.class,args);
	}
	
	public void onResources() {
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_ARG_MAP_HABIBAT, destHabitat);
		getParentController().openController(SendResourcesController.class,args);
	}
	
	public void onAttack() {
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_ARG_MAP_HABIBAT, destHabitat);
		getParentController().openController(AttackController.class,args);
	}
	
	public void onSendSpy() {
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_ARG_MAP_HABIBAT, destHabitat);
		getParentController().openController(SendSpyController.class,args);
	}
	
	/**
	 * Toggles the target in the highlighted set, then refreshes the check icon on the row.
	 */
	public void onHighlightHabitat() {
		saveHighlightedHabitat(destHabitat.id);
		updateHiglighted();
	}

	/**
	 * Shows the confirmation icon when the target's id is in the highlighted set; otherwise passes
	 * 0 as the icon.
	 */
	private void updateHiglighted() {
		Set<Integer> habitats = Session.current.getHighlightedHabitats();
		if(habitats.contains(destHabitat.id)) {
			vHighlightHabitat.setRightIcon(R.drawable.confirmation_icon);
		} else {
			vHighlightHabitat.setRightIcon(0);
		}
	}

	/**
	 * Copies the target's link for the selected world to the clipboard. The toast reuses the row's
	 * label as its confirmation text.
	 */
	public void onCopyHabitatLink() {
		ClipboardManager clipboard = (ClipboardManager)getContext().
				getSystemService(Context.CLIPBOARD_SERVICE); 
		clipboard.setText(destHabitat.getLink(Worlds.current.selected, getContext()));
		Toast.makeText(getContext(), getString(R.string.copy_castle_link), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Back closes this controller through its parent instead of using the default handling.
	 */
	@Override
	public void onBackPressed() {
		getParentController().closeController();
	}
	
	/**
	 * Toggles the given habitat in the highlighted set and stores the set in the default shared preferences.
	 * @param habitatId id of the habitat to toggle
	 */
	private void saveHighlightedHabitat(Integer habitatId) {
		//Toggle in the current saved habitats
		Collection<Integer> habitats = Session.current.getHighlightedHabitats();
		
		// Adds the id when absent and removes it when present, so a second tap undoes the first.
		if(!habitats.contains(habitatId)) habitats.add(habitatId);
		else habitats.remove(habitatId);
		
		// The ids are joined with a trailing "|" after each one, in the collection's iteration
		// order. For example, {4, 17} becomes "4|17|", and an empty set becomes an empty string.
		StringBuffer pref = new StringBuffer();
		for(Integer i : habitats)
			pref.append(i + "|");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// The preference key includes the selected world's id, so each world keeps its own set.
		// commit writes synchronously before the stores are updated.
		prefs.edit().putString("highlighted_habitats_for_world_" + Worlds.current.selected.id, pref.toString()).commit();
		
		//Update the settings cache
		Session.current.mapStore.update();
		// Runs after the commit, so the stored string is already written when both stores update.
		Session.current.pmapStore.update();
	}
	
}
