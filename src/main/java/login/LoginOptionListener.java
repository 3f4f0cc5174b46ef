/*
 * Handles taps on the login option cells, dispatching on the item type that LoginSectionBuilder
 * assigned. A long or alternate tap on type 0 copies the login id, and alternate taps on any other
 * type are logged and rejected. A normal tap opens, depending on type: email login, registration,
 * change password or change email; the instructions; a confirmation dialog for converting a social
 * account; a device disconnect; the FAQ; the license screen; or a legal URL. Several items carry
 * the ILoginWorldsLoader as their payload, and it is handed on to the next screen. The method
 * returns true only for types it handles.
 */
package login;

import android.content.DialogInterface;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.dorrefen.bk.R;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.google.GoogleLoginHandler;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.login.email.EmailController;
import com.dorrefen.bk.ui.login.instruction.LoginInstructionController;

import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import app.support.HelpshiftBridge;
import app.util.ActivityUtils;
import app.util.AppLogger;
import app.util.UrlOpener;

public class LoginOptionListener extends BaseListener {
    /**
     * The Google handler is stored only so that it can be passed to the account manager when the
     * account is disconnected.
     */
    private final GoogleLoginHandler googleAccount;

    /**
     * Instantiates a new Login option event listener.
     *
     * @param controller the controller
     * @param googleAccount the google account
     */
    public LoginOptionListener(ListViewController controller, GoogleLoginHandler googleAccount) {
        super(controller);
        this.googleAccount = googleAccount;
    }

    /**
     * The names are handed to the license screen builder in the type 23 branch. Each call returns
     * a new array.
     */
    protected static String[] getLibraryNames() {
        String[] libNames = {
                "crashlytics",
                "eventbus",
                "encryption",
                "facebook",
                "ddplist",
                "intellijannotations",
                "leakcanary",
                "nineoldandroids"
        };
        return libNames;
    }

    private void showEmailLogin(AccountManager.Type accountType, final ILoginWorldsLoader loader) {
        // Nothing happens for any type other than EMAIL. The only caller passes EMAIL, so the
        // login screen is always shown.
        if (accountType.equals(AccountManager.Type.EMAIL)) {
            EmailController.showLogin(controller, loader);
        }
    }

    private void confirmFacebookConversion(final ILoginWorldsLoader loader) {
        // Only the OK button has a listener here. It dismisses the dialog and opens email
        // registration with the same loader, while cancel takes no further action in this class.
        new AlertDialogs.AlertDialogBuilder().setMessage(R.string.do_you_wish_to_convert_your_facebook_account_to_a_mobile_account_afterwards_you_will_only_be_able_to_connect_with_your_email_login_credentials).setNegativeButton(R.string.cancel).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The qualified LoginOptionListener.this is needed to reach the outer listener's
                // controller from inside the anonymous click listener.
                EmailController.showRegistration(LoginOptionListener.this.controller.getActivity(), loader);
            }
        }).create(controller.getActivity()).show();
    }

    private void confirmGoogleConversion(final ILoginWorldsLoader loader) {
        new AlertDialogs.AlertDialogBuilder().setMessage(R.string.do_you_wish_to_convert_your_google_account_to_a_mobile_account_afterwards_you_will_only_be_able_to_connect_with_your_email_login_credentials).setNegativeButton(R.string.cancel).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EmailController.showRegistration(LoginOptionListener.this.controller.getActivity(), loader);
            }
        }).create(controller.getActivity()).show();
    }

    /**
     * The steps run in this order: disconnect first, then refresh the controller so that the list
     * rebuilds from the new account state, then reload the worlds through the loader.
     */
    private void disconnectAccount(ILoginWorldsLoader worldsLoader) {
        context.accountManager.disconnect(googleAccount);
        controller.refresh();
        worldsLoader.loadWorlds();
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        // Every view reaching this listener is assumed to be an InteractiveCell, otherwise the
        // cast throws.
        InteractiveCell cell = (InteractiveCell) event.getView();
        // Alternate selection is checked first. Any alternate-select event returns from here, so
        // it never reaches the normal-select switch.
        if (cell.isAltSelectEvent(event)) {
            switch (event.getItem().getType()) {
                case 0:
                    // copy the login id
                    String content = String.valueOf(event.getItem().getPayload());
                    // The copied text is the string form of the type 0 payload, which is the
                    // device id.
                    ActivityUtils.copyText(context, content);
                    return true;
                default:
                    String message = "Unexpected SubType" + event.getItem().getType();
                    AppLogger.logSevere("LoginOptionEventListener", message, new IllegalStateException(message));
                    return false;
            }
        }
        if (cell.isSelectEvent(event)) {
            switch (event.getItem().getType()) {
                case 9:
                    // The payload of types 9, 11, 16, 19, 3, 2 and 20 is the ILoginWorldsLoader
                    // that the builder attached when it created those items.
                    ILoginWorldsLoader worldLoader = (ILoginWorldsLoader) event.getItem().getPayload();
                    showEmailLogin(AccountManager.Type.EMAIL, worldLoader);
                    return true;
                case 11:
                    ILoginWorldsLoader registrationWorldLoader = (ILoginWorldsLoader) event.getItem().getPayload();
                    EmailController.showRegistration(controller.getActivity(), registrationWorldLoader);
                    return true;
                case 13:
                    LoginInstructionController.show(controller.getActivity());
                    return true;
                case 16:
                    confirmFacebookConversion((ILoginWorldsLoader) event.getItem().getPayload());
                    return true;
                case 19:
                    confirmGoogleConversion((ILoginWorldsLoader) event.getItem().getPayload());
                    return true;
                case 3:
                    disconnectAccount((ILoginWorldsLoader) event.getItem().getPayload());
					return true;
                case 22:
                    HelpshiftBridge.showFaqs(controller.getActivity());
                    return true;
                case 23:
                    // Opens the license screen in the light style with a dark toolbar. It passes
                    // the translated license title and the names from getLibraryNames, then hands
                    // over the activity.
                    new LibsBuilder()
                            .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                            .f(context.getString(R.string.license_terms))
                            .g(getLibraryNames())
                            .d(controller.getActivity());
                    return true;
				case 2:
					worldLoader = (ILoginWorldsLoader) event.getItem().getPayload();
					EmailController.showChangePassword(controller, worldLoader);
					return true;
				case 20:
					worldLoader = (ILoginWorldsLoader) event.getItem().getPayload();
					EmailController.showChangeEmail(controller, worldLoader);
					return true;
                case 24:
                    // The target addresses for types 24 to 26 come from string resources, not from
                    // the item payload.
                    UrlOpener.open(controller.getActivity(), context.getString(R.string.dorrefen_terms_of_service));
                    return true;
                case 25:
                    UrlOpener.open(controller.getActivity(), context.getString(R.string.dorrefen_privacy_policy));
                    return true;
                case 26:
                    UrlOpener.open(controller.getActivity(), context.getString(R.string.dorrefen_imprint));
                    return true;
                default:
                    // Unknown types are logged as severe and left unhandled, so false is returned.
                    String _message = "Unexpected SubType" + event.getItem().getType();
                    AppLogger.logSevere("LoginOptionEventListener", _message, new IllegalStateException(_message));
                    return false;
            }
        }
        // Events that are neither a select nor an alternate select are never consumed.
        return false;
    }
}
