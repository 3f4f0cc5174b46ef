/*
 * Handles events from the e-mail form cells. Text changes in input cells are copied into the
 * form's shared EmailFormData, and button selections or keyboard submits validate those values
 * before calling the login session to log in, register, recover a password, or change the e-mail
 * or password. A failed check shows a short toast and sends nothing. Passwords are hashed with
 * SHA-256 before they reach the session, and each reply is parsed into a CommandResponse whose
 * non-null clientCommand marks an error. On success, login, registration and both changes save the
 * account and reload the list and worlds; recovery only reloads the list.
 */
package account;

import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.dd.plist.NSObject;
import com.dorrefen.bk.R;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.bk.account.google.GoogleAccount;
import com.dorrefen.bk.account.google.GoogleLoginHandler;
import com.dorrefen.bk.dialog.AlertDialogs.AlertDialogBuilder;
import com.dorrefen.bk.model.LoginSession;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.login.email.EmailController;
import com.dorrefen.engine.net.NetworkClientCommand;

import app.section.cell.ButtonCell;
import app.section.cell.InputCell;

import app.util.AppLogger;
import app.util.ErrorMessages;
import app.util.HashUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import network.CommandResponse;

import presenter.DialogPresenter;

import app.listeners.BaseListener;

public class EmailEventListener extends BaseListener {

    public EmailEventListener(ListViewController controller) {
        super(controller);
    }

    @Override
    public boolean onEvent(SectionEvent event) {
        // Every item routed here must carry an EmailFormData payload. The cast runs before the
        // type switch, so this also holds for unknown types.
        EmailFormData formData = (EmailFormData) event.getItem().getPayload();
        // Switches on the item type given to newObjectItem when the form was built. A known case
        // whose event is neither a change, a submit nor a select breaks out and returns false,
        // leaving the event unhandled.
        switch (event.getItem().getType()) {
            case 1: {
                // e-mail input
                InputCell cell = (InputCell) event.getView();
                // Each text change overwrites the stored value and recolours the field, so the
                // form data follows the cell's current text.
                if (cell.isRightEditChange(event)) {
                    formData.setEmail(cell.getRightEditTextValue());
                    updateFieldColor(cell);
                    return true;
                }
            }
            break;
            case 2: {
                // password input
                InputCell cell = (InputCell) event.getView();
                if (cell.isRightEditChange(event)) {
                    // Login and sign-up keep the typed password in passwordConfirm;
                    // submitEmailAddress and submitRegistration read it from there.
                    formData.setPasswordConfirm(cell.getRightEditTextValue());
                    updateFieldColor(cell);
                    return true;
                }
                // The keyboard submit action in this field logs in just as the login button does,
                // and passes this cell so the keyboard can be hidden.
                if (cell.isRightEditSubmit(event)) {
                    submitEmailAddress(formData, cell);
                    return true;
                }
            }
            break;
            case 3: {
                // sign-up password repeat
                InputCell cell = (InputCell) event.getView();
                if (cell.isRightEditChange(event)) {
                    // The sign-up repeat goes into newPassword, which submitRegistration compares
                    // with passwordConfirm.
                    formData.setNewPassword(cell.getRightEditTextValue());
                    updateFieldColor(cell);
                    return true;
                }
                if (cell.isRightEditSubmit(event)) {
                    submitRegistration(formData);
                    return true;
                }
            }
            break;
            case 4: {
                // change password: new password repeat
                InputCell cell = (InputCell) event.getView();
                if (cell.isRightEditChange(event)) {
                    // Uses the same field as case 3; validatePasswordForm compares it with the new
                    // password that case 6 stores in passwordConfirm.
                    formData.setNewPassword(cell.getRightEditTextValue());
                    updateFieldColor(cell);
                    return true;
                }
                if (cell.isRightEditSubmit(event)) {
                    confirmPasswordChange(formData);
                    return true;
                }
            }
            break;
            case 5: {
                // change password: current password
                InputCell cell = (InputCell) event.getView();
                if (cell.isRightEditChange(event)) {
                    // The current password is the only value kept in password, and changePassword
                    // hashes it as the old password.
                    formData.setPassword(cell.getRightEditTextValue());
                    updateFieldColor(cell);
                    return true;
                }
            }
            break;
            case 6: {
                // change password: new password
                InputCell cell = (InputCell) event.getView();
                if (cell.isRightEditChange(event)) {
                    formData.setPasswordConfirm(cell.getRightEditTextValue());
                    updateFieldColor(cell);
                    return true;
                }
            }
            break;
            case 7: {
                // login button
                ButtonCell cell = (ButtonCell) event.getView();
                if (cell.isSelectEvent(event)) {
                    submitEmailAddress(formData, cell);
                    return true;
                }
            }
            break;
            case 8: {
                ButtonCell cell = (ButtonCell) event.getView();
                if (cell.isSelectEvent(event)) {
                    // Passes the form's worlds loader to EmailController.open; nothing is
                    // validated or sent.
                    EmailController.open(controller, formData.getWorldsLoader());
                    return true;
                }
            }
            break;
            case 10: {
                // password recovery button
                ButtonCell cell = (ButtonCell) event.getView();
                if (cell.isSelectEvent(event)) {
                    requestPasswordRecovery(formData);
                    return true;
                }
            }
            break;
            case 12: {
                // e-mail repeat
                InputCell cell = (InputCell) event.getView();
                if (cell.isRightEditChange(event)) {
                    // The address repeat goes into newEmailConfirm for both sign-up and change
                    // e-mail, and each validator compares it with its own address field.
                    formData.setNewEmailConfirm(cell.getRightEditTextValue());
                    updateFieldColor(cell);
                    return true;
                }
            }
            break;
            case 13: {
                // change e-mail: new e-mail
                InputCell cell = (InputCell) event.getView();
                if (cell.isRightEditChange(event)) {
                    // Each change also resets email to the account manager's display name. The
                    // typed new address goes to emailConfirm, which changeEmail sends.
                    formData.setEmail(context.accountManager.getDisplayName());
                    formData.setEmailConfirm(cell.getRightEditTextValue());
                    updateFieldColor(cell);
                    return true;
                }
            }
            break;
            case 14: {
                // sign-up button
                ButtonCell cell = (ButtonCell) event.getView();
                if (cell.isSelectEvent(event)) {
                    submitRegistration(formData);
                    return true;
                }
            }
            break;
            case 17: {
                // change password button
                ButtonCell cell = (ButtonCell) event.getView();
                if (cell.isSelectEvent(event)) {
                    confirmPasswordChange(formData);
                    return true;
                }
            }
            break;
            case 18: {
                // change e-mail button
                ButtonCell cell = (ButtonCell) event.getView();
                if (cell.isSelectEvent(event)) {
                    confirmEmailChange(formData);
                    return true;
                }
            }
            break;
            case 19: {
                // change e-mail: password
                InputCell cell = (InputCell) event.getView();
                if (cell.isRightEditChange(event)) {
                    // This password authorizes the e-mail change; changeEmail hashes it before
                    // sending.
                    formData.setPasswordConfirm(cell.getRightEditTextValue());
                    updateFieldColor(cell);
                    return true;
                }
                if (cell.isRightEditSubmit(event)) {
                    confirmEmailChange(formData);
                    return true;
                }
            }
            break;
            default: {
                // With no separator, type 0 gives "Unexpected SubType0"; the exception is only
                // logged.
                String msg = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning("EmailEventListener", msg, new IllegalStateException(msg));
                return false;
            }
        }

        return false;
    }

    private void updateFieldColor(InputCell cell) {
        // Empty text turns the label red and any other text black; this is the red highlight that
        // the required-fields toast refers to.
        int textColor = R.color.text_black;
        if (cell.getRightEditTextValue().length() == 0) {
            textColor = R.color.red;
        }
        cell.setPrimaryTextColorRes(textColor);
    }

    /**
     * Verifies and executes email change request.
     */
    private void confirmEmailChange(final EmailFormData formData) {
        // Validation runs first, so the confirmation dialog appears only for complete, matching
        // input.
        if (!validateEmailForm(formData)) {
            return;
        }

        new AlertDialogBuilder()
                .setTitle(context.getString(R.string.change_email))
                .setMessageRes(R.string.are_you_sure_you_want_to_change_your_email)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the request starts.
                        dialog.dismiss();
                        changeEmail(formData);
                    }
                })
                .setCancelButton(R.string.cancel)
                .build(controller.getActivity())
                .show();
    }

    /**
     * Verifies and executes password change request.
     */
    private void confirmPasswordChange(final EmailFormData formData) {
        // A failed check shows its toast and returns without opening the dialog.
        if (!validatePasswordForm(formData)) {
            return;
        }

        new AlertDialogBuilder()
                .setTitle(context.getString(R.string.change_password))
                .setMessageRes(R.string.are_you_sure_you_want_to_change_your_password)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        changePassword(formData);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build(controller.getActivity())
                .show();
    }

    private boolean validateEmailForm(EmailFormData formData) {
        // Checks the new address (emailConfirm), its repeat and the password in this order; the
        // first blank one ends the check with a single toast.
        List<String> fieldList = Arrays.asList(
                formData.getEmailConfirm(),
                formData.getNewEmailConfirm(),
                formData.getPasswordConfirm());
        for (String field : fieldList) {
            if (field.length() == 0) {
                // Joins the two messages into one toast, telling the user that blank fields are
                // shown in red.
                Toast.makeText(
                        controller.getActivity(),
                        context.getString(R.string.required_fields_have_been_left_blank)
                                + context.getString(
                                R.string.the_missing_information_is_highlighted_in_red),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (!formData.getEmailConfirm().equals(
                formData.getNewEmailConfirm())) {
            Toast.makeText(
                    controller.getActivity(),
                    context.getString(
                            R.string.the_email_addresses_do_not_match_please_check_your_input),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean validatePasswordForm(EmailFormData formData) {
        // The current password, the new password and its repeat are all required.
        List<String> fieldList = Arrays.asList(
                formData.getPassword(),
                formData.getPasswordConfirm(),
                formData.getNewPassword());
        for (String field : fieldList) {
            if (field.length() == 0) {
                Toast.makeText(
                        controller.getActivity(),
                        context.getString(R.string.required_fields_have_been_left_blank)
                                + context.getString(
                                R.string.the_missing_information_is_highlighted_in_red),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // The new password (case 6) must equal its repeat (case 4) exactly.
        if (!formData.getPasswordConfirm().equals(
                formData.getNewPassword())) {
            Toast.makeText(
                    controller.getActivity(),
                    context.getString(
                            R.string.password_verification_does_not_match_the_password_you_entered),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Executes email change.
     */
    private void changeEmail(final EmailFormData formData) {
        // The new address is sent as typed, without normalizeEmail, and the password is hashed
        // with SHA-256 before it goes to the session.
        final String email = formData.getEmailConfirm();
        final String password = HashUtils.sha256(formData.getPasswordConfirm());
        context.loginSession.changeEmail(email, password, controller.getActivity(),
                new LoginSession.Callback() {
                    @Override
                    public void onResponse(NSObject nsObject) {
                        // A null clientCommand means success; any other value shows the error, and
                        // no account is saved.
                        CommandResponse commandResponse = CommandResponse.parse(nsObject);
                        if (commandResponse.clientCommand != null) {
                            showNetworkError(commandResponse);
                            return;
                        }
                        new AlertDialogBuilder()
                                .setMessageRes(R.string.email_changed_successfully)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The account is saved under the new address only here,
                                        // after the user presses OK on the non-cancelable dialog.
                                        onEmailChanged(email, password, formData);
                                    }
                                })
                                .setCancelable(false)
                                .build(controller.getActivity())
                                .show();
                    }
                });
    }

    /**
     * Executes password change.
     */
    private void changePassword(final EmailFormData formData) {
        String oldPass = formData.getPassword();
        String hashedOldPass = HashUtils.sha256(oldPass);
        // The login is read before the request, so the saved account keeps the current login with
        // the new hash.
        final String login = context.accountManager.getLogin();
        final String newPass = formData.getPasswordConfirm();
        final String hashedNewPass = HashUtils.sha256(newPass);

        context.loginSession.changePassword(hashedOldPass, hashedNewPass, controller.getActivity(),
                new LoginSession.Callback() {
                    @Override
                    public void onResponse(NSObject nsObject) {
                        CommandResponse commandResponse = CommandResponse.parse(nsObject);
                        if (commandResponse.clientCommand != null) {
                            // Unlike the other flows, errors here appear in a local dialog whose
                            // message is localized through ErrorMessages, not through
                            // showNetworkError.
                            new AlertDialogBuilder()
                                    .setTitle(context.getString(R.string.error))
                                    .setMessage(ErrorMessages.localizeMessage(commandResponse.clientCommand.message, context))
                                    .setOkButton(R.string.ok)
                                    .build(controller.getActivity())
                                    .show();
                            return;
                        }
                        // The new hash is saved as soon as the server accepts it, before the user
                        // acknowledges the dialog.
                        saveAccount(login, hashedNewPass);
                        new AlertDialogBuilder().setMessageRes(R.string.password_changed_successfully)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // OK only hides the progress dialog and refreshes the list
                                        // and worlds; the account was already saved above.
                                        controller.getActivity().hideProgressDialog();
                                        controller.reloadData();
                                        formData.getWorldsLoader().reloadWorlds();
                                    }
                                })
                                .setCancelable(false)
                                .build(controller.getActivity())
                                .show();
                    }
                });
    }

    /**
     * Shared finish for the e-mail change and registration: stores the login with its hash, then
     * hides the progress dialog and refreshes the list and worlds through the form's loader.
     */
    private void onEmailChanged(String email, String password, EmailFormData formData) {
        saveAccount(email, password);
        controller.getActivity().hideProgressDialog();
        controller.reloadData();
        formData.getWorldsLoader().reloadWorlds();
    }

    /**
     * Validates the sign-up form and registers the account.
     */
    private void submitRegistration(EmailFormData formData) {
        // Sign-up reads email (type 1), newEmailConfirm (type 12), passwordConfirm (type 2) and
        // newPassword (type 3). This toast shows only the first message.
        List<String> fieldList = Arrays.asList(
                formData.getEmail(),
                formData.getNewEmailConfirm(),
                formData.getPasswordConfirm(),
                formData.getNewPassword());
        for (String field : fieldList) {
            if (field.length() == 0) {
                Toast.makeText(
                        controller.getActivity(),
                        context.getString(R.string.required_fields_have_been_left_blank),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!formData.getEmail().equals(formData.getNewEmailConfirm())) {
            Toast.makeText(
                    controller.getActivity(),
                    context.getString(
                            R.string.the_email_addresses_do_not_match_please_check_your_input),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!formData.getPasswordConfirm().equals(formData.getNewPassword())) {
            Toast.makeText(
                    controller.getActivity(),
                    context.getString(
                            R.string.password_verification_does_not_match_the_password_you_entered),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        final String email = normalizeEmail(formData.getEmail());
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(controller.getActivity(),
                    context.getString(R.string.email_address_is_invalid), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        final String password = HashUtils.sha256(formData.getPasswordConfirm());
        final LoginSession.RegisterType registerType;
        // The register type follows the account currently set: Facebook gives FROM_FACEBOOK,
        // Google+ gives FROM_GOOGLE_PLUS, and any other type, including none, gives REGISTER.
        if (AccountManager.Type.FACEBOOK.equals(context.accountManager.getAccountType())) {
            registerType = LoginSession.RegisterType.FROM_FACEBOOK;
        } else if (AccountManager.Type.GOOGLEPLUS.equals(context.accountManager.getAccountType())) {
            registerType = LoginSession.RegisterType.FROM_GOOGLE_PLUS;
        } else {
            registerType = LoginSession.RegisterType.REGISTER;
        }

        registerAccount(formData, email, password, registerType);
    }

    private void registerAccount(final EmailFormData formData, final String email, final String password, final LoginSession.RegisterType type) {
        context.loginSession.register(email,
                password,
                type,
                controller.getActivity(),
                new LoginSession.Callback() {
                    @Override
                    public void onResponse(NSObject nsObject) {
                        CommandResponse commandResponse = CommandResponse.parse(nsObject);
                        if (commandResponse.clientCommand != null) {
                            // The server could not authorize the Google account: sign in with Google again and retry
                            if (isGoogleAuthFailure(commandResponse)) {
                                // Only Google+ registrations with that message prefix reach the
                                // retry; every other error goes to showNetworkError.
                                retryWithGoogle(commandResponse);
                                return;
                            }
                            showNetworkError(commandResponse);
                            return;
                        }
                        showRegistrationConfirmation(type, email, password, formData);
                    }

                    // The null checks let a missing command or message count as no match instead
                    // of failing.
                    private boolean isGoogleAuthFailure(CommandResponse commandResponse) {
                        return type == LoginSession.RegisterType.FROM_GOOGLE_PLUS
                                && commandResponse.clientCommand != null
                                && commandResponse.clientCommand.message != null
                                && commandResponse.clientCommand.message.startsWith("could not authorize google account");
                    }

                    private void retryWithGoogle(final CommandResponse commandResponse) {
                        // Starts the Google sign-in. On success it registers the same address,
                        // hash and type once more; a second failure only shows the error, so each
                        // submission retries at most once.
                        signInWithGoogle(new GoogleLoginHandler.GoogleLoginListener() {
                            @Override
                            public void onSuccess(GoogleAccount account) {
                                context.loginSession.register(email
                                        , password
                                        , type
                                        , controller.getActivity()
                                        , new LoginSession.Callback() {
                                    @Override
                                    public void onResponse(NSObject nsObject) {
                                        // This shadows the outer response; onFailure below still
                                        // sees the first one.
                                        CommandResponse commandResponse = CommandResponse.parse(nsObject);
                                        if (commandResponse.clientCommand != null) {
                                            showNetworkError(commandResponse);
                                            return;
                                        }
                                        showRegistrationConfirmation(type, email, password, formData);
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                // If the sign-in fails, the server error from the first attempt is
                                // shown.
                                showNetworkError(commandResponse);
                            }
                        });
                    }
                });
    }

    private void showNetworkError(CommandResponse commandResponse) {
        // Callers reach this only with a non-null clientCommand, which is wrapped for the shared
        // DialogPresenter instance.
        DialogPresenter.instance.showError(new NetworkClientCommand(commandResponse.clientCommand));
    }

    private void showRegistrationConfirmation(final LoginSession.RegisterType type, final String email, final String password, final EmailFormData formData) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Google+ registrations store the activity's Google token, Facebook ones clear
                    // the token, and plain registration leaves it unchanged; all three then run
                    // the same finish.
                    if (type == LoginSession.RegisterType.FROM_GOOGLE_PLUS) {
                        context.accountManager.setAuthToken(controller.getActivity().getGoogleAccountToken());
                        onEmailChanged(email, password, formData);
                    } else if (type == LoginSession.RegisterType.FROM_FACEBOOK) {
                        context.accountManager.setAuthToken(null);
                        onEmailChanged(email, password, formData);
                    } else {
                        onEmailChanged(email, password, formData);
                    }
                } finally {
                    // Dismissal sits in finally, so the dialog closes even if a step above throws.
                    dialog.dismiss();
                }
            }
        };
        new AlertDialogBuilder()
                .setMessageRes(R.string.thank_you_for_registering_a_confirmation_email_was_send_to_you, context)
                .setPositiveButton(R.string.ok, listener)
                .setCancelable(false)
                .build(controller.getActivity())
                .show();

    }

    /**
     * Handles presses on "Log in" button.
     */
    private void submitEmailAddress(final EmailFormData formData, final View v) {
        // The hash is computed before validation, but the loop below rejects an empty password
        // before the hash is used.
        final String password = HashUtils.sha256(formData.getPasswordConfirm());
        List<String> fieldList = Arrays.asList(formData.getEmail(),
                formData.getPasswordConfirm()
        );
        for (String field : fieldList) {
            if (field.length() == 0) {
                Toast.makeText(
                        controller.getActivity(),
                        context.getString(R.string.required_fields_have_been_left_blank),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Only this check uses the normalized address; the raw text is sent and saved, so spaces
        // or capitals the user typed are kept.
        if (!Patterns.EMAIL_ADDRESS.matcher(normalizeEmail(formData.getEmail())).matches()) {
            Toast.makeText(controller.getActivity(),
                    context.getString(R.string.email_address_is_invalid), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        context.loginSession.submitEmail(formData.getEmail(), password, controller.getActivity(),
                new LoginSession.Callback() {
                    @Override
                    public void onResponse(NSObject nsObject) {
                        CommandResponse commandResponse = CommandResponse.parse(nsObject);
                        if (commandResponse.clientCommand != null) {
                            showNetworkError(commandResponse);
                            return;
                        }

                        saveAccount(formData.getEmail(), password);
                        // v is the password cell or the login button, whichever started the login;
                        // its window token lets the controller close the keyboard.
                        controller.hideKeyboard(v.getWindowToken());
                        controller.getActivity().hideProgressDialog();
                        controller.reloadData();
                        formData.getWorldsLoader().reloadWorlds();
                    }
                });
    }

    private void saveAccount(String login, String passwordHash) {
        // Does nothing without a context or an account manager; otherwise it makes the account
        // current and then persists it.
        if (context != null && context.accountManager != null) {
            EmailAccount account = new EmailAccount(login, passwordHash);
            context.accountManager.setAccount(account);
            context.accountManager.saveAccount(account);
        }
    }

    /**
     * Handles the password recovery button.
     */
    private void requestPasswordRecovery(EmailFormData formData) {
        // Recovery needs only the address, so it checks nothing else.
        if (formData.getEmail().length() == 0) {
            Toast.makeText(controller.getActivity(),
                    context.getString(R.string.required_fields_have_been_left_blank),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(normalizeEmail(formData.getEmail())).matches()) {
            Toast.makeText(controller.getActivity(),
                    context.getString(R.string.email_address_is_invalid), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // The address is sent as typed; normalization above was only for the pattern check.
        context.loginSession.requestPasswordRecovery(formData.getEmail(),
                controller.getActivity(), new LoginSession.Callback() {
                    @Override
                    public void onResponse(NSObject nsObject) {
                        CommandResponse commandResponse = CommandResponse.parse(nsObject);
                        if (commandResponse.clientCommand != null) {
                            showNetworkError(commandResponse);
                            return;
                        }
                        new AlertDialogBuilder()
                                .setTitle(context.getString(R.string.password))
                                .setMessage(
                                        context.getString(R.string.email_was_send_to_you_follow_instructions_to_recover_password))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        controller.getActivity().hideProgressDialog();
                                        // No worlds reload happens here, because recovery does not
                                        // change the signed-in account.
                                        controller.reloadData();
                                    }
                                })
                                .setCancelable(false)
                                .build(controller.getActivity())
                                .show();
                    }
                });
    }

    private String normalizeEmail(String email) {
        return email.trim().toLowerCase(Locale.ENGLISH);
    }

    private void signInWithGoogle(GoogleLoginHandler.GoogleLoginListener listener) {
        // The listener receives the sign-in outcome; the registration retry relies on its
        // onSuccess and onFailure.
        controller.getActivity().getGoogleLoginHandler().start(listener, null);
    }
}
