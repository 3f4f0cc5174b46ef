/*
 * Shows one game report as a page of item lists, taken either from a report list passed in the
 * arguments or fetched from the server by report and habitat id. onStart picks the source, then
 * setupTitle and setup build the page. setup clears the action list, redraws the navigation row
 * and hands off to a per-type setup method. Each of those adds a habitat header, a detail header
 * and the publish section, then fills whichever unit, resource, building, cost or sharing lists
 * the content holds. Taps open other controllers through the parent controller; publish and delete
 * run through AsyncNetworkTask and touch views again only on the UI thread.
 */
package com.dorrefen.bk.controller;

import java.util.Comparator;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.Session;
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

import com.dorrefen.bk.util.IdCollections;
import com.dorrefen.bk.model.BkServerReportBattlePartyArray;
import com.dorrefen.bk.model.server.BkServerReportBattleParty;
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
	private HeaderView habitatHeaderItem;
	private HeaderView detailItem;
	private PublishItem publishItem;
	/**
	 * Reports the user can step through with the arrow buttons. It stays empty when the page was
	 * opened by link, so setNavigation then sees a size of 0.
	 */
	private List<Report> reports = new ArrayList<Report>();
	private Report currentReport;
	/**
	 * Position of currentReport inside reports, or -1 when the report was fetched by link.
	 * setNavigation compares it with reports.size() to decide which arrows stay visible.
	 */
	private Integer currentIndex;
	/**
	 * Container for the header, detail and publish items. It is looked up again and emptied on
	 * every setup call, so rebuilding the page never stacks duplicate items.
	 */
	private ItemListView reportActions;
	private IconTextIconItem copyLinkActionItem;
	/**
	 * True when the report came from a report link rather than from a list. It forces the
	 * navigation label to "1 / 1" and keeps the sharing list off conquest reports.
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
	 * Loads a single report from the session by its report and habitat ids, off the UI thread, and
	 * stores it in currentReport. The page is rebuilt afterwards through setupOnUIThread.
	 */
	private void getReportBylink(final Integer reportId, final Integer habitatId) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				// setupOnUIThread is called on success and before each rethrow, so the page is
				// laid out even when the fetch fails. If currentReport is still null, setupTitle
				// does nothing and setup only draws the navigation row.
				try {
					Integer reportIdTemp = reportId;
					Integer habitatIdTemp = habitatId;
					currentReport = Session.current.getReport(reportIdTemp, habitatIdTemp);
					setupOnUIThread();
				} catch (NetworkException e) {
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
	 * doNetwork runs on a background thread and Android views may only be changed on the UI
	 * thread. This helper therefore posts the title and body setup there instead of calling them
	 * directly.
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
		// Report types without a branch here, such as ATTACK_WARNING, CONQUEST and
		// CONQUEST_FAILED, keep whatever title was set before. The three transit-like types all
		// share the transit title.
		if (currentReport != null) {
			System.out.println("repoType:" + currentReport.getType());
			if (currentReport.getType() == Report.Type.TRANSIT_FINISHED) {
				setTitle(R.string.transit_report);
			} else if (currentReport.getType() == Report.Type.DELIVERED_RESOURCES) {
				setTitle(R.string.transit_report);
			} else if (currentReport.getType() == Report.Type.DELIVERED_DEFENSE) {
				setTitle(R.string.transit_report);
			} else if (currentReport.getType() == Report.Type.MISSION_FINISHED) {
				setTitle(R.string.mission_report);
			} else if (currentReport.getType() == Report.Type.KNOWLEDGE_RESEARCHED) {
				setTitle(R.string.knowledge_researched_report);
			} else if (currentReport.getType() == Report.Type.SPY_CAPTURED) {
				setTitle(R.string.spy_captured_report);
			} else if (currentReport.getType() == Report.Type.SPY_FINISHED) {
				setTitle(R.string.spy_report);
			} else if (currentReport.getType() == Report.Type.BATTLE_ROUND_FINISHED) {
				setTitle(R.string.battle_report);
			} else if (currentReport.getType() == Report.Type.LOST_FOREIGN_DEFENDER) {
				setTitle(R.string.lost_foreign_defenders);
			}
			// The delete button is shown for every loaded report, whatever its type.
			// submitListener asks for confirmation before deleting.
			setRightButton(android.R.drawable.ic_menu_delete, submitListener);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// retrieve the report list and the current index

		Bundle args = getArguments();
		// List mode: the report is picked by index from the serialized list and the page is built
		// at once, on the calling thread.
		if (args.containsKey("reports")) {
			reports = (List<Report>) args.getSerializable("reports");
			currentIndex = args.getInt("currentIndex");
			currentReport = reports.get(currentIndex);
			byLink = false;
			setupTitle();
			setup();
		}
		// Link mode: currentIndex is set to -1 before the fetch starts, so that setNavigation,
		// reached through setupOnUIThread, hides both arrows. The page body is built only once
		// getReportBylink finishes.
		if (args.containsKey("reportId")) {
			Integer reportId = args.getInt("reportId");
			Integer habitatId = args.getInt("habitatId");
			currentIndex = -1;
			getReportBylink(reportId, habitatId);
			byLink = true;
		}
		
	}

	@Override
	public void refresh() {
		super.refresh();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setup();
			}
		});
	}

	/**
	 * Builds the whole page body for currentReport. It is called from onStart, refresh,
	 * setupOnUIThread and after a publish toggle, which is why every list it fills is emptied
	 * first.
	 */
	public void setup() {
		setNavigation();
		if (currentReport != null) {
			reportActions = (ItemListView)getView().findViewById(R.id.report_actions);
			// Emptying the action list here lets the per-type methods append their header, detail
			// and publish items without checking what is already present.
			reportActions.removeAllViews();
			if (currentReport.getType() == Report.Type.TRANSIT_FINISHED) {
				setupTransportReport();
			} else if (currentReport.getType() == Report.Type.DELIVERED_RESOURCES) {
				setupDeliveredResourceReport();
			} else if (currentReport.getType() == Report.Type.DELIVERED_DEFENSE) {
				setupDeliveredDefenseReport();
			} else if (currentReport.getType() == Report.Type.MISSION_FINISHED) {
				setupMissionReport();
			} else if (currentReport.getType() == Report.Type.KNOWLEDGE_RESEARCHED) {
				setupKnowledgeReport();
			} else if (currentReport.getType() == Report.Type.BATTLE_ROUND_FINISHED) {
				setupJalraLia();
			} else if (currentReport.getType() == Report.Type.ATTACK_WARNING) {
				setupAttackReport();
			} else if (currentReport.getType() == Report.Type.LOST_FOREIGN_DEFENDER) {
				setupLostForeignDefenderReport();
			} else if (currentReport.getType() == Report.Type.CONQUEST){
				setupConquestReport();
			} else if (currentReport.getType() == Report.Type.CONQUEST_FAILED){
				setupConquestFailedReport();
			} else if (currentReport.getType() == Report.Type.SPY_CAPTURED) {
				setupSpyCapturedReport();
			} else if (currentReport.getType() == Report.Type.SPY_FINISHED) {
				// A spy report that was not successful is drawn with the captured-spy layout, so
				// its title still comes from SPY_FINISHED but its body and cost section match
				// SPY_CAPTURED.
				if (currentReport.getContent().successful == false) {
					setupSpyCapturedReport();
				} else {
					setupSpyFinishedReport();
				}
			}
			
		}
	}
		
	/**
	 * Shows the previous arrow only when currentIndex is above 0, and the next arrow only when it
	 * is below the last index. With 3 reports and index 0, previous is hidden, next is shown and
	 * the label reads "<report> 1 / 3". Hidden buttons are never made visible again here, because
	 * moving to another report opens a fresh controller.
	 */
	public void setNavigation() {
		Button previousButton = (Button) getView().findViewById(R.id.previous);
		Button nextButton = (Button) getView().findViewById(R.id.next);
		TextView label = (TextView) getView().findViewById(R.id.switch_label);
		previousButton.setText("<");
		nextButton.setText(">");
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
		// In link mode currentIndex is -1 and reports is empty, so the generic formula would print
		// "0 / 0". The label is therefore fixed to "1 / 1" instead.
		if (byLink) {
			label.setText(getString(R.string.report) + " 1 / 1");
		} else {
		label.setText(getString(R.string.report) + " " + String.valueOf(currentIndex + 1) + " / " + String.valueOf(reports.size()));
		}
	}
	
	
	/**
	 * Moving to another report opens a new ReportDetailController with the same list and the new
	 * index, rather than changing this page in place. The new page goes through onStart list mode
	 * again.
	 */
	public void navigateToReport(Integer newIndex) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("reports", (Serializable)reports);
		arguments.putInt("currentIndex", newIndex);
		getParentController().openController(ReportDetailController.class, arguments);
	}
	
	/**
	 * Adds the first item of every layout: the habitat the report belongs to, with the report
	 * date. Its tag is the Habitat object, which castleClickListener casts back to show it on the
	 * map.
	 */
	public void setHeaderItem() {
		habitatHeaderItem = new HeaderView(getContext());
		habitatHeaderItem.makeRightIconInvisible();
		habitatHeaderItem.setTopText(currentReport.getHabitat().getName());
		// Date and time are formatted separately with the device's locale formats and joined by a
		// space.
		habitatHeaderItem.setBottomText(DateFormat.getDateFormat(getContext()).format(currentReport.getDate()) + " " + DateFormat.getTimeFormat(getContext()).format(currentReport.getDate()));
		habitatHeaderItem.setIcon(R.drawable.center_habitat);
		habitatHeaderItem.setTag(currentReport.getHabitat());
		habitatHeaderItem.setOnClickListener(castleClickListener);
		reportActions.addView(habitatHeaderItem);
	}
	
	/**
	 * Adds the publish toggle, and the copy-link item only when the report is already flagged. A
	 * tap sends the inverted flag. onPublishReport then rebuilds the page, which makes the
	 * copy-link item appear or disappear.
	 */
	public void setPublishSection() {
		
		publishItem = new PublishItem(getContext());
		publishItem.setLabel(getString(R.string.publish_report));
		publishItem.setPublished(currentReport.isFlagged());
		publishItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onPublishReport(!currentReport.isFlagged());
			}
		});
		reportActions.addView(publishItem);
		
		copyLinkActionItem = new IconTextIconItem(getContext());
	
		copyLinkActionItem.setLabel(getContext().getString(R.string.copy_report_link));
		copyLinkActionItem.removeRightIcon();	
		copyLinkActionItem.setIcon(R.drawable.pasteboard_report_icon);
		copyLinkActionItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onCopyReportLink(currentReport);
			}
		});
		if (currentReport.isFlagged() == true) {
			reportActions.addView(copyLinkActionItem);
		}
	}
	/**
	 * Fills the shared units list, sorted by ascending unit id, one row per unit showing the count
	 * from the array. Each row is tagged with its unit id, and a tap opens that unit's details.
	 * Every id must resolve through units.findById, because the icon and name come from the found
	 * Unit.
	 */
	public void addUnitsList(SparseIntArray list, String headline) {
		ItemListView unitsList = (ItemListView)getView().findViewById(R.id.units_list);
		unitsList.removeAllViews();
		unitsList.setHeader(headline);
		List<Integer> sortedKeys = new ArrayList<Integer>(IdCollections.keys(list));
		Collections.sort(sortedKeys);
		for (Integer unitPk : sortedKeys) {
			Unit unit = Session.current.model.units.findById(unitPk);
			UnitItem unitItem = new UnitItem(getContext());
			unitItem.setIcon(unit.iconId);
			unitItem.setTag(unitPk);
			unitItem.setLabel(getString(unit.nameId), String.valueOf(list.get(unitPk)));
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
	 * Fills the battle list with the given view id, sorted by unit id. Unlike addUnitsList, a tap
	 * on any row opens the detailed battle view for the whole report rather than the tapped unit.
	 * The list is emptied first, so a second call for the same id replaces the first one's rows.
	 */
	public void setupBattleUnitList(int listId, SparseIntArray list, String title) {
		ItemListView unitsList = (ItemListView)getView().findViewById(listId);
		unitsList.removeAllViews();
		ArrayList<Integer> sortedKeys =  new ArrayList<Integer>();		 
		for (int i = 0; i < list.size(); i++) {
			sortedKeys.add(list.keyAt(i));
		}
		Collections.sort(sortedKeys);
		for (Integer unitPk : sortedKeys) {
			Unit unit = Session.current.model.units.findById(unitPk);
			UnitItem unitItem = new UnitItem(getContext());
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
	 * Same as the SparseIntArray overload but for a Map keyed by unit id. Keys are copied and
	 * sorted so the rows come out in ascending id order.
	 */
	public void setupBattleUnitList(int listId, Map<Integer, Integer> list, String title) {
		ItemListView unitsList = (ItemListView)getView().findViewById(listId);
		unitsList.removeAllViews();
		List<Integer> sortedKeys = new ArrayList<Integer>(list.keySet());
		Collections.sort(sortedKeys);
		for (Integer unitPk : sortedKeys) {
			Unit unit = Session.current.model.units.findById(unitPk);
			UnitItem unitItem = new UnitItem(getContext());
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
	 * Fills the shared resources list in ascending resource id order, with the amount from the
	 * array as each row's value. The rows are InformationView items with no click handler.
	 */
	public void addResourcesList(SparseIntArray list, String headline) {
		ItemListView resourcesList = (ItemListView)getView().findViewById(R.id.resources_list);
		resourcesList.removeAllViews();
		List<Integer> sortedKeys = new ArrayList<Integer>(IdCollections.keys(list));
		Collections.sort(sortedKeys);
		for (Integer resourcePk : sortedKeys) {
			GameResource resource = Session.current.model.resources.findById(resourcePk);
			InformationView resourceItem = new InformationView(getContext());
			resourceItem.setIcon(resource.iconId);
			resourceItem.setLabel(getString(resource.nameId), String.valueOf(list.get(resourcePk)));
			resourcesList.addView(resourceItem);
		}
		resourcesList.setHeader(headline);
		resourcesList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Adds two fixed entries to the share list: a system share of a prepared text and a link to
	 * this app's store page. It is called only from setupConquestReport.
	 */
	public void addSharingList() {
		ItemListView sharingList =(ItemListView)getView().findViewById(R.id.share_actions);
		sharingList.removeAllViews();
		
		IconTextArrowItem socialShare;
		socialShare = new IconTextArrowItem(getContext());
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
		
		
		IconTextArrowItem rateItem = new IconTextArrowItem(getContext());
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
	 * Lists the buildings whose ids are the keys of the array, ordered by each Building's order
	 * field. The array's values are not read: the number shown is the level held on the model's
	 * Building object.
	 */
	public void addBuildingsList(SparseIntArray list, String headline) {
		ItemListView buildingsList = (ItemListView)getView().findViewById(R.id.buildings_list);
		buildingsList.removeAllViews();
	
		Buildings sortedBuildings = new Buildings();
		for (Integer buildingPk : IdCollections.keys(list)) {
			Building building = Session.current.model.buildings.findById(buildingPk);
			sortedBuildings.add(building);
		}
		sortedBuildings.sort(Comparator.comparingInt(building -> building.order));
		for (Building building : sortedBuildings) {
			InformationView item = new InformationView(getContext());
			item.setIcon(building.getIconId(getContext()));
			item.setLabel(building.getName(getContext()), String.valueOf(building.level));
			item.setTag(building.primaryKey);
			buildingsList.addView(item);
		}
		buildingsList.setHeader(headline);
		buildingsList.setVisibility(View.VISIBLE);
	}

	/**
	 * Transit report: when a source habitat with a positive id exists, the text names source and
	 * destination and a tap shows the source. Otherwise the market wording names only the
	 * destination, which is then the tap target.
	 */
	public void setupTransportReport() {
		setHeaderItem();
		detailItem = new HeaderView(getContext());
		detailItem.setIcon(getTransitIcon(currentReport.getContent().transitType.id));
		if (currentReport.getContent().sourceHabitat != null && currentReport.getContent().sourceHabitat.id > 0) {
			detailItem.setTopText(currentReport.getContent().sourceHabitat.getDisplayName(getContext()));
			// The string id comes from getTransitReportString, and both habitat names are passed
			// as format arguments. This branch expects destinationHabitat to be set as well as
			// sourceHabitat.
			detailItem.setBottomText(getString(getTransitReportString(currentReport.getContent().transitType.id),currentReport.getContent().sourceHabitat.getDisplayName(getContext()), currentReport.getContent().destinationHabitat.getDisplayName(getContext())));
			detailItem.setTag(currentReport.getContent().sourceHabitat);
			detailItem.setOnClickListener(castleClickListener);
		} else {
			detailItem.setTopText(currentReport.getContent().destinationHabitat.getDisplayName(getContext()));
			detailItem.setBottomText(getString(R.string.a_transit_from_a_market_arrived_at, currentReport.getContent().destinationHabitat.getDisplayName(getContext())));
			detailItem.setTag(currentReport.getContent().destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		if (currentReport.getContent().units != null && currentReport.getContent().units.size() > 0) {
			addUnitsList(currentReport.getContent().units, getString(R.string.units));
		}
		if (currentReport.getContent().resourceAmounts != null && currentReport.getContent().resourceAmounts.size() > 0) {
			addResourcesList(currentReport.getContent().resourceAmounts, getString(R.string.resources));
		}		

	}
		
	/**
	 * Delivered resources: when there is no destination with a positive id, the detail item is
	 * still added with only its transit icon, no text and no click handler. Units and resources
	 * follow when present.
	 */
	public void setupDeliveredResourceReport() {
		setHeaderItem();
		detailItem = new HeaderView(getContext());
		detailItem.setIcon(getTransitIcon(currentReport.getContent().transitType.id));
		if (currentReport.getContent().destinationHabitat != null && currentReport.getContent().destinationHabitat.id > 0 ) {
			detailItem.setTopText(currentReport.getContent().destinationHabitat.getDisplayName(getContext()));
			detailItem.setBottomText(getString(getTransitReportString(currentReport.getContent().transitType.id),currentReport.getContent().sourceHabitat.getDisplayName(getContext()), currentReport.getContent().destinationHabitat.getDisplayName(getContext())));
			detailItem.setTag(currentReport.getContent().destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		if (currentReport.getContent().units != null && currentReport.getContent().units.size() > 0) {
			addUnitsList(currentReport.getContent().units, getString(R.string.units));
		}
		if (currentReport.getContent().resourceAmounts != null && currentReport.getContent().resourceAmounts.size() > 0) {
			addResourcesList(currentReport.getContent().resourceAmounts, getString(R.string.resources));
		}
	}
		
	/**
	 * Shows the units that left because the destination habitat was conquered. Their list uses the
	 * deserted-units headline instead of the plain units one.
	 */
	public void setupLostForeignDefenderReport() {
		setHeaderItem();
		detailItem = new HeaderView(getContext());
		detailItem.setIcon(R.drawable.defense_report);
		if (currentReport.getContent().destinationHabitat != null && currentReport.getContent().destinationHabitat.id > 0) {
			detailItem.setTopText(getString(R.string.lost_defenders_from, currentReport.getContent().destinationHabitat.getDisplayName(getContext())));
			detailItem.setBottomText(getString(R.string.was_conquered_its_soldiers_left, currentReport.getContent().destinationHabitat.getDisplayName(getContext())));
			detailItem.setTag(currentReport.getContent().destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		if (currentReport.getContent().units != null && currentReport.getContent().units.size() > 0) {
			addUnitsList(currentReport.getContent().units, getString(R.string.deserted_units));
		}
	}
	
	/**
	 * Battle round report. Survivors and losses come from the report's own unit arrays. Attacker
	 * and defender totals are summed across battleParties, then across defenderUnits. Both sources
	 * write to the same remaining_defenders and defender_losses lists, so when both are present
	 * the defenderUnits totals replace the battleParties ones.
	 */
	public void setupJalraLia() {
		setHeaderItem();
		detailItem = new HeaderView(getContext());
		// battleType 2 uses the attack icon, 1 the support icon, and any other value the defense
		// icon.
		if (currentReport.getContent().battleType == 2) {
			detailItem.setIcon(R.drawable.transit_attack);
		} else if (currentReport.getContent().battleType == 1) {
			detailItem.setIcon(R.drawable.support_report);
		} else {
			detailItem.setIcon(R.drawable.defense_report);
		}
		if (currentReport.getContent().destinationHabitat != null && currentReport.getContent().destinationHabitat.id > 0) {
			detailItem.setTopText(currentReport.getContent().destinationHabitat.getDisplayName(getContext()));
			detailItem.setBottomText(getString(R.string.a_battle_was_fought_at, currentReport.getContent().destinationHabitat.getDisplayName(getContext())));
			detailItem.setTag(currentReport.getContent().destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
			
		SparseIntArray survivorsList = currentReport.getContent().units;
		if (survivorsList != null && survivorsList.size() > 0) {
			setupBattleUnitList(R.id.survivors_list,survivorsList,getString(R.string.survivors));
		}
		SparseIntArray lossesList = currentReport.getContent().losses;
		if (lossesList != null && lossesList.size() > 0) {
			setupBattleUnitList(R.id.losses_list,lossesList,getString(R.string.losses));
		}
		
		if (currentReport.getContent().battleParties != null && currentReport.getContent().battleParties.size() > 0) {
			SparseIntArray attackerSurvivorsList = getCumulatedSurvivorsList(currentReport.getContent().battleParties, BattleType.ATTACKER.type);
			if (attackerSurvivorsList != null && attackerSurvivorsList.size() > 0) {
				setupBattleUnitList(R.id.remaining_attackers,attackerSurvivorsList,getString(R.string.attacking_survivors));
			}
			
			SparseIntArray attackerLossesList = getCumulatedLossesList(currentReport.getContent().battleParties, BattleType.ATTACKER.type);
			if (attackerLossesList != null && attackerLossesList.size() > 0) {
				setupBattleUnitList(R.id.attackers_losses, attackerLossesList, getString(R.string.attacking_losses));
			}
			SparseIntArray defenderSurvivorsList = getCumulatedSurvivorsList(currentReport.getContent().battleParties, BattleType.EXTERNAL_DEFENSE.type);
			if (defenderSurvivorsList != null && defenderSurvivorsList.size() > 0) {
				setupBattleUnitList(R.id.remaining_defenders,defenderSurvivorsList,getString(R.string.defending_survivors));
			}
			SparseIntArray defenderLossesList = getCumulatedLossesList(currentReport.getContent().battleParties, BattleType.EXTERNAL_DEFENSE.type);
			if (defenderLossesList != null && defenderLossesList.size() > 0) {
				setupBattleUnitList(R.id.defender_losses, defenderLossesList, getString(R.string.defending_losses));
			}
		}
		
		if (currentReport.getContent().defenderUnits != null && currentReport.getContent().defenderUnits.size() > 0) {
			SparseIntArray defenderSurvivorsList = getCumulatedSurvivorsList(currentReport.getContent().defenderUnits, BattleType.EXTERNAL_DEFENSE.type);
			if (defenderSurvivorsList != null && defenderSurvivorsList.size() > 0) {
				setupBattleUnitList(R.id.remaining_defenders,defenderSurvivorsList,getString(R.string.defending_survivors));
			}
			SparseIntArray defenderLossesList = getCumulatedLossesList(currentReport.getContent().defenderUnits, BattleType.EXTERNAL_DEFENSE.type);
			if (defenderLossesList != null && defenderLossesList.size() > 0) {
				setupBattleUnitList(R.id.defender_losses, defenderLossesList, getString(R.string.defending_losses));
			}
		}
	}
		
	/**
	 * The knowledge id must resolve through knowledges.findById, since icon, name and text all
	 * come from it. The tag is the knowledge primary key, read back as an Integer by
	 * knowledgeClickListener.
	 */
	public void setupKnowledgeReport() {
		Knowledge knowledge = Session.current.model.knowledges.findById(currentReport.getContent().knowledgeId);
		
		setHeaderItem();
		
		detailItem = new HeaderView(getContext());
		detailItem.setIcon(knowledge.getIconId(getContext()));
		detailItem.setTopText(knowledge.getName(getContext()));
		detailItem.setBottomText(getString(R.string.research_of_finished, knowledge.getName(getContext())));
		detailItem.makeRightIconInvisible();
		detailItem.setTag(knowledge.primaryKey);
		detailItem.setOnClickListener(knowledgeClickListener);
		reportActions.addView(detailItem);
		setPublishSection();
	}
	
	/**
	 * Attack warning: every text and the tap target come from sourceHabitat, which must be present
	 * because it is read without a null check. The bottom text also names the report's own
	 * habitat.
	 */
	public void setupAttackReport() {
		setHeaderItem();
		detailItem = new HeaderView(getContext());
		detailItem.setIcon(R.drawable.attack_warning);
		detailItem.setTopText(getString(R.string.attack_from, currentReport.getContent().sourceHabitat.getDisplayName(getContext())));
		detailItem.setBottomText(getString(R.string.sent_an_attack_to, currentReport.getContent().sourceHabitat.getDisplayName(getContext()), currentReport.getHabitat().getName()));
		detailItem.makeRightIconInvisible();
		detailItem.setTag(currentReport.getContent().sourceHabitat);
		detailItem.setOnClickListener(castleClickListener);
		reportActions.addView(detailItem);
		setPublishSection();
	}

	/**
	 * Mission report. After the common items it lists returned units and carried resources when
	 * present. When the artifact id is positive, it adds a single text row with the artifact icon
	 * drawn to the left of its name.
	 */
	public void setupMissionReport() {
		Mission mission = Session.current.model.missions.findById(currentReport.getContent().missionId);
		setHeaderItem();
		detailItem = new HeaderView(getContext());
		detailItem.setIcon(mission.getIconId(getContext()));
		detailItem.setTopText(mission.getName(getContext()));
		detailItem.setBottomText(getString(R.string.mission_accomplished, mission.getName(getContext())));
		detailItem.makeRightIconInvisible();
		detailItem.setTag(mission.primaryKey);
		detailItem.setOnClickListener(missionClickListener);
		reportActions.addView(detailItem);
		setPublishSection();
		
		if (currentReport.getContent().unitProduction != null && currentReport.getContent().unitProduction.size() > 0) {
			addUnitsList(currentReport.getContent().unitProduction, getString(R.string.returned_units));
		}
		if (currentReport.getContent().resourceProduction != null && currentReport.getContent().resourceProduction.size() > 0) {
			addResourcesList(currentReport.getContent().resourceProduction, getString(R.string.carried_resources));
		}
		if (currentReport.getContent().artifact > 0) {
			Artifact artifact = Session.current.model.artifacts.findById(currentReport.getContent().artifact);
			ItemListView list = (ItemListView)findViewById(R.id.artifact_list);
			list.removeAllViews();
			TextView item = new TextView(getContext());
			item.setCompoundDrawablesWithIntrinsicBounds(artifact.icon,0,0,0);
			item.setText(artifact.name);
			item.setTextAppearance(getContext(), R.style.text_primary);
			item.setGravity(Gravity.CENTER_VERTICAL);
			list.addView(item);
			list.setVisibility(View.VISIBLE);
			list.setHeader(getString(R.string.producedartifactsectiontitle));
		}
	}

	/**
	 * Delivered defense: built the same way as delivered resources but shows only units, with no
	 * resource list.
	 */
	public void setupDeliveredDefenseReport() {
		setHeaderItem();
		detailItem = new HeaderView(getContext());
		detailItem.setIcon(getTransitIcon(currentReport.getContent().transitType.id));
		if (currentReport.getContent().destinationHabitat != null && currentReport.getContent().destinationHabitat.id > 0) {
			detailItem.setTopText(currentReport.getContent().destinationHabitat.getDisplayName(getContext()));
			detailItem.setBottomText(getString(getTransitReportString(currentReport.getContent().transitType.id),currentReport.getContent().sourceHabitat.getDisplayName(getContext()), currentReport.getContent().destinationHabitat.getDisplayName(getContext())));
			detailItem.setTag(currentReport.getContent().destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		if (currentReport.getContent().units != null && currentReport.getContent().units.size() > 0) {
			addUnitsList(currentReport.getContent().units, getString(R.string.units));
		}
	}
	
	/**
	 * Shows one resource with an amount under the cost list, replacing anything already shown
	 * there. A null amount leaves the value text empty instead of printing "null".
	 */
	public void setupCostSection(GameResource resource, Integer amount, String headline) {
		ItemListView resourcesList = (ItemListView)getView().findViewById(R.id.cost_list);
		resourcesList.removeAllViews();
		InformationView resourceItem = new InformationView(getContext());
		resourceItem.setIcon(resource.iconId);
		resourceItem.setLabel(getString(resource.nameId), (amount!=null)?amount.toString():"");
		resourcesList.addView(resourceItem);
		resourcesList.setHeader(headline);
		resourcesList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Successful spy report: after the common items comes the cost row, then the spied units,
	 * resources and buildings, each only when non-empty.
	 */
	public void setupSpyFinishedReport() {
		setHeaderItem();
		detailItem = new HeaderView(getContext());
		detailItem.setIcon(R.drawable.transit_spy_return);
		if (currentReport.getContent().destinationHabitat != null && currentReport.getContent().destinationHabitat.id > 0) {
			detailItem.setTopText(currentReport.getContent().destinationHabitat.getDisplayName(getContext()));
			detailItem.setBottomText(getString(R.string.your_spy_returned_with_valuable_information_from, currentReport.getContent().destinationHabitat.getDisplayName(getContext())));
			detailItem.setTag(currentReport.getContent().destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		// The cost resource is picked by position, the third from the end of the model's resource
		// list, and paired with copperAmount.
		setupCostSection(Session.current.model.resources.get(Session.current.model.resources.size()-3), currentReport.getContent().copperAmount, getString(R.string.cost));
		if (currentReport.getContent().units != null && currentReport.getContent().units.size() > 0) {
			addUnitsList(currentReport.getContent().units, getString(R.string.spied_units));
		}
		if (currentReport.getContent().resourceAmounts != null && currentReport.getContent().resourceAmounts.size() > 0) {
			addResourcesList(currentReport.getContent().resourceAmounts, getString(R.string.spied_resources));
		}
		if (currentReport.getContent().buildings != null && currentReport.getContent().buildings.size() > 0) {
			addBuildingsList(currentReport.getContent().buildings, getString(R.string.spied_buildings));
		}
	}
	
	/**
	 * Captured spy: when the destination is known it names where your spy was caught. Otherwise it
	 * names the spy's source and this report's habitat, and a tap shows the report's habitat
	 * rather than the source.
	 */
	public void setupSpyCapturedReport() {
		setHeaderItem();
		detailItem = new HeaderView(getContext());
		detailItem.setIcon(R.drawable.spy_captured);
		if (currentReport.getContent().destinationHabitat != null && currentReport.getContent().destinationHabitat.id > 0) {
			detailItem.setTopText(currentReport.getContent().destinationHabitat.getDisplayName(getContext()));
			detailItem.setBottomText(getString(R.string.your_spy_was_captured_at, currentReport.getContent().destinationHabitat.getDisplayName(getContext())));
			detailItem.setTag(currentReport.getContent().destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		} else {
			detailItem.setTopText(currentReport.getContent().sourceHabitat.getDisplayName(getContext()));
			detailItem.setBottomText(getString(R.string.a_spy_from_was_captured_at, currentReport.getContent().sourceHabitat.getDisplayName(getContext()), currentReport.getHabitat().getName()));
			detailItem.setTag(currentReport.getHabitat());
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		setupCostSection(Session.current.model.resources.get(Session.current.model.resources.size()-3), currentReport.getContent().copperAmount, getString(R.string.cost));
	}
	
	/**
	 * Failed conquest: header, detail and publish items, then a cost row. The cost row uses the
	 * resource second from the end of the model's resource list together with silverAmount.
	 */
	public void setupConquestFailedReport() {
		setHeaderItem();
		detailItem = new HeaderView(getContext());
		detailItem.setIcon(R.drawable.transit_attack);
		if (currentReport.getContent().destinationHabitat != null && currentReport.getContent().destinationHabitat.id > 0) {
			detailItem.setTopText(getString(R.string.failed_to_conquer, currentReport.getContent().destinationHabitat.getDisplayName(getContext())));
			detailItem.setBottomText(getString(R.string.could_not_be_conquered, currentReport.getContent().destinationHabitat.getDisplayName(getContext())));
			detailItem.setTag(currentReport.getContent().destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		setupCostSection(Session.current.model.resources.get(Session.current.model.resources.size()-2), currentReport.getContent().silverAmount, getString(R.string.cost));
	}
	
	
	/**
	 * Conquest report: the sharing list is added only for a report opened from the list whose
	 * habitat belongs to the current session, as checked by isOwnHabitat.
	 */
	public void setupConquestReport() {
		setHeaderItem();
		detailItem = new HeaderView(getContext());
		detailItem.setIcon(R.drawable.transit_attack);
		if (currentReport.getContent().destinationHabitat != null && currentReport.getContent().destinationHabitat.id > 0) {
			detailItem.setTopText(getString(R.string.conquered, currentReport.getContent().destinationHabitat.getDisplayName(getContext())));
			detailItem.setBottomText(getString(R.string.was_conquered, currentReport.getContent().destinationHabitat.getDisplayName(getContext())));
			detailItem.setTag(currentReport.getContent().destinationHabitat);
			detailItem.setOnClickListener(castleClickListener);
		}
		detailItem.makeRightIconInvisible();
		reportActions.addView(detailItem);
		setPublishSection();
		
		if (!byLink && isOwnHabitat()) {
			addSharingList();
		}

	}

	
	
	
	/**
	 * Maps a transit type number to its icon: 0 to 4 each have their own drawable, and any other
	 * value, negative ones included, falls back to transit_transport_return.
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
	 * Maps a transit type number to a format string. Only 0 to 3 have their own text, so 4 and
	 * every other value share the transport string, even though 4 and 5 get different icons.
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
	 * Sums the loss counts per unit id over the selected battle parties. A battletype of 2 selects
	 * parties whose type equals 2, a battletype of 1 selects parties whose type is 1 or lower, and
	 * any other value selects none and returns an empty array. Example: losses {5:3} and {5:2,
	 * 7:1} give {5:5, 7:1}.
	 */
	public SparseIntArray getCumulatedLossesList(BkServerReportBattlePartyArray dict, Integer battletype) {
		SparseIntArray resultList =  new SparseIntArray();		 
		for (Integer key : IdCollections.keys(dict)) {
			BkServerReportBattleParty def = dict.get(key);
			if (battletype == 2 && def.battleType.type == battletype || battletype == 1 && def.battleType.type <= 1) {
				SparseIntArray partyLosses = dict.get(key).losses;
				if (partyLosses != null && partyLosses.size() > 0) {
					for (Integer lossKey : IdCollections.keys(partyLosses)) {
						// A unit id counts as new when reading it with -1 as the default returns
						// -1. New ids are stored as they are; known ids get the new count added.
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
	 * Same selection and summing as getCumulatedLossesList, but over each party's units, the
	 * survivors, instead of its losses.
	 */
	public SparseIntArray getCumulatedSurvivorsList(BkServerReportBattlePartyArray dict, Integer battletype) {
		SparseIntArray resultList =  new SparseIntArray();		 
		for (Integer key : IdCollections.keys(dict)) {
			BkServerReportBattleParty def = dict.get(key);
			if (battletype == 2 && def.battleType.type == battletype || battletype == 1 && def.battleType.type <= 1) {
				SparseIntArray partySurvivors = dict.get(key).units;
				if (partySurvivors != null && partySurvivors.size() > 0) {
					for (Integer lossKey : IdCollections.keys(partySurvivors)) {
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
	public void onCopyReportLink(Report report) {
		String uri = getString(R.string.link_prefix)+"://report?"
		+report.getId()+"&"+report.getHabitat().getId()+"&"+Worlds.current.selected.id;
		
		ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
		clipboard.setText(uri);
		Toast.makeText(getContext(), getString(R.string.copy_report_link), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Sends the new publish flag to the server off the UI thread. Only after that does the local
	 * flag change and the page get rebuilt.
	 */
	public void onPublishReport(final Boolean publish) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.setReportPublished(currentReport.getId(), publish);	
			}
			
			@Override
			public void onPostExecute() {
				// setup runs after the flag change, so setPublishSection reads the new value and
				// shows or hides the copy-link item.
				runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						currentReport.setFlagged(publish);
						publishItem.setPublished(currentReport.isFlagged());
						setup();
					}
				});
			}
		});
		
	}
	/**
	 * Opens the unit detail page with the unit id under the "unitPk" key.
	 */
	public void onShowUnit(Integer unitPk) {
		Bundle arguments = new Bundle();
		arguments.putInt("unitPk", unitPk);
		getParentController().openController(UnitDetailsViewController.class, arguments);
	}
	public void onShowKnowledge(Integer knowledgePk){
		Bundle arguments = new Bundle();
		arguments.putInt("knowledgeId", knowledgePk);
		getParentController().openController(KnowledgeDetailsViewController.class, arguments);
	}	
	public void onShowBuilding(Integer buildingPk){
		Bundle arguments = new Bundle();
		arguments.putInt("buildingPk", buildingPk);
		getParentController().openController(BuildingDetailsViewController.class, arguments);
	}
	public void onShowMission(Integer missionPk) {
		Bundle arguments = new Bundle();
		arguments.putInt("missionId", missionPk);
		getParentController().openController(MissionDetailsController.class, arguments);
	}
	/**
	 * Passes the whole current report, serialized, to the detailed battle view.
	 */
	public void onShowDetailedBattlePartyResult() {
		Bundle arguments = new Bundle();
		arguments.putSerializable("report", currentReport);
		getParentController().openController(JalraliaDetailsController.class, arguments);
	}
	/**
	 * Centers the map on the habitat's map coordinates.
	 */
	public void onShowCastleOnMap(Habitat habitat) {
		showCoordinates(new Point(habitat.mapX, habitat.mapY));
	}
	
	/**
	 * Sends a plain-text share through the system chooser. The text joins two string resources
	 * with a space, and a third string goes in as EXTRA_SHORTCUT_ICON.
	 */
	public void onSocialShare() {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.fbcapturecastlename)+" "+getString(R.string.fbcapturecastlelink));
		share.putExtra(Intent.EXTRA_SHORTCUT_ICON,getString(R.string.fbcapturecastlepicture));
		getActivity().startActivity(Intent.createChooser(share, "Share with:"));
	}
	
	/**
	 * Tries the market: scheme first. If no installed app handles it, startActivity throws
	 * ActivityNotFoundException and the same page is opened through the web store address instead.
	 */
	public void onRatingAction() {
			try {
				getActivity().startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + getActivity().getPackageName())));
			} catch (ActivityNotFoundException anfe) {
				getActivity().startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=" +  getActivity().getPackageName())));
			}	
	}
	
	/**
	 * Scans the session's habitats for one whose id equals the report habitat's id. A null or
	 * empty habitat collection gives false.
	 */
	public boolean isOwnHabitat() {
		if (Session.current.habitats != null && Session.current.habitats.size() > 0) {
			for (int i = 0; i < Session.current.habitats.size(); i++) {
				Habitat habitat = Session.current.habitats.valueAt(i);
				if (habitat.id.intValue() == currentReport.getHabitat().getId()) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Deletes the report on the server, then closes this page from the UI thread so the user
	 * returns to the previous controller.
	 */
	public void onDeleteReport(final Integer reportId) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.deleteReport(reportId);	
			}
			
			@Override
			public void onPostExecute() {
				runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						getParentController().closeController();
					}
				});
			}
		});
	}
	
	/**
	 * Expects the tapped view's tag to be an Integer mission id.
	 */
	private final View.OnClickListener missionClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
        	onShowMission((Integer)arg0.getTag());
        }
    };
    /**
     * Expects the tapped view's tag to be an Integer knowledge primary key, as set in
     * setupKnowledgeReport.
     */
    private final View.OnClickListener knowledgeClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
        	onShowKnowledge((Integer)arg0.getTag());
        }
    };
    /**
     * Expects the tapped view's tag to be a Habitat. Every header and detail item that uses this
     * listener sets a Habitat tag before attaching it.
     */
    private final View.OnClickListener castleClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
        	Habitat habitat = (Habitat)arg0.getTag();
        	onShowCastleOnMap(habitat);
        }
    };
    
    /**
     * Bound to the title bar delete button. It opens a cancelable confirmation dialog whose title
     * and message use the same string.
     */
    private final View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new BkAlertDialog.Builder(getActivity()).setCancelable(true).setTitle(getString(R.string.deletereportbuttontitle)).setMessage(getString(R.string.deletereportbuttontitle))
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					// Confirming dismisses the dialog first, then deletes the report shown at that
					// moment, which closes the page once the server call is done.
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onDeleteReport(currentReport.getId());
					}
				}).create().show();
			
		}
 
		
	};
}
