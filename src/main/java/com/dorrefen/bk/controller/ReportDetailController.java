package com.dorrefen.bk.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.format.DateFormat;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.listcontrollers.MissionDetailsController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Buildings;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.artifact.Artifact;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.HeaderView;
import com.dorrefen.bk.view.items.IconTextArrowItem;
import com.dorrefen.bk.view.items.IconTextIconItem;
import com.dorrefen.bk.view.items.InformationView;
import com.dorrefen.bk.view.items.PublishItem;
import com.dorrefen.bk.view.items.UnitItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The page that shows the report details.
 */
public class ReportDetailController extends Controller {
	/**
	 * Header for the report's own habitat; rebuilt by setHeaderItem on every setup, so it only
	 * ever points at the current view.
	 */
	private HeaderView habitatHeaderItem;
	private HeaderView detailItem;
	private PublishItem publishItem;
	/**
	 * Reports the pager can step through. It stays empty when the page is opened from a link,
	 * which hides both navigation arrows.
	 */
	private List<Report> reports = new ArrayList<Report>();
	private Report currentReport;
	/**
	 * Position of currentReport in reports. It is -1 when the report was loaded by link and has no
	 * place in a list.
	 */
	private Integer currentIndex;
	private ItemListView reportActions;
	private IconTextIconItem copyLinkActionItem;
	/**
	 * True when the report was fetched by id from a link. It switches the counter to "1 / 1" and
	 * suppresses the sharing list on conquest reports.
	 */
	private Boolean byLink;

	public ReportDetailController() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.controller_report_detail, container, false);
		return view;
	}
	/**
	 * Loads a single report by id for the link entry point and rebuilds the page once the request
	 * ends.
	 */
	private void getReportBylink(final Integer reportId, final Integer habitatId) {
		runNetworkTask(new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				try {
					Integer reportIdTemp = reportId;
					Integer habitatIdTemp = habitatId;
					// This runs on the network thread; the UI is touched only through
					// setupOnUIThread.
					currentReport = session().getReport(reportIdTemp, habitatIdTemp);
					setupOnUIThread();
				} catch (NetworkException e) {
					// The page is rebuilt even when the request fails, so the title and navigation
					// still appear. currentReport keeps its previous value, null on first load,
					// and setup then skips the content sections.
					setupOnUIThread();
					// forward exception
					throw e;
				} catch (NetworkError e) {
					setupOnUIThread();
					// forward exception
					throw e;
				}
			}

			@Override
			public void onPostExecute() {
			}
		});
	}
	/**
	 * Posts setupTitle and setup to the UI thread, since callers may be on the network thread.
	 */
	private void setupOnUIThread() {
		// setup the view again
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setupTitle();
				setup();
			}
		});
	}
	/**
	 * Sets up/initializes the title of the page.
	 */
	public void setupTitle() {
		// A null report leaves both the title and the delete button unset. This is the case while
		// a link request is still pending.
		if (currentReport != null) {
			System.out.println("repoType:" + currentReport.type);
			// The three transit kinds share one title. ATTACK_WARNING, CONQUEST and
			// CONQUEST_FAILED have no branch here, so they keep whatever title was already shown.
			if (currentReport.type == Report.Type.TRANSIT_FINISHED) {
				setTitle(R.string.transit_report);
			} else if (currentReport.type == Report.Type.DELIVERED_RESOURCES) {
				setTitle(R.string.transit_report);
			} else if (currentReport.type == Report.Type.DELIVERED_DEFENSE) {
				setTitle(R.string.transit_report);
			} else if (currentReport.type == Report.Type.MISSION_FINISHED) {
				setTitle(R.string.mission_report);
			} else if (currentReport.type == Report.Type.KNOWLEDGE_RESEARCHED) {
				setTitle(R.string.knowledge_researched_report);
			} else if (currentReport.type == Report.Type.SPY_CAPTURED) {
				setTitle(R.string.spy_captured_report);
			} else if (currentReport.type == Report.Type.SPY_FINISHED) {
				setTitle(R.string.spy_report);
			} else if (currentReport.type == Report.Type.BATTLE_ROUND_FINISHED) {
				setTitle(R.string.battle_report);
			} else if (currentReport.type == Report.Type.LOST_FOREIGN_DEFENDER) {
				setTitle(R.string.lost_foreign_defenders);
			}
			// The delete button is attached only once a report exists, so submitListener never
			// sees a null currentReport from this path.
			setRightButton(android.R.drawable.ic_menu_delete, submitListener);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// retrieve the report list and the current index

		Bundle args = getArguments();
		if (args.containsKey("reports")) {
			reports = (List<Report>) args.getSerializable("reports");
			currentIndex = args.getInt("currentIndex");
			// currentIndex must be within 0 to reports.size() - 1, or get throws.
			currentReport = reports.get(currentIndex);
			byLink = false;
			setupTitle();
			setup();
		}
		if (args.containsKey("reportId")) {
			Integer reportId = args.getInt("reportId");
			Integer habitatId = args.getInt("habitatId");
			// Set before the request so that setNavigation, which compares currentIndex, never
			// sees null.
			currentIndex = -1;
			// The request is asynchronous. byLink is assigned right after it is started, not after
			// the report arrives.
			getReportBylink(reportId, habitatId);
			byLink = true;
		}
		
	}

	@Override
	public void update() {
		super.update();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setup();
			}
		});
	}

	public void setup() {
		setNavigation();
		if (currentReport != null) {
			reportActions = (ItemListView)getView().findViewById(R.id.report_actions);
			// Cleared first so that repeated calls from update, publish toggles or link loading do
			// not stack duplicate rows.
			reportActions.removeAllViews();
			if (currentReport.type == Report.Type.TRANSIT_FINISHED) {
				setupTransportReport();
			} else if (currentReport.type == Report.Type.DELIVERED_RESOURCES) {
				setupDeliveredResourceReport();
			} else if (currentReport.type == Report.Type.DELIVERED_DEFENSE) {
				setupDeliveredDefenseReport();
			} else if (currentReport.type == Report.Type.MISSION_FINISHED) {
				setupMissionReport();
			} else if (currentReport.type == Report.Type.KNOWLEDGE_RESEARCHED) {
				setupKnowledgeReport();
			} else if (currentReport.type == Report.Type.BATTLE_ROUND_FINISHED) {
				setupJalraLia();
			} else if (currentReport.type == Report.Type.ATTACK_WARNING) {
				setupAttackReport();
			} else if (currentReport.type == Report.Type.LOST_FOREIGN_DEFENDER) {
				setupLostForeignDefenderReport();
			} else if (currentReport.type == Report.Type.CONQUEST){
				setupConquestReport();
			} else if (currentReport.type == Report.Type.CONQUEST_FAILED){
				setupConquestFailedReport();
			} else if (currentReport.type == Report.Type.SPY_CAPTURED) {
				setupSpyCapturedReport();
			} else if (currentReport.type == Report.Type.SPY_FINISHED) {
				// A spy report with successful == false is drawn with the captured layout rather
				// than the results layout.
				if (currentReport.variables.successful.equals(false)) {
					setupSpyCapturedReport();
				} else {
					setupSpyFinishedReport();
				}
			}
			
		}
	}
		
	/**
	 * Arrow visibility follows currentIndex. For example, with 5 reports at index 0, "<" is hidden
	 * and ">" is shown, and the label reads "Report 1 / 5". With an index of -1 and an empty list,
	 * -1 < -1 is false, so both arrows are hidden.
	 */
	public void setNavigation() {
		Button previousButton = (Button) getView().findViewById(R.id.previous);
		Button nextButton = (Button) getView().findViewById(R.id.next);
		TextView label = (TextView) getView().findViewById(R.id.switch_label);
		previousButton.setText("<");
		nextButton.setText(">");
		// Arrows are only ever made invisible here, never visible again. Each navigation therefore
		// relies on a freshly opened controller.
		if (currentIndex > 0) {
			previousButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					navigateToReport(currentIndex - 1);
				}
			});
		} else {
			previousButton.setVisibility(View.INVISIBLE);
		}
		
		if (currentIndex < reports.size() - 1) {
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					navigateToReport(currentIndex + 1);
				}
			});
		} else {
			nextButton.setVisibility(View.INVISIBLE);
		}
		if (byLink) {
			label.setText(getString(R.string.report) + " 1 / 1");
		} else {
		label.setText(getString(R.string.report) + " " + String.valueOf(currentIndex + 1) + " / " + String.valueOf(reports.size()));
		}
	}
	
	
	/**
	 * Opens a new instance of this page with the same list and the new index, instead of swapping
	 * the report in place.
	 */
	public void navigateToReport(Integer newIndex) {
		Bundle arguments = new Bundle();
		// The list must be Serializable to survive the cast, because it travels in the Bundle.
		arguments.putSerializable("reports", (Serializable)reports);
		arguments.putInt("currentIndex", newIndex);
		parent().openController(ReportDetailController.class, arguments);
	}
	
	public void setHeaderItem() {
		habitatHeaderItem = new HeaderView(context());
		habitatHeaderItem.makeRightIconInvisible();
		habitatHeaderItem.setTopText(currentReport.habitat.name);
		// Date and time are formatted with the device's locale settings and joined by a space.
		habitatHeaderItem.setBottomText(DateFormat.getDateFormat(context()).format(currentReport.date) + " " + DateFormat.getTimeFormat(context()).format(currentReport.date));
		habitatHeaderItem.setIcon(R.drawable.center_habitat);
		// castleClickListener casts the tag to Habitat, so every view given that listener must
		// carry a Habitat tag.
		habitatHeaderItem.setTag(currentReport.habitat);
		habitatHeaderItem.setOnClickListener(castleClickListener);
		reportActions.addView(habitatHeaderItem);
	}
	
	/**
	 * Adds the publish toggle, plus a copy-link row that appears only while the report is
	 * published.
	 */
	public void setPublishSection() {
		
		publishItem = new PublishItem(context());
		publishItem.setLabel(getString(R.string.publish_report));
		publishItem.setPublished(currentReport.published);
		publishItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The click requests the opposite of the current state. The local flag flips only
				// after the server call finishes, in onPublishReport.
				onPublishReport(!currentReport.published);
			}
		});
		reportActions.addView(publishItem);
		
		copyLinkActionItem = new IconTextIconItem(context());
	
		copyLinkActionItem.setLabel(context().getString(R.string.copy_report_link));
		copyLinkActionItem.removeRightIcon();	
		copyLinkActionItem.setIcon(R.drawable.pasteboard_report_icon);
		copyLinkActionItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onCopyReportLink(currentReport);
			}
		});
		// The copy-link item is always built but only added when published. The link points to a
		// report that must be public for others to open it.
		if (currentReport.published.equals(true)) {
			reportActions.addView(copyLinkActionItem);
		}
	}
	/**
	 * Unit rows are ordered by ascending unit primary key, not by the map's iteration order. Every
	 * key must resolve in the unit model, or unit.iconId fails.
	 */
	public void addUnitsList(Map<Integer, Integer> list, String headline) {
		ItemListView unitsList = (ItemListView)getView().findViewById(R.id.units_list);
		unitsList.removeAllViews();
		unitsList.setHeader(headline);
		List<Integer> sortedKeys = new ArrayList<Integer>(list.keySet());
		Collections.sort(sortedKeys);
		for (Integer unitPk : sortedKeys) {
			Unit unit = session().model.units.findById(unitPk);
			UnitItem unitItem = new UnitItem(context());
			unitItem.setIcon(unit.iconId);
			// The tag carries the unit key that the click handler casts back to Integer.
			unitItem.setTag(unitPk);
			unitItem.setLabel(getString(unit.nameId), list.get(unitPk).toString());
			unitItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					onShowUnit((Integer)arg0.getTag());
				}
			});
			unitsList.addView(unitItem);
		}
		unitsList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both overloads fill the list with the given id. Any row click opens the full battle
	 * breakdown, not the single unit.
	 */
	public void setupBattleUnitList(int listId, SparseIntArray list, String title) {
		ItemListView unitsList = (ItemListView)getView().findViewById(listId);
		unitsList.removeAllViews();
		// SparseIntArray keys are copied out and sorted so both overloads list units in the same
		// ascending key order.
		ArrayList<Integer> sortedKeys =  new ArrayList<Integer>();		 
		for (int i = 0; i < list.size(); i++) {
			sortedKeys.add(list.keyAt(i));
		}
		Collections.sort(sortedKeys);
		for (Integer unitPk : sortedKeys) {
			Unit unit = session().model.units.findById(unitPk);
			UnitItem unitItem = new UnitItem(context());
			unitItem.setIcon(unit.iconId);
			unitItem.setTag(unitPk);
			unitItem.setLabel(getString(unit.nameId), String.valueOf(list.get(unitPk)));
			unitItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					onShowDetailedBattlePartyResult();
				}
			});
			unitsList.addView(unitItem);
		}
		unitsList.setHeader(title);
		unitsList.setVisibility(View.VISIBLE);
	}
	
	public void setupBattleUnitList(int listId, Map<Integer, Integer> list, String title) {
		ItemListView unitsList = (ItemListView)getView().findViewById(listId);
		unitsList.removeAllViews();
		List<Integer> sortedKeys = new ArrayList<Integer>(list.keySet());
		Collections.sort(sortedKeys);
		for (Integer unitPk : sortedKeys) {
			Unit unit = session().model.units.findById(unitPk);
			UnitItem unitItem = new UnitItem(context());
			unitItem.setIcon(unit.iconId);
			unitItem.setTag(unitPk);
			unitItem.setLabel(getString(unit.nameId), String.valueOf(list.get(unitPk)));
			unitItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					onShowDetailedBattlePartyResult();
				}
			});
			unitsList.addView(unitItem);
		}
		unitsList.setHeader(title);
		unitsList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Resource rows are sorted by key and have no click action.
	 */
	public void addResourcesList(Map<Integer, Integer> list, String headline) {
		ItemListView resourcesList = (ItemListView)getView().findViewById(R.id.resources_list);
		resourcesList.removeAllViews();
		List<Integer> sortedKeys = new ArrayList<Integer>(list.keySet());
		Collections.sort(sortedKeys);
		for (Integer resourcePk : sortedKeys) {
			GameResource resource = session().model.resources.findById(resourcePk);
			InformationView resourceItem = new InformationView(context());
			resourceItem.setIcon(resource.iconId);
			resourceItem.setLabel(getString(resource.nameId), list.get(resourcePk).toString());
			resourcesList.addView(resourceItem);
		}
		resourcesList.setHeader(headline);
		resourcesList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Adds two actions, posting a share message and opening the store page. It is used only for
	 * conquest reports.
	 */
	public void addSharingList() {
		ItemListView sharingList =(ItemListView)getView().findViewById(R.id.share_actions);
		sharingList.removeAllViews();
		
		IconTextArrowItem socialShare;
		socialShare = new IconTextArrowItem(context());
		socialShare.setIcon(android.R.drawable.ic_menu_share);
		socialShare.makeRightIconInvisible();
		
		socialShare.setLabel(getString(R.string.social_share));
		socialShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSocialShare();
				
			}
		});
		
		sharingList.addView(socialShare);
		
		
		IconTextArrowItem rateItem = new IconTextArrowItem(context());
		rateItem.setIcon(android.R.drawable.star_off);
		rateItem.makeRightIconInvisible();
		
		rateItem.setLabel(getString(R.string.rate_this_application));
		rateItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onRatingAction();
				
			}
		});
		
		sharingList.addView(rateItem);
		
		sharingList.setHeader(getString(R.string.share_with_friends));
		sharingList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Rows come from the building model entries matched by key and are ordered by Buildings.sort.
	 * The label shows the level stored on that model entry; the map's values are not read here.
	 */
	public void addBuildingsList(Map<Integer, Integer> list, String headline) {
		ItemListView buildingsList = (ItemListView)getView().findViewById(R.id.buildings_list);
		buildingsList.removeAllViews();
	
		Buildings sortedBuildings = new Buildings();
		for (Integer buildingPk : list.keySet()) {
			Building building = session().model.buildings.findById(buildingPk);
			sortedBuildings.add(building);
		}
		sortedBuildings.sort();
		for (Building building : sortedBuildings) {
			InformationView item = new InformationView(context());
			item.setIcon(building.iconId);
			item.setLabel(getString(building.nameId), building.level.toString());
			item.setTag(building.primaryKey);
			buildingsList.addView(item);
		}
		buildingsList.setHeader(headline);
		buildingsList.setVisibility(View.VISIBLE);
	}

	public void setupTransportReport() {
		setHeaderItem();
		detailItem = new HeaderView(context());
		detailItem.setIcon(getTransitIcon(currentReport.variables.transitType));
		// A source with an id above 0 is treated as a real habitat. Otherwise the transit is shown
		// as coming from the market, with the destination as the tap target.
		if (currentReport.variables.sourceHabitat != null && currentReport.variables.sourceHabitat.id != null && currentReport.variables.sourceHabitat.id > 0) {
			detailItem.setTopText(currentReport.variables.sourceHabitat.name);
			detailItem.setBottomText(getString(getTransitReportString(currentReport.variables.transitType),currentReport.variables.sourceHabitat.name, currentReport.variables.destinationHabitat.name));
			detailItem.setTag(currentReport.variables.sourceHabitat);
			detailItem.setOnClickListener(castleClickListener);
		} else {
			detailItem.setTopText(currentReport.variables.destinationHabitat.name);
			detailItem.setBottomText(getString(R.string.a_transit_from_a_market_arrived_at, currentReport.variables.destinationHabitat.name));
			detailItem.setTag(currentReport.variables.destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		if (currentReport.variables.units != null && currentReport.variables.units.size() > 0) {
			addUnitsList(currentReport.variables.units, getString(R.string.units));
		}
		if (currentReport.variables.resources != null && currentReport.variables.resources.size() > 0) {
			addResourcesList(currentReport.variables.resources, getString(R.string.resources));
		}		

	}
		
	public void setupDeliveredResourceReport() {
		setHeaderItem();
		detailItem = new HeaderView(context());
		detailItem.setIcon(getTransitIcon(currentReport.variables.transitType));
		// Without a valid destination the header keeps only its icon and has no tap target.
		if (currentReport.variables.destinationHabitat != null && currentReport.variables.destinationHabitat.id != null && currentReport.variables.destinationHabitat.id > 0 ) {
			detailItem.setTopText(currentReport.variables.destinationHabitat.name);
			detailItem.setBottomText(getString(getTransitReportString(currentReport.variables.transitType),currentReport.variables.sourceHabitat.name, currentReport.variables.destinationHabitat.name));
			detailItem.setTag(currentReport.variables.destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		if (currentReport.variables.units != null && currentReport.variables.units.size() > 0) {
			addUnitsList(currentReport.variables.units, getString(R.string.units));
		}
		if (currentReport.variables.resources != null && currentReport.variables.resources.size() > 0) {
			addResourcesList(currentReport.variables.resources, getString(R.string.resources));
		}
	}
		
	public void setupLostForeignDefenderReport() {
		setHeaderItem();
		detailItem = new HeaderView(context());
		detailItem.setIcon(R.drawable.defense_report);
		if (currentReport.variables.destinationHabitat != null && currentReport.variables.destinationHabitat.id != null && currentReport.variables.destinationHabitat.id > 0) {
			detailItem.setTopText(getString(R.string.lost_defenders_from, currentReport.variables.destinationHabitat.name));
			detailItem.setBottomText(getString(R.string.was_conquered_its_soldiers_left, currentReport.variables.destinationHabitat.name));
			detailItem.setTag(currentReport.variables.destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		if (currentReport.variables.units != null && currentReport.variables.units.size() > 0) {
			addUnitsList(currentReport.variables.units, getString(R.string.deserted_units));
		}
	}
	
	/**
	 * battleType 2 gets the attack icon, 1 the support icon, and any other value the defense icon.
	 */
	public void setupJalraLia() {
		setHeaderItem();
		detailItem = new HeaderView(context());
		if (currentReport.variables.battleType == 2) {
			detailItem.setIcon(R.drawable.transit_attack);
		} else if (currentReport.variables.battleType == 1) {
			detailItem.setIcon(R.drawable.support_report);
		} else {
			detailItem.setIcon(R.drawable.defense_report);
		}
		if (currentReport.variables.destinationHabitat != null && currentReport.variables.destinationHabitat.id != null && currentReport.variables.destinationHabitat.id > 0) {
			detailItem.setTopText(currentReport.variables.destinationHabitat.name);
			detailItem.setBottomText(getString(R.string.a_battle_was_fought_at, currentReport.variables.destinationHabitat.name));
			detailItem.setTag(currentReport.variables.destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
			
		// units and loss are the report owner's own survivors and losses.
		Map<Integer, Integer> survivorsList = currentReport.variables.units;
		if (survivorsList != null && survivorsList.size() > 0) {
			setupBattleUnitList(R.id.survivors_list,survivorsList,getString(R.string.survivors));
		}
		Map<Integer, Integer> lossesList = currentReport.variables.loss;
		if (lossesList != null && lossesList.size() > 0) {
			setupBattleUnitList(R.id.losses_list,lossesList,getString(R.string.losses));
		}
		
		if (currentReport.variables.battleParties != null && currentReport.variables.battleParties.size() > 0) {
			// Party maps are summed per unit type across all parties on one side. Attackers are
			// selected with type 2; the external-defense call with type 1 covers every party whose
			// type is 0 or 1.
			SparseIntArray attackerSurvivorsList = getCumulatedSurvivorsList(currentReport.variables.battleParties, BattleType.ATTACKER.toInt());
			if (attackerSurvivorsList != null && attackerSurvivorsList.size() > 0) {
				setupBattleUnitList(R.id.remaining_attackers,attackerSurvivorsList,getString(R.string.attacking_survivors));
			}
			
			SparseIntArray attackerLossesList = getCumulatedLossesList(currentReport.variables.battleParties, BattleType.ATTACKER.toInt());
			if (attackerLossesList != null && attackerLossesList.size() > 0) {
				setupBattleUnitList(R.id.attackers_losses, attackerLossesList, getString(R.string.attacking_losses));
			}
			SparseIntArray defenderSurvivorsList = getCumulatedSurvivorsList(currentReport.variables.battleParties, BattleType.EXTERNAL_DEFENSE.toInt());
			if (defenderSurvivorsList != null && defenderSurvivorsList.size() > 0) {
				setupBattleUnitList(R.id.remaining_defenders,defenderSurvivorsList,getString(R.string.defending_survivors));
			}
			SparseIntArray defenderLossesList = getCumulatedLossesList(currentReport.variables.battleParties, BattleType.EXTERNAL_DEFENSE.toInt());
			if (defenderLossesList != null && defenderLossesList.size() > 0) {
				setupBattleUnitList(R.id.defender_losses, defenderLossesList, getString(R.string.defending_losses));
			}
		}
		
		// These rows use the same list ids as the party-based defender rows above. Because
		// setupBattleUnitList clears the list first, defenderUnits replaces those rows when both
		// are present.
		if (currentReport.variables.defenderUnits != null && currentReport.variables.defenderUnits.size() > 0) {
			SparseIntArray defenderSurvivorsList = getCumulatedSurvivorsList(currentReport.variables.defenderUnits, BattleType.EXTERNAL_DEFENSE.toInt());
			if (defenderSurvivorsList != null && defenderSurvivorsList.size() > 0) {
				setupBattleUnitList(R.id.remaining_defenders,defenderSurvivorsList,getString(R.string.defending_survivors));
			}
			SparseIntArray defenderLossesList = getCumulatedLossesList(currentReport.variables.defenderUnits, BattleType.EXTERNAL_DEFENSE.toInt());
			if (defenderLossesList != null && defenderLossesList.size() > 0) {
				setupBattleUnitList(R.id.defender_losses, defenderLossesList, getString(R.string.defending_losses));
			}
		}
	}
		
	public void setupKnowledgeReport() {
		// The knowledge id must exist in the model; a null result would fail on knowledge.iconId.
		Knowledge knowledge = session().model.knowledges.findById(currentReport.variables.knowledgeId);
		
		setHeaderItem();
		
		detailItem = new HeaderView(context());
		detailItem.setIcon(knowledge.iconId);
		detailItem.setTopText(getString(knowledge.nameId));
		detailItem.setBottomText(getString(R.string.research_of_finished, getString(knowledge.nameId)));
		detailItem.makeRightIconInvisible();
		// The tag is the knowledge key, matching the Integer cast in knowledgeClickListener.
		detailItem.setTag(knowledge.primaryKey);
		detailItem.setOnClickListener(knowledgeClickListener);
		reportActions.addView(detailItem);
		setPublishSection();
	}
	
	public void setupAttackReport() {
		setHeaderItem();
		detailItem = new HeaderView(context());
		detailItem.setIcon(R.drawable.attack_warning);
		// An attack warning assumes sourceHabitat is present; there is no id check here.
		detailItem.setTopText(getString(R.string.attack_from, currentReport.variables.sourceHabitat.name));
		detailItem.setBottomText(getString(R.string.sent_an_attack_to, currentReport.variables.sourceHabitat.name, currentReport.habitat.name));
		detailItem.makeRightIconInvisible();
		detailItem.setTag(currentReport.variables.sourceHabitat);
		detailItem.setOnClickListener(castleClickListener);
		reportActions.addView(detailItem);
		setPublishSection();
	}

	public void setupMissionReport() {
		Mission mission = session().model.missions.findById(currentReport.variables.missionId);
		setHeaderItem();
		detailItem = new HeaderView(context());
		detailItem.setIcon(mission.iconId);
		detailItem.setTopText(getString(mission.nameId));
		detailItem.setBottomText(getString(R.string.mission_accomplished, getString(mission.nameId)));
		detailItem.makeRightIconInvisible();
		detailItem.setTag(mission.primaryKey);
		detailItem.setOnClickListener(missionClickListener);
		reportActions.addView(detailItem);
		setPublishSection();
		
		if (currentReport.variables.unitProduction != null && currentReport.variables.unitProduction.size() > 0) {
			addUnitsList(currentReport.variables.unitProduction, getString(R.string.returned_units));
		}
		if (currentReport.variables.resourceProduction != null && currentReport.variables.resourceProduction.size() > 0) {
			addResourcesList(currentReport.variables.resourceProduction, getString(R.string.carried_resources));
		}
		// At most one artifact is shown, as a plain TextView with its icon on the left.
		if (currentReport.variables.artifactId != null) {
			Artifact artifact = session().model.artifacts.findById(currentReport.variables.artifactId);
			ItemListView list = (ItemListView)findViewById(R.id.artifact_list);
			list.removeAllViews();
			TextView item = new TextView(context());
			item.setCompoundDrawablesWithIntrinsicBounds(artifact.icon,0,0,0);
			item.setText(artifact.name);
			item.setTextAppearance(context(), R.style.text_primary);
			item.setGravity(Gravity.CENTER_VERTICAL);
			list.addView(item);
			list.setVisibility(View.VISIBLE);
			list.setHeader(getString(R.string.producedartifactsectiontitle));
		}
	}

	public void setupDeliveredDefenseReport() {
		setHeaderItem();
		detailItem = new HeaderView(context());
		detailItem.setIcon(getTransitIcon(currentReport.variables.transitType));
		if (currentReport.variables.destinationHabitat != null && currentReport.variables.destinationHabitat.id != null && currentReport.variables.destinationHabitat.id > 0) {
			detailItem.setTopText(currentReport.variables.destinationHabitat.name);
			detailItem.setBottomText(getString(getTransitReportString(currentReport.variables.transitType),currentReport.variables.sourceHabitat.name, currentReport.variables.destinationHabitat.name));
			detailItem.setTag(currentReport.variables.destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		if (currentReport.variables.units != null && currentReport.variables.units.size() > 0) {
			addUnitsList(currentReport.variables.units, getString(R.string.units));
		}
	}
	
	/**
	 * Shows a single cost row. A null amount leaves the value blank instead of throwing.
	 */
	public void setupCostSection(GameResource resource, Integer amount, String headline) {
		ItemListView resourcesList = (ItemListView)getView().findViewById(R.id.cost_list);
		resourcesList.removeAllViews();
		InformationView resourceItem = new InformationView(context());
		resourceItem.setIcon(resource.iconId);
		resourceItem.setLabel(getString(resource.nameId), (amount!=null)?amount.toString():"");
		resourcesList.addView(resourceItem);
		resourcesList.setHeader(headline);
		resourcesList.setVisibility(View.VISIBLE);
	}
	
	public void setupSpyFinishedReport() {
		setHeaderItem();
		detailItem = new HeaderView(context());
		detailItem.setIcon(R.drawable.transit_spy_return);
		if (currentReport.variables.destinationHabitat != null && currentReport.variables.destinationHabitat.id != null && currentReport.variables.destinationHabitat.id > 0) {
			detailItem.setTopText(currentReport.variables.destinationHabitat.name);
			detailItem.setBottomText(getString(R.string.your_spy_returned_with_valuable_information_from, currentReport.variables.destinationHabitat.name));
			detailItem.setTag(currentReport.variables.destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		// The cost resource is taken by position: the third entry from the end of the resource
		// list. With 5 resources that is index 2. The list needs at least 3 entries.
		setupCostSection(session().model.resources.get(session().model.resources.size()-3), currentReport.variables.copperAmount, getString(R.string.cost));
		if (currentReport.variables.units != null && currentReport.variables.units.size() > 0) {
			addUnitsList(currentReport.variables.units, getString(R.string.spied_units));
		}
		if (currentReport.variables.resources != null && currentReport.variables.resources.size() > 0) {
			addResourcesList(currentReport.variables.resources, getString(R.string.spied_resources));
		}
		if (currentReport.variables.buildings != null && currentReport.variables.buildings.size() > 0) {
			addBuildingsList(currentReport.variables.buildings, getString(R.string.spied_buildings));
		}
	}
	
	public void setupSpyCapturedReport() {
		setHeaderItem();
		detailItem = new HeaderView(context());
		detailItem.setIcon(R.drawable.spy_captured);
		if (currentReport.variables.destinationHabitat != null && currentReport.variables.destinationHabitat.id != null && currentReport.variables.destinationHabitat.id > 0) {
			detailItem.setTopText(currentReport.variables.destinationHabitat.name);
			detailItem.setBottomText(getString(R.string.your_spy_was_captured_at, currentReport.variables.destinationHabitat.name));
			detailItem.setTag(currentReport.variables.destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		} else {
			// With no valid destination, the report is read as a foreign spy caught at our own
			// habitat. The tap target is then the report's habitat, not the source.
			detailItem.setTopText(currentReport.variables.sourceHabitat.name);
			detailItem.setBottomText(getString(R.string.a_spy_from_was_captured_at, currentReport.variables.sourceHabitat.name, currentReport.habitat.name));
			detailItem.setTag(currentReport.habitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		// This uses the same third-from-last resource as the spy results page.
		setupCostSection(session().model.resources.get(session().model.resources.size()-3), currentReport.variables.copperAmount, getString(R.string.cost));
	}
	
	public void setupConquestFailedReport() {
		setHeaderItem();
		detailItem = new HeaderView(context());
		detailItem.setIcon(R.drawable.transit_attack);
		if (currentReport.variables.destinationHabitat != null && currentReport.variables.destinationHabitat.id != null && currentReport.variables.destinationHabitat.id > 0) {
			detailItem.setTopText(getString(R.string.failed_to_conquer, currentReport.variables.destinationHabitat.name));
			detailItem.setBottomText(getString(R.string.could_not_be_conquered, currentReport.variables.destinationHabitat.name));
			detailItem.setTag(currentReport.variables.destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		// Conquest cost uses the second-from-last resource, index 3 of 5, paired with
		// silverAmount.
		setupCostSection(session().model.resources.get(session().model.resources.size()-2), currentReport.variables.silverAmount, getString(R.string.cost));
	}
	
	
	public void setupConquestReport() {
		setHeaderItem();
		detailItem = new HeaderView(context());
		detailItem.setIcon(R.drawable.transit_attack);
		if (currentReport.variables.destinationHabitat != null && currentReport.variables.destinationHabitat.id != null && currentReport.variables.destinationHabitat.id > 0) {
			detailItem.setTopText(getString(R.string.conquered, currentReport.variables.destinationHabitat.name));
			detailItem.setBottomText(getString(R.string.was_conquered, currentReport.variables.destinationHabitat.name));
			detailItem.setTag(currentReport.variables.destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		
		// Sharing is offered only when the page was opened from a list and the report's habitat
		// belongs to the player.
		if (!byLink && isOwnHabitat()) {
			addSharingList();
		}

	}

	
	
	
	/**
	 * Maps the transit type to an icon. Types 0 to 4 have their own icons; any other value,
	 * including negatives, gets the transport-return icon.
	 */
	public int getTransitIcon(int transittype) {
		int iconId;
		switch (transittype) {
			case 0:
				iconId = R.drawable.transit_defense;
				break;
			case 1:
				iconId = R.drawable.transit_defense_return;
				break;
			case 2:
				iconId = R.drawable.transit_attack;
				break;
			case 3:
				iconId = R.drawable.transit_attack_return;
				break;
			case 4:
				iconId = R.drawable.transit_transport;
				break;
			default:
				iconId = R.drawable.transit_transport_return;
				break;
		}
		return iconId;
	}
		
	/**
	 * Maps the transit type to the message format. Types 0 to 3 are distinct; 4 and every other
	 * value use the generic transport text. Each format takes the source name and then the
	 * destination name.
	 */
	public int getTransitReportString(int transittype) {
		int stringId;
		switch (transittype) {
			case 0:
				stringId = R.string.defenders_from_arrived_at;
				break;
			case 1:
				stringId = R.string.troops_defending_returned_to;
				break;
			case 2:
				stringId = R.string.offenders_from_arrived_at;
				break;
			case 3:
				stringId = R.string.troops_attacking_returned_to;
				break;
			default:
				stringId = R.string.a_transport_from_arrived_at;
				break;
			}
		return stringId;
	}
	
	/**
	 * Sums losses per unit key over the selected parties. For example, if one party lost {5: 3}
	 * and another {5: 4}, the result holds {5: 7}. Type 2 matches only parties of type 2; type 1
	 * matches any party whose type is 1 or lower. Any other type selects nothing.
	 */
	public SparseIntArray getCumulatedLossesList(Map<Integer, Report.DefenderUnit> dict, Integer battletype) {
		SparseIntArray resultList =  new SparseIntArray();		 
		for (Integer key : dict.keySet()) {
			Report.DefenderUnit def = dict.get(key);
			if (battletype == 2 && def.battleType.equals(battletype) || battletype == 1 && def.battleType <= 1) {
				Map<Integer, Integer> partyLosses = dict.get(key).loss;
				if (partyLosses != null && partyLosses.size() > 0) {
					for (Integer lossKey : partyLosses.keySet()) {
						// -1 is used as the "absent" marker, so a stored total of exactly -1 would
						// be overwritten instead of added to.
						if (resultList.get(lossKey, -1) != -1) {
							int previous = resultList.get(lossKey);
							Integer current = partyLosses.get(lossKey) + previous;
							resultList.put(lossKey, current);
						} else {
							Integer current = partyLosses.get(lossKey);
							resultList.put(lossKey, current);
						}
					}
				}
			}
		}
		return resultList;
	}
	
	/**
	 * This follows the same selection and summing rules as getCumulatedLossesList, applied to each
	 * party's remaining units.
	 */
	public SparseIntArray getCumulatedSurvivorsList(Map<Integer, Report.DefenderUnit> dict, Integer battletype) {
		SparseIntArray resultList =  new SparseIntArray();		 
		for (Integer key : dict.keySet()) {
			Report.DefenderUnit def = dict.get(key);
			if (battletype == 2 && def.battleType.equals(battletype) || battletype == 1 && def.battleType <= 1) {
				Map<Integer, Integer> partySurvivors = dict.get(key).units;
				if (partySurvivors != null && partySurvivors.size() > 0) {
					for (Integer lossKey : partySurvivors.keySet()) {
						if (resultList.get(lossKey, -1) != -1) {
							int previous = resultList.get(lossKey);
							Integer current = partySurvivors.get(lossKey) + previous;
							resultList.put(lossKey, current);
						} else {
							Integer current = partySurvivors.get(lossKey);
							resultList.put(lossKey, current);
						}
					}
				}
			}
		}
		return resultList;
	}
	/**
	 * Builds "<prefix>://report?<reportId>&<habitatId>&<worldId>". For example, report 12 in
	 * habitat 34 on world 5 gives "...://report?12&34&5". The order must match what the link entry
	 * point reads back.
	 */
	public void onCopyReportLink(Report report) {
		String uri = getString(R.string.link_prefix)+"://report?"
		+report.id+"&"+report.habitat.id+"&"+context().worlds.selected.id;
		
		ClipboardManager clipboard = (ClipboardManager)context().getSystemService(Context.CLIPBOARD_SERVICE); 
		// This uses the older text clipboard API, which stores plain text only.
		clipboard.setText(uri);
		Toast.makeText(context(), getString(R.string.copy_report_link), Toast.LENGTH_SHORT).show();
	}
	/**
	 * The server is updated first. The local flag and the whole page, including the copy-link row,
	 * are updated afterwards.
	 */
	public void onPublishReport(final Boolean publish) {
		runNetworkTask(new AsyncNetworkTask.NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				session().setReportPublished(currentReport.id, publish);	
			}
			
			@Override
			public void onPostExecute() {
				runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						currentReport.published = publish;
						publishItem.setPublished(currentReport.published);
						// This rebuilds the page so the copy-link row appears or disappears with
						// the new state.
						setup();
					}
				});
			}
		});
		
	}
	public void onShowUnit(Integer unitPk) {
		Bundle arguments = new Bundle();
		arguments.putInt("unitPk", unitPk);
		parent().openController(UnitDetailsViewController.class, arguments);
	}
	public void onShowKnowledge(Integer knowledgePk){
		Bundle arguments = new Bundle();
		arguments.putInt("knowledgeId", knowledgePk);
		parent().openController(KnowledgeDetailsViewController.class, arguments);
	}	
	public void onShowBuilding(Integer buildingPk){
		Bundle arguments = new Bundle();
		arguments.putInt("buildingPk", buildingPk);
		parent().openController(BuildingDetailsViewController.class, arguments);
	}
	public void onShowMission(Integer missionPk) {
		Bundle arguments = new Bundle();
		arguments.putInt("missionId", missionPk);
		parent().openController(MissionDetailsController.class, arguments);
	}
	public void onShowDetailedBattlePartyResult() {
		Bundle arguments = new Bundle();
		// The whole report, all parties included, is passed to the detail page through the Bundle.
		arguments.putSerializable("report", currentReport);
		parent().openController(JalraliaDetailsController.class, arguments);
	}
	public void onShowCastleOnMap(Habitat habitat) {
		showOnMap(new Point(habitat.mapX, habitat.mapY));
	}
	
	public void onSocialShare() {
		// Shares plain text only. The picture string is attached as a text extra rather than as an
		// image stream.
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.fbcapturecastlename)+" "+getString(R.string.fbcapturecastlelink));
		share.putExtra(Intent.EXTRA_SHORTCUT_ICON,getString(R.string.fbcapturecastlepicture));
		activity().startActivity(Intent.createChooser(share, "Share with:"));
	}
	
	public void onRatingAction() {
			// The market scheme needs a store app installed. Without one, this falls back to the
			// web store page. If neither can open, the second call throws.
			try {
				activity().startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + activity().getPackageName())));
			} catch (ActivityNotFoundException anfe) {
				activity().startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=" +  activity().getPackageName())));
			}	
	}
	
	public boolean isOwnHabitat() {
		if (session().player.habitats != null && session().player.habitats.size() > 0) {
			for (int i = 0; i < session().player.habitats.size(); i++) {
				Habitat habitat = session().player.habitats.valueAt(i);
				// Ids are compared with intValue because Integer objects are not compared by value
				// with ==.
				if (habitat.id.intValue() == currentReport.habitat.id.intValue()) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Deletes on the server and then closes this page. Nothing is closed if the request throws.
	 */
	public void onDeleteReport(final Integer reportId) {
		runNetworkTask(new AsyncNetworkTask.NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				session().deleteReport(reportId);	
			}
			
			@Override
			public void onPostExecute() {
				runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						parent().closeController();
					}
				});
			}
		});
	}
	
	private final View.OnClickListener missionClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
        	onShowMission((Integer)arg0.getTag());
        }
    };
    private final View.OnClickListener knowledgeClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
        	onShowKnowledge((Integer)arg0.getTag());
        }
    };
    /**
     * Every view using this listener must carry a Habitat tag with map coordinates.
     */
    private final View.OnClickListener castleClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
        	Habitat habitat = (Habitat)arg0.getTag();
        	onShowCastleOnMap(habitat);
        }
    };
    
    /**
     * This asks for confirmation before deleting. Only the positive button sends the request, and
     * it uses the id of the report shown at that moment.
     */
    private final View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new BkAlertDialog.Builder(activity()).setCancelable(true).setTitle(getString(R.string.deletereportbuttontitle)).setMessage(getString(R.string.deletereportbuttontitle))
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onDeleteReport(currentReport.id);
					}
				}).create().show();
			
		}
 
		
	};
}
