/*
 * Routes taps on rows of a report detail list to the screen or action that fits each row.
 * onSectionEvent switches on the item's integer type, casts the tapped view and the item's payload
 * to the types that row carries, and usually acts only on a select event. Most rows open a
 * habitat, mission, knowledge, unit, artifact, player profile or battle detail through the
 * controller the listener was built with. Other rows copy a report link, share a fixed text, open
 * the store page, page between reports, or flip the report's flag through a network request. The
 * boolean result tells the caller whether the tap was consumed.
 */
package report;

import android.content.Intent;
import android.util.Pair;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.artifact.ArtifactDetailController;
import com.dorrefen.bk.ui.castle.knowledge.KnowledgeDetailController;
import com.dorrefen.bk.ui.castle.mission.MissionDetailController;
import com.dorrefen.bk.ui.castle.unit.UnitDetailController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.messages.report.ReportBattleDetailController;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;
import com.dorrefen.bk.ui.report.ReportDetailController;
import com.dorrefen.engine.net.NetworkException;

import network.NetworkRequest;

import app.artifacts.ArtifactEffect;
import app.listeners.BaseListener;
import app.pelnefen.JalraLia;
import app.section.cell.InteractiveCell;
import app.section.cell.NavigateCell;
import app.section.cell.PrimaryCell;
import app.util.ActivityUtils;
import app.util.AppLogger;

import sectionlist.SectionItem;

/**
 * Handles taps on the report detail list. The item type chooses the action and must match the type
 * that ReportDetailSectionBinder used to bind that row. Returning true marks the event as consumed.
 */
public class ReportDetailEventListener extends BaseListener {
	/**
	 * Both fields hold the same controller; parentController is used to open other screens and run
	 * requests, and controller is used for paging.
	 */
	private final ReportDetailController controller, parentController;

	public ReportDetailEventListener(ReportDetailController controller) {
		super(controller);
		// One controller fills both roles, so every navigation below starts from the report detail
		// screen itself.
		this.controller = this.parentController = controller;
	}

	/**
	 * Opens the battle detail screen with the report, title and party array that were bound into
	 * the row's params.
	 */
	private void openJalraLia(ReportDetailSection.BattleSectionParams params) {
		ReportBattleDetailController.show(parentController, params.report, params.title, params.partyArray);
	}

	private void openKnowledgeDetail(int knowledgeId) {
		KnowledgeDetailController.openKnowledgeDetail(parentController, knowledgeId);
	}

	private void openMissionDetail(int missionId) {
		MissionDetailController.openMissionDetail(parentController, missionId);
	}

	/**
	 * Asks the server to change the report's published state and mirrors the change on the local
	 * Report.
	 */
	private void toggleReportFlag(final Report targetReport) {
		final BkSession session = context.session;
		parentController.executeRequest(new NetworkRequest() {
			@Override
			public void execute() throws NetworkException {
				// Sends the negation of the report's flag as read at the moment execute runs,
				// keyed by the report id.
				session.setReportPublished(targetReport.getId(), !targetReport.isFlagged());
			}

			@Override
			public void onStart() {
				// Flips the local flag and switches to the reports tab, so the UI changes without
				// waiting for the server.
				targetReport.setFlagged(!targetReport.isFlagged());
				Controller.showTab(ReportDetailEventListener.this.parentController.getContext(), "ObType_REPORTS");
			}
		});
	}

	public void openArtifactDetail(ArtifactEffect artifactEffect) {
		ArtifactDetailController.openArtifactDetail(parentController, artifactEffect.primaryKey);
	}

	@Override
	public boolean onSectionEvent(SectionEvent event) {
		SectionItem item = event.getItem();
		// Every row's view is assumed to be an InteractiveCell; some cases narrow it further to
		// NavigateCell or PrimaryCell.
		InteractiveCell sectionCell = (InteractiveCell) event.getView();
		BkSession session = context.session;
		switch (item.getType()) {
			// page navigation
			case 0: {
				NavigateCell cell = ((NavigateCell) sectionCell);
				boolean handled = false;
				// A left action sets handled but does not return, so the right-action check still
				// runs for the same event.
				if (cell.isLeftActionEvent(event)) {
					controller.onLeftActionSelected();
					handled = true;
				}
				// A right action returns true at once; an event that is neither left nor right
				// ends with handled still false.
				if (cell.isRightActionEvent(event)) {
					controller.onRightActionSelected();
					return true;
				}
				return handled;
			}
			case 1: {
				PrimaryCell primaryCell = ((PrimaryCell) sectionCell);
				Report report = (Report) item.getPayload();
				// The payload may be null on this row, so the habitat opens only when both a
				// select event and a report are present.
				if (primaryCell.isSelectEvent(event) && report != null) {
					parentController.openHabitat(report.getHabitat());
					return true;
				}
			}
			break;
			case 2: {
				PrimaryCell primaryCell = ((PrimaryCell) sectionCell);
				Report report = (Report) item.getPayload();
				// Both habitats are looked up from the session database before the select check,
				// even when the tap is not a select.
				PublicHabitat attackHabitat = report.getAttackerHabitat(context, session.database, session);
				PublicHabitat defenseHabitat = report.getDefenderHabitat(context, session.database, session);
				if (primaryCell.isSelectEvent(event)) {
					// The attacker habitat wins; the defender habitat opens only when the
					// attacker's is null or not visible, and if neither is visible the tap is not
					// consumed.
					if (attackHabitat != null && attackHabitat.isVisible()) {
						parentController.openHabitat(attackHabitat);
						return true;
					}
					if (defenseHabitat != null && defenseHabitat.isVisible()) {
						parentController.openHabitat(defenseHabitat);
						return true;
					}
				}
			}
			break;
			case 3:
				if (sectionCell.isSelectEvent(event)) {
					openMissionDetail(((Mission) item.getPayload()).primaryKey);
					return true;
				}
				break;
			case 4:
				if (sectionCell.isSelectEvent(event)) {
					toggleReportFlag((Report) item.getPayload());
					return true;
				}
				break;
			case 5:
				if (sectionCell.isSelectEvent(event)) {
					// The Integer half of the pair is not used here; only the unit's primary key
					// is needed to open its detail.
					Pair<GameUnit, Integer> pair = (Pair<GameUnit, Integer>) item.getPayload();
					GameUnit unit = pair.first;
					UnitDetailController.openUnitDetail(parentController, unit.primaryKey);
					return true;
				}
				break;
			case 7:
				if (sectionCell.isSelectEvent(event)) {
					openArtifactDetail((ArtifactEffect) item.getPayload());
					return true;
				}
				break;
			case 8: {
				Report report = (Report) item.getPayload();
				if (sectionCell.isSelectEvent(event) && report != null) {
					// Copies a link description of the report to the clipboard, labelled with the
					// copy-report-link string.
					ActivityUtils.copyDescription(context, report, R.string.copy_report_link);
					return true;
				}
			}
			break;
			case 9:
				if (sectionCell.isSelectEvent(event)) {
					openKnowledgeDetail(((Knowledge) item.getPayload()).primaryKey);
					return true;
				}
				break;
			// These row types all open the defender habitat, and only when it resolves and is
			// visible; otherwise the event falls through to return false.
			case 10:
			case 14:
			case 15:
			case 18:
			case 21:
			case 29: {
				PublicHabitat defenseHabitat = ((Report) item.getPayload()).getDefenderHabitat(context,
						session.database, session);
				if (sectionCell.isSelectEvent(event) && defenseHabitat != null && defenseHabitat.isVisible()) {
					parentController.openHabitat(defenseHabitat);
					return true;
				}
			}
			break;
			case 11:
			case 12:
				if (sectionCell.isSelectEvent(event)) {
					openJalraLia((ReportDetailSection.BattleSectionParams) item.getPayload());
					return true;
				}
				break;
			// Mirror of the defender group above, but for the attacker habitat.
			case 13:
			case 28: {
				PublicHabitat attackHabitat = ((Report) item.getPayload()).getAttackerHabitat(context,
						session.database, session);
				if (sectionCell.isSelectEvent(event) && attackHabitat != null && attackHabitat.isVisible()) {
					parentController.openHabitat(attackHabitat);
					return true;
				}
			}
			break;
			// share
			case 16:
				if (sectionCell.isSelectEvent(event)) {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// The shared text is the castle name string, a space, then the castle link
					// string.
					sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.fb_capture_castle_name) + " " + context.getString(R.string.fb_capture_castle_link));
					sharingIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, context.getString(R.string.fb_capture_castle_picture));
					// A chooser lets the user pick the receiving app instead of using a default
					// handler.
					parentController.getActivity().startActivity(Intent.createChooser(sharingIntent, "Share with:"));
					return true;
				}
				break;
			// rate the application
			case 17:
				if (sectionCell.isSelectEvent(event)) {
					// Opens the store page for this app's own package name.
					context.getStoreLinks().openStore(parentController.getActivity().getPackageName());
					return true;
				}
				break;
			case 20: {
				Report report = (Report) item.getPayload();
				PublicHabitat defenseHabitat = report.getDefenderHabitat(context, session.database, session);
				PublicHabitat attackHabitat = report.getAttackerHabitat(context, session.database, session);
				// Both branches check for a select event. The attacker branch runs only when the
				// defender habitat is missing or not visible.
				if (sectionCell.isSelectEvent(event) && defenseHabitat != null && defenseHabitat.isVisible()) {
					parentController.openHabitat(defenseHabitat);
					return true;
				}
				if (sectionCell.isSelectEvent(event) && attackHabitat != null && attackHabitat.isVisible()) {
					parentController.openHabitat(attackHabitat);
					return true;
				}
			}
			break;
			case 23: {
				PrimaryCell primaryCell = ((PrimaryCell) sectionCell);
				PublicHabitat defenseHabitat = ((Report) item.getPayload()).getDefenderHabitat(context,
						session.database, session);
				if (primaryCell.isSelectEvent(event) && defenseHabitat != null && defenseHabitat.isVisible()) {
					parentController.openHabitat(defenseHabitat);
					return true;
				}
			}
			break;
			case 27:
				if (sectionCell.isSelectEvent(event)) {
					// The payload carries the conqueror's player id, which is all the profile
					// screen needs.
					JalraLia.Conqueror conquerorInfo = (JalraLia.Conqueror) item.getPayload();
					PlayerProfileController.show(parentController, conquerorInfo.playerId);
					return false;
				}
				break;
			default: {
				// Reached for any type not listed, such as 6 or 19; the item type is appended
				// right after the text with no separator.
				String message = "Unexpected SubType" + event.getItem().getType();
				// The IllegalStateException is only passed to the logger to record a stack trace;
				// it is never thrown.
				AppLogger.logWarning("ReportDetailEventListener", message, new IllegalStateException(message));
				return false;
			}
		}
		// Reached when a known row type got an event it does not act on, such as a non-select tap.
		return false;
	}
}
