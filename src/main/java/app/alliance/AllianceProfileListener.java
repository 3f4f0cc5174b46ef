/*
 * Handles events on alliance profile rows by item type, opening other controllers, showing
 * dialogs, or running session calls through the controller. Most types act only when the cell
 * reports a select event and then return true; otherwise they fall through to false. Payloads are
 * cast to PublicAlliance, or to AllianceSharing for types 12 to 15, so the payloads the row
 * builder attaches must match. Each application, invitation and sharing action wraps one session
 * call in a NetworkRequest passed to controller.runNetworkRequest.
 */
package app.alliance;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.alliance.diplomacy.ChangeAllianceRelationshipController;
import com.dorrefen.bk.ui.alliance.member.AllianceMemberController;
import com.dorrefen.bk.ui.alliance.profile.AllianceStatisticsController;
import com.dorrefen.bk.ui.alliance.rank.AllianceBranoVexController;
import com.dorrefen.bk.ui.common.MultiLineController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.controller.RankCategoryController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.view.LegacyMultiLineDialog;
import com.dorrefen.engine.net.NetworkException;

import app.listeners.BaseListener;
import app.section.cell.InputCell;
import app.section.cell.InteractiveCell;
import app.util.ActivityUtils;
import app.util.AppLogger;

import network.NetworkRequest;

import sectionlist.SectionItem;

public class AllianceProfileListener extends BaseListener {

  /**
   * Read once in the constructor, so a later change to the setting does not affect an existing
   * listener.
   */
  private final boolean useLegacyDialogs;

  /**
   * Create a new instance of {@link AllianceProfileListener}.
   *
   * @param controller {@link ListViewController} from where the action is triggered.
   */
  public AllianceProfileListener(ListViewController controller) {
    super(controller);
    useLegacyDialogs = context.session.settings.legacyDialogsEnabled;
  }

  @Override
  public boolean onItemSelected(SectionEvent sectionEvent) {
    // Every event view is cast to InteractiveCell before the type switch, so a view of any other
    // class throws ClassCastException here.
    final InteractiveCell cell = (InteractiveCell) sectionEvent.getView();
    final SectionItem item = sectionEvent.getItem();

    switch (item.getType()) {
      // Opens the multi-line editor, either the legacy dialog or the controller, depending on the
      // flag read at construction.
      case 7: {
        if (cell.isSelectEvent(sectionEvent)) {
          if (useLegacyDialogs) {
            LegacyMultiLineDialog.show(controller);
          } else {
            MultiLineController.open(controller);
          }
          return true;
        }
        break;
      }
      case 8: {
        if (cell.isSelectEvent(sectionEvent)) {
          PublicAlliance alliance = (PublicAlliance) item.getPayload();
          ActivityUtils.copyDescription(context, alliance, R.string.copy_alliance_link);
          return true;
        }
        break;
      }
      case 9: {
        if (cell.isSelectEvent(sectionEvent)) {
          PublicAlliance alliance = (PublicAlliance) item.getPayload();
          ChangeAllianceRelationshipController.open(controller, alliance);
          return true;
        }
        break;
      }
      case 21: {
        if (cell.isSelectEvent(sectionEvent)) {
          PublicAlliance alliance = (PublicAlliance) item.getPayload();
          context.session.player.getId();
          // The statistics controller receives only the alliance id, not the alliance object.
          AllianceStatisticsController.open(controller, alliance.getAllianceId());
          return true;
        }
        break;
      }
      case 1: {
        if (cell.isSelectEvent(sectionEvent)) {
          PublicAlliance alliance = (PublicAlliance) item.getPayload();
          controller.showAllianceDetails(alliance);
          return true;
        }
        break;
      }
      case 20: {
        if (cell.isSelectEvent(sectionEvent)) {
          PublicAlliance alliance = (PublicAlliance) item.getPayload();
          RankCategoryController.open(controller, alliance);
          return true;
        }
        break;
      }
      case 5: {
        if (cell.isSelectEvent(sectionEvent)) {
          PublicAlliance alliance = (PublicAlliance) item.getPayload();
          AllianceMemberController.open(controller, alliance);
          return true;
        }
        break;
      }
      case 4: {
        if (cell.isSelectEvent(sectionEvent)) {
          PublicAlliance alliance = (PublicAlliance) item.getPayload();
          Bundle bundle = new Bundle(1);
          bundle.putSerializable("alliance", alliance);
          // The alliance goes to the opened controller in a one-entry Bundle under the key
          // "alliance", which requires it to be Serializable.
          controller.getControllerHost().openController(AllianceBranoVexController.class, bundle);
          return true;
        }
        break;
      }
      case 16: {
        if (cell.isSelectEvent(sectionEvent)) {
          PublicAlliance alliance = (PublicAlliance) item.getPayload();

          // When canApply is false the dialog is shown instead; confirming it still ends in
          // sendApplication.
          if (context.session.player.canApply()) {
            sendApplication(alliance);
          } else {
            showAlreadyAppliedDialog(alliance);
          }
          return true;
        }
        break;
      }
      // Type 11 goes to withdrawApplication, which calls declineInvitation for this alliance.
      case 11: {
        if (cell.isSelectEvent(sectionEvent)) {
          PublicAlliance alliance = (PublicAlliance) item.getPayload();
          withdrawApplication(alliance);
          return true;
        }
        break;
      }
      // The session call runs only after OK in the confirmation dialog.
      case 10: {
        if (cell.isSelectEvent(sectionEvent)) {
          PublicAlliance alliance = (PublicAlliance) item.getPayload();
          confirmChangeDialog(alliance);
          return true;
        }
        break;
      }

      // Type 17 goes to cancelInvitation, which calls revokeApplication for this alliance.
      case 17: {
        if (cell.isSelectEvent(sectionEvent)) {
          PublicAlliance alliance = (PublicAlliance) item.getPayload();
          cancelInvitation(alliance);
          return true;
        }
        break;
      }

      // Types 13, 14 and 15 all delete the sharing by its id, while type 12 accepts it instead.
      case 13:
      case 14:
      case 15: {
        if (cell.isSelectEvent(sectionEvent)) {
          final AllianceSharing allianceSharing = (AllianceSharing) item.getPayload();
          controller.runNetworkRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
              context.session.deleteSharings(allianceSharing.getSharingId());
            }
          });

          return true;
        }
        break;
      }

      case 12: {
        if (cell.isSelectEvent(sectionEvent)) {
          final AllianceSharing allianceSharing = (AllianceSharing) item.getPayload();
          controller.runNetworkRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
              context.session.acceptSharings(allianceSharing.getSharingId());
            }
          });
          return true;
        }
        break;
      }
      // The input row reacts to a submit of its right edit field rather than a select event. It
      // sends that text as the first argument of changeAllianceData, with null as the second.
      case 0: {
        final InputCell inputCell = (InputCell) cell;
        if (inputCell.isRightEditSubmit(sectionEvent)) {
          controller.runNetworkRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
              context.session.changeAllianceData(inputCell.getRightEditTextValue(), null);
            }
          });
          return true;
        }
        break;
      }
      // Types with no case, including 2, 3, 6, 18 and 19 from AllianceMenuBuilder, are logged as a
      // warning with an exception for the stack and reported as not handled.
      default: {
        String message = "Unexpected SubType" + sectionEvent.getItem().getType();
        AppLogger.logWarning("AllianceProfileEventListener", message, new IllegalStateException(message));
        return false;
      }
    }
    // Reached when a known type saw an event it does not act on, so the event is reported as not
    // consumed.
    return false;
  }

  /**
   * The title is change_alliance when the player already has an alliance and accept_invitation
   * otherwise. OK dismisses the dialog and then queues acceptInvitation, while Cancel sends
   * nothing.
   */
  private void confirmChangeDialog(final PublicAlliance alliance) {
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface1, int i1) {
        dialogInterface1.dismiss();
        controller.runNetworkRequest(new NetworkRequest() {
          @Override
          public void execute() throws NetworkException {
            context.session.acceptInvitation(alliance.getAllianceId());
          }
        });
      }
    };
    new AlertDialogs.AlertDialogBuilder().setCancelable(true)
      .setTitle(context.getString((context.session.player.hasAlliance()) ? R.string.change_alliance : R.string.accept_invitation))
      .setNegativeButton(R.string.cancel)
      .setPositiveButton(R.string.ok, listener)
      .create(controller.getDialogContext())
      .show();
  }

  private void sendApplication(final PublicAlliance alliance) {
    controller.runNetworkRequest(new NetworkRequest() {
      @Override
      public void execute() throws NetworkException {
        context.session.applyToAlliance(alliance.getAllianceId());
      }
    });

  }

  private void withdrawApplication(final PublicAlliance alliance) {
    controller.runNetworkRequest(new NetworkRequest() {
      @Override
      public void execute() throws NetworkException {
        context.session.declineInvitation(alliance.getAllianceId());
      }
    });
  }

  private void cancelInvitation(final PublicAlliance alliance) {
    controller.runNetworkRequest(new NetworkRequest() {
      @Override
      public void execute() throws NetworkException {
        context.session.revokeApplication(alliance.getAllianceId());
      }
    });
  }

  /**
   * Built non-cancelable, so only the two buttons close it. OK dismisses it and passes the
   * alliance to revokeAndApply.
   */
  private void showAlreadyAppliedDialog(final PublicAlliance alliance) {
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        revokeAndApply(AllianceProfileListener.this, alliance);
      }
    };

    new AlertDialogs.AlertDialogBuilder().setCancelable(false)
      .setTitle(context.getString(R.string.application_not_possible))
      .setMessage(R.string.you_already_applied_for_an_other_alliance_do_you_want_to_revoke_the_old_application_and_apply_for_this_alliance)
      .setNegativeButton(R.string.cancel)
      .setPositiveButton(R.string.ok, listener)
      .create(controller.getDialogContext())
      .show();
  }

  /**
   * Static helper that takes the listener explicitly and forwards to its sendApplication.
   */
  private static void revokeAndApply(AllianceProfileListener allianceProfileEventListener, PublicAlliance alliance) {
    allianceProfileEventListener.sendApplication(alliance);
  }

}
