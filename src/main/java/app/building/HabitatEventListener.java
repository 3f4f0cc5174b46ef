/*
 * Handles taps on the habitat section rows laid out by HabitatSectionBuilder, dispatching on the
 * item subtype. Taps can open the multi-habitat view, open a rename dialog that sends a network
 * request, open artifacts or their FAQ, or open the silver exchange. Silver and its limit are read
 * once in the constructor, so the limit checks use those captured values for the listener's
 * lifetime. Handled subtypes return true; unknown ones are logged and return false.
 */
package app.building;

import android.content.Context;
import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.InputDialog;
import com.dorrefen.bk.dialog.InputDialog.DialogInputListener;
import com.dorrefen.bk.dialog.InputDialog.InputDialogBuilder;
import com.dorrefen.bk.dialog.AlertDialogs.AlertDialogBuilder;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.ui.artifact.ArtifactController;
import com.dorrefen.bk.ui.castle.unit.UnitAndResourceController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.engine.net.NetworkException;

import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import app.ui.section.BaseSectionCell;
import app.support.HelpshiftBridge;
import app.util.AppLogger;
import network.NetworkRequest;

public class HabitatEventListener extends BaseListener {

  /**
   * Passed to the exchange screen when the silver row is tapped.
   */
  private final String wantedResource;
  /**
   * Captured once; later silver changes are not seen by the limit checks.
   */
  private final int currentCount;
  private final int maxCount;

  public HabitatEventListener(ListViewController controller, String wantedResource) {
    super(controller);
    this.wantedResource = wantedResource;
    Player player = controller.getBkActivity().getBkContext().session.player;
    currentCount = player.getSilver();
    maxCount = player.getSilverLimit();
  }

  private void renameHabitat(final CharSequence name) {
    // The rename runs through the controller's request runner, where execute may throw
    // NetworkException.
    controller.runRequest(new NetworkRequest() {

      @Override public void execute() throws NetworkException {
        // The habitat id is read when the request executes, not when the dialog was opened.
        HabitatEventListener.this.context.session.changeHabitatName(
          HabitatEventListener.this.context.session.getCurrentHabitat().getId(),
          String.valueOf(name));
      }
    });
  }

  /**
   * Receives the row's payload; any value that is not a DialogInputListener, including null or the
   * habitat name the builder stores there, falls back to the default listener.
   */
  private void showRenameDialog(
    final Object customListener) {

    String title = context.getString(R.string.rename_habitat);
    final CharSequence currentName = context.getTextFormatter().format(
      context.session.getCurrentHabitat().getName(context));

    final DialogInputListener inputListener;
    boolean defaultListener = false;

    if (customListener == null || !(customListener instanceof DialogInputListener)) {
      inputListener = new DialogInputListener() {
        @Override public void onInput(InputDialog dialog, CharSequence text) {
          // Empty input shows the invalid-name alert, an unchanged name sends nothing, and the
          // dialog is dismissed in every case.
          if (text.length() == 0) {
            HabitatEventListener.this.showInvalidNameDialog(HabitatEventListener.this.controller.getBkActivity());
          } else if (currentName.toString().compareTo(text.toString()) != 0) {
            HabitatEventListener.this.renameHabitat(text);
          }
          dialog.dismiss();
        }

      };
      defaultListener = true;
    } else {
      inputListener = (DialogInputListener) customListener;
    }

    // With the default listener the dialog can be cancelled and gets a Cancel button; with a
    // custom listener it is not cancellable and shows only one button.
    InputDialogBuilder builder = new InputDialogBuilder(controller.getBkActivity()).setTitle(title).setInputText(currentName,
      true).setPositiveButton(R.string.ok, inputListener).setCancelable(defaultListener);
    if (defaultListener) {
      builder.setNegativeButton(R.string.cancel);
    } else {
      builder.setSingleButton(true);
    }
    InputDialog input = builder.build();
    input.show();
  }

  private void showInvalidNameDialog(final BkActivity activity) {
    Context context = activity.getBkContext();
    String title = context.getString(R.string.invalid_input);
    String message = context.getString(R.string.the_name_you_entered_is_not_allowed);
    new AlertDialogBuilder().setTitle(title).setMessage(message).setPositiveButton(
      R.string.ok, new DialogInterface.OnClickListener() {

        @Override public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      }).build(activity).show();
  }

  private void showLimitReachedDialog() {
    new AlertDialogBuilder().setTitle(R.string.exchange_silver_quick_link).setMessage(R.string.limit_reached).setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).build(controller.getBkActivity()).show();
  }

  @Override public boolean onSectionEvent(SectionEvent event) {
    BaseSectionCell cell = (BaseSectionCell) event.getView();
    switch (event.getItem().getType()) {
      case HabitatSectionBuilder.SUB_TYPE_MULTI_HABITAT_CONTROLLER:
        controller.showIxroTra();
        break;
      case HabitatSectionBuilder.SUB_TYPE_HABITAT_NAME:
        showRenameDialog(event.getItem().getPayload());
        break;
      case HabitatSectionBuilder.SUB_TYPE_INFO: {
        // A tap on the right image opens the artifact FAQ; a tap anywhere else opens the artifact
        // screen.
        if (((PrimaryCell) cell).isRightImageEvent(event)) {
          HelpshiftBridge.showFaqSectionByResource(controller, R.string.helpshift_artifact_info_id);
        } else {
          ArtifactController.show(controller);
        }
        break;
      }
      // Below the limit this row does nothing but still reports the event as handled.
      case HabitatSectionBuilder.SUB_TYPE_POPULATION:
        if (currentCount >= maxCount) {
          showLimitReachedDialog();
        }
        break;
      case HabitatSectionBuilder.SUB_TYPE_SILVER: {
        // At or above the limit the exchange is blocked, e.g. silver 500 with limit 500 shows the
        // alert.
        if (currentCount >= maxCount) {
          showLimitReachedDialog();
        } else {
          UnitAndResourceController.showExchangeResources(controller, wantedResource, 6);
        }
        break;
      }
      // Returning false leaves the event unhandled for other listeners.
      default: {
        String msg = "Unexpected SubType" + event.getItem().getType();
        AppLogger.logWarning("HabitatEventListener", msg, new IllegalStateException(msg));
        return false;
      }
    }
    return true;
  }
}
