/*
 * Turns failures from network calls into modal alert dialogs and tells registered listeners when
 * the user confirms them. handleCommand routes a server command by its exact description text to a
 * specific dialog. Anything it does not recognise goes to showUnhandledCommand, which either runs
 * the embedded client-command flow or shows a plain localized error. showError maps an exception
 * to a title and a message. Confirm buttons dismiss the dialog and then notify listeners:
 * onDismissed for the specialised dialogs, onClientCommand for client commands and onError for
 * exceptions. The listener list is shared mutable state, and only later confirmations see changes
 * made by addListener or removeListener.
 */
package app.support;

import android.content.Context;
import android.content.DialogInterface;

import app.facebook.FacebookLogin;
import app.util.AppLogger;
import app.util.ErrorMessages;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.engine.net.ClientCommand;
import com.dorrefen.engine.net.MaintenanceException;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import presenter.DialogPresenter;

/**
 * Show Error Dialog based on exceptions thrown.
 */
public class ErrorDialogHandler {

  /**
   * Listeners are iterated inside button callbacks with an ArrayList iterator. A listener that
   * calls addListener or removeListener from within its callback therefore triggers
   * ConcurrentModificationException.
   */
  private final List<ErrorListener> listeners = new ArrayList<>();

  /**
   * Logs the exception at severe level and returns def unchanged, so the exception's own text
   * reaches the user only when the caller passes it in as def.
   */
  private String resolveMessage(Exception ex, String def) {
    String message = def;

    AppLogger.logSevere("BkThrowableConsumer", ex.getMessage(), ex);

    return message;
  }

  /**
   * The age-gate dialog's OK handler: it dismisses the dialog first, then fires onDismissed on
   * every listener.
   */
  private void onDialogDismissed(DialogInterface dialog, int which) {
    dialog.dismiss();
    notifyListeners();
  }

  private void showPelneFenDialog(final BkActivity activity) {
    final Context context = activity.getBkContext();
    final ErrorDialogHandler handler = this;
    new AlertDialogs.AlertDialogBuilder()
            .setCancelable(false)
            .setTitle(context.getString(R.string.age_gate_play_block_popup_title))
            .setMessage(context.getString(R.string.age_gate_play_block_popup_text))
            .setPositiveButton(R.string.ok, (dialog, which) -> handler.onDialogDismissed(dialog, which))
            .setCanceledOnTouchOutside(true)
            .create(activity)
            .show();
  }


  /**
   * Logs the command, then either shows a message and defers the command's side effects until OK
   * is pressed, or runs those side effects immediately.
   */
  private void showClientCommand(final ClientCommand command, String requestTitle, final BkActivity activity) {

    if (command.message != null) {
      AppLogger.logFine("ClientCommand", command.message + " (" + command.action + ")");
    } else {
      AppLogger.logFine("ClientCommand", Integer.toString(command.action));
    }

    final BkContext context = activity.getBkContext();
    final BkSession session = context.session;

    /* postpone the processing of the error message till the user
     * presses the OK button.
     */
    final Runnable runAfter = new Runnable() {
      @Override
      public void run() {
        // Clearing the controller takes precedence. Memory release and session refresh run only
        // when the controller is kept, and both skip a null session or database.
        if (command.shouldClearActivity()) {
          activity.setController(null);
        } else {
          if (command.shouldReleaseMemory()) {
            if (session != null && session.database != null) {
              session.database.onLowMemory();
            }
          }

          if (command.shouldRefreshSession()) {
            if (session != null) {
              session.onSessionUpdate();
            }
          }
        }
      }
    };

    // When a message is shown, listeners receive onClientCommand before runAfter runs, so they see
    // the command before the controller is cleared or the session is refreshed.
    if (command.shouldShowMessage()) {
      String messageText;
      // Text already marked as localized is used as-is. Anything else is translated through
      // ErrorMessages.
      if (command.isLocalized) {
        messageText = command.message;
      } else {
        messageText = ErrorMessages.localizeMessage(command.message, context);
      }

      // Debug builds append the action code, so a message "X" with action 7 is shown as "X(7)".
      if (context.isDebug()) {
        messageText = messageText + "(" + command.action + ")";
      }

      // A command sent without a title gets the generic error title.
      if (requestTitle == null) {
        requestTitle = context.getString(R.string.error);
      }

      new AlertDialogs.AlertDialogBuilder()
              .setCancelable(false)
              .setTitle(requestTitle)
              .setMessage(messageText)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();

                  for (ErrorListener listener : listeners) {
                    listener.onClientCommand(command);
                  }

                  runAfter.run();
                }

              })
              .setCanceledOnTouchOutside(true)
              .create(activity).show();

      return;
    } else {
      // When there is no message, the side effects run at once and no listener is notified.
      runAfter.run();
    }
  }

  /**
   * Routing uses exact, case-sensitive comparisons against ncc.getMessage(). Any other text,
   * including a reworded or translated one, falls through to showUnhandledCommand. The dialogs
   * that display text read ncc.getDescription() instead.
   */
  public void handleCommand(NetworkClientCommand ncc, BkActivity activity) {
    String description = ncc.getMessage();

    if ("You have no castle left. Do you want to start anew?".equals(description)) {
      showGameOverDialog(activity);
    } else if ("New server version".equals(description)) {
      showModelChangedDialog(activity);
    } else if (ErrorMessages.isFacebookAuthError(description)) {
      showCommandMessage(ncc, activity);
    } else if ("The login is locked because of several login attempts with a wrong password.".equals(description)) {
      showLoginLockedDialog(activity);
    } else if ("Forbidden to play for ages under 13 years old".equals(description)) {
      showPelneFenDialog(activity);
    } else {
      showUnhandledCommand(ncc, activity);
    }
  }

  public void showError(final Exception ex, final BkActivity activity) {
    final String title;
    final String message;

    // Every branch assigns both final fields before the shared dialog is built below.
    if (ex instanceof NetworkException) {
      NetworkException auneex = (NetworkException) ex;
      String exceptionMessage = auneex.getMessage();
      switch (auneex.type) {
        case NETWORK:
          // exceptionMessage must not be null here, because contains is called on it. For example,
          // a message containing "ETIMEDOUT" selects the world-not-available text, while any other
          // NETWORK failure selects the no-connection text.
          boolean causedBecauseWorldIsDown = exceptionMessage.contains("java.io.FileNotFoundException") || exceptionMessage.contains("EHOSTUNREACH") || exceptionMessage.contains("ETIMEDOUT");
          title = activity.getString(R.string.internal_error);
          message = activity.getString(causedBecauseWorldIsDown ? R.string.error_message_world_not_available : R.string.error_no_connection);
          break;
        default:
          title = activity.getString(R.string.internal_error);
          // Maintenance is detected by the wrapped class name appearing in the message text. The
          // cast then expects the MaintenanceException to be exactly two causes deep, and its own
          // message is shown.
          if (exceptionMessage.contains("com.dorrefen.engine.net.MaintenanceException: ")) {
            MaintenanceException maintenanceException = (MaintenanceException) ex.getCause().getCause();
            message = resolveMessage(maintenanceException, maintenanceException.getMessage());
          } else {
            // Any other non-NETWORK failure shows the generic parse-error text; the exception
            // itself is only logged.
            message = resolveMessage(ex, activity.getString(R.string.could_not_parse_server_output));
          }
          break;
      }
    } else {
      title = activity.getString(R.string.internal_error);
      // Exceptions that are not network exceptions show their raw message under the internal-error
      // title.
      message = resolveMessage(ex, ex.getMessage());
    }

    final AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder();

    builder
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // onError fires only when OK is pressed, after the dialog is dismissed.
                for (ErrorListener listener : listeners) {
                  listener.onError(ex);
                }
              }
            })
            .setCanceledOnTouchOutside(true).create(activity).show();
  }

  public void addListener(ErrorListener listener) {
    listeners.add(listener);
  }

  /**
   * Used for social-login authentication errors. After confirmation, the steps run in this order:
   * notify listeners, log out of Facebook, reselect the activity's current world, then reload all
   * navigator content.
   */
  protected void showCommandMessage(final NetworkClientCommand ncc, final BkActivity activity) {
    final BkContext context = activity.getBkContext();

    new AlertDialogs.AlertDialogBuilder().setCancelable(false).setMessage(ErrorMessages.localizeMessage(ncc.getDescription(), context)).setPositiveButton(R.string.ok,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, final int which) {
            dialog.dismiss();

            notifyListeners();
            FacebookLogin.logOutFacebook();

            context.accountManager.setSelectedWorld(activity.getSelectedWorldId());
            activity.navigator.reloadAll();
          }
        }).setCanceledOnTouchOutside(true).create(activity).show();
  }

  /**
   * With a client command, the server-supplied title is passed on. Without one, a plain error
   * dialog appears whose OK button has no handler, so no listener hears of it.
   */
  protected void showUnhandledCommand(final NetworkClientCommand ncc, final BkActivity activity) {
    ClientCommand command = ncc.getClientCommand();

    if (command != null) {
      showClientCommand(command, ncc.getTitle(), activity);
    } else {
      final BkContext context = activity.getBkContext();
      String message = ErrorMessages.localizeMessage(ncc.getDescription(), context);

      new AlertDialogs.AlertDialogBuilder().setCancelable(false).setTitle(R.string.error).setMessage(message).setPositiveButton(R.string.ok).setCanceledOnTouchOutside(true).create(activity)
          .show();
    }
  }

  /**
   * Shown when the server reports a new version. On OK, listeners are notified before the
   * activity's controller is cleared.
   */
  protected void showModelChangedDialog(final BkActivity activity) {
    new AlertDialogs.AlertDialogBuilder()
            .setCancelable(false)
            .setTitle(R.string.logout)
            .setMessage(R.string.alert_text_model_changed)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                notifyListeners();
                activity.setController(null);
              }
            })
            .setCanceledOnTouchOutside(true)
            .create(activity)
            .show();
  }

  private void notifyListeners() {
    for (ErrorListener listener : listeners) {
      listener.onDismissed();
    }
  }

  /**
   * The game_over analytics event is tracked when the dialog is shown, before the user chooses
   * anything. Logout clears the session and reloads worlds only when the navigator's loader
   * supports reloading. OK presents a non-forced SessionAction through the dialog presenter.
   */
  protected void showGameOverDialog(final BkActivity activity) {
    /* ask the user whether to logout or… */
    final BkContext context = activity.getBkContext();
    context.getAnalytics().trackEvent(context, "game_over");
    new AlertDialogs.AlertDialogBuilder()
            .setCancelable(false)
            .setTitle(R.string.no_habitats)
            .setMessage(R.string.you_have_no_castle_left_do_you_want_to_start_anew)
            .setNegativeButton(R.string.logout, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                notifyListeners();
                activity.clearSession();
                // reload the world list when the navigator's worlds loader supports it
                if (activity.navigator.getWorldsLoader() instanceof ILoginWorldsLoader) {
                  ((ILoginWorldsLoader) activity.navigator.getWorldsLoader()).reloadWorlds();
                }
              }
            })
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                notifyListeners();
                /* user wishes to start anew */
                DialogPresenter.instance.present(SessionAction.normalAction());
              }
            })
            .setCanceledOnTouchOutside(true)
            .create(activity)
            .show();
  }

  /**
   * On confirmation, listeners are notified and then the activity is finished.
   */
  protected void showLoginLockedDialog(final BkActivity activity) {
    final Context context = activity.getBkContext();

    new AlertDialogs.AlertDialogBuilder()
            .setCancelable(false)
            .setMessage(context.getString(R.string.the_login_is_locked_because_of_several_login_attempts_with_a_wrong_password))
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                notifyListeners();
                activity.finish();
              }
            })
            .setCanceledOnTouchOutside(true)
            .create(activity)
            .show();
  }

  public void removeListener(ErrorListener listener) {
    listeners.remove(listener);
  }
}
