/*
 * A modal form for the player's login data, with three uses: signing into an email account,
 * turning the current device account into an email account, and changing that account's password.
 * The mutable mode field decides which of these the title bar's submit button runs. Each action
 * checks the form fields and hashes the passwords with SHA256. It then posts to a LoginAction
 * endpoint in an AsyncNetworkTask. On success it updates AccountManager, closes the modal and asks
 * the LoginController from the arguments to reload worlds. The same edit fields change roles
 * between modes, so password3 is the password in one mode and the confirmation in the others.
 */
package com.dorrefen.bk.controller.modal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.LoginController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.net.BkConnection;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.bk.util.CryptoUtils;
import com.dorrefen.bk.util.ErrorMessages;
import com.dorrefen.bk.view.items.SimpleAllianceMenuItem;
import com.dorrefen.bk.view.items.SimpleButtonItem;
import com.dorrefen.bk.view.items.SimpleEditItem;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the player's logindata and enables him to make it portable (portable = save it to an email adress so he can log in on different devices).
 *
 * The Logindata Controller has three modes
 * <ul>
 * <li> Make Account portable (user sees an email- and password-field) </li>
 * <li> Change Password (user sees different password fields) </li>
 * <li> Enter Account (user logs into an existing account that he already made portable) </li>
 * </ul>
 * 
 * @see LoginController
 */
public class LogindataController extends TitleModalController {

	/**
	 * Selects what the submit button does. It starts as ENTER_ACCOUNT and is changed only by the
	 * change-password and make-portable buttons. Nothing in this class sets it back.
	 */
	private static enum Mode {
		ENTER_ACCOUNT, MAKE_PORTABLE, CHANGE_PASSWORD
	}

	/**
	 * Bundle key under which the opener passes a serializable LoginController. onCreate reads it.
	 */
	public static final String KEY_LOGIN_CONTROLLER = "LoginController";

	/**
	 * Can be null if the argument was not set. reloadWorlds checks for that before using it.
	 */
	private LoginController lc;
	private Mode mode = Mode.ENTER_ACCOUNT;

	@Override
	public void onCreate() {
		lc = (LoginController) getArguments().getSerializable(KEY_LOGIN_CONTROLLER);
		super.onCreate();
		setTitle(R.string.login_data);
		setRightButton(R.drawable.button_submit, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mode is read when the button is clicked, not when the listener is built, so
				// a later mode switch changes what submit does.
				switch (LogindataController.this.mode) {
					case ENTER_ACCOUNT:
						onEnterAccount();
						break;
					case MAKE_PORTABLE:
						onMakePortable();
						break;
					case CHANGE_PASSWORD:
						onChangePassword();
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View base = super.onCreateView(inflater, container);
		FrameLayout contentView = (FrameLayout) base.findViewById(R.id.content);
		View contentLayout = inflater.inflate(R.layout.controller_logindata, contentView, true);
		
		//default config: login and password fields
		SimpleEditItem login = (SimpleEditItem) contentLayout.findViewById(R.id.login);
		// The login field always starts as an email input. The account-type check below only
		// decides whether it is prefilled.
		login.setEmailmode();
		login.setLabel(getString(R.string.address));
		login.setHint(R.string.example_provider_com);
		
		SimpleEditItem password = (SimpleEditItem) contentLayout.findViewById(R.id.password3);
		password.setLabel(getString(R.string.password));
		password.setHint(R.string.password);
		password.setPasswordmode();
		// For an account already of type EMAIL, the stored "account-login" is prefilled and the
		// password is left empty. The stored password is never shown.
		if(new AccountManager(getContext()).getType().equals(AccountManager.Type.EMAIL)) {
			login.setEditText(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("account-login", ""));
			password.setEditText("");
		}
		
		// The four buttons below are only wired up here. Whether they show depends on the
		// account-type switch at the end of this method.
		SimpleButtonItem lostPasswordBtn = (SimpleButtonItem) contentLayout.findViewById(R.id.lost_password);
		lostPasswordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLostPassword();
			}
		});
		lostPasswordBtn.setLabel(getString(R.string.lost_password));
		
		SimpleButtonItem changePassword = (SimpleButtonItem) contentLayout.findViewById(R.id.change_password);
		changePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onChangePasswordMode();
			}
		});
		changePassword.setLabel(getString(R.string.change_password));
		
		SimpleButtonItem resetAccount = (SimpleButtonItem) contentLayout.findViewById(R.id.reset_account);
		resetAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onResetAccount();
			}
		});
		resetAccount.setLabel(getString(R.string.reset_login_data));
		
		SimpleButtonItem makeAccountPortableBtn = (SimpleButtonItem) contentLayout.findViewById(R.id.make_account_portable);
		makeAccountPortableBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onMakePortableMode();
			}
		});
		makeAccountPortableBtn.setLabel(getString(R.string.make_portable_account));
		
		SimpleAllianceMenuItem loginId = (SimpleAllianceMenuItem) contentLayout.findViewById(R.id.login_id);
		loginId.setOnClickListener(copyListener);
		// The label shows at most 10 characters of the device id. For example, a 16-character id
		// shows its first 10 characters plus "...", which is 13 in all, while an id of 10 or fewer
		// characters is shown whole. copyListener still copies the full id.
		String id = new AccountManager(getContext()).getDeviceId();
		if(id.length() > 10) {
			//shorten to 10 chars
			id = (String) id.subSequence(0, 10);
			id += "...";
		}
		loginId.setLabel("Login ID", id);
		
		// Missing preference defaults to false, which hides the make-portable button for device
		// accounts.
		boolean isConnected = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("isConnected", false);
		// DEVICE accounts can only be made portable, and only while "isConnected" is set. EMAIL
		// accounts get change-password, lost-password and reset. No visibility is set for any
		// other type, so it stays as the layout defines it.
		switch(new AccountManager(getContext()).getType()) {
			case DEVICE:
				if(isConnected)
					makeAccountPortableBtn.setVisibility(View.VISIBLE);
				else
					makeAccountPortableBtn.setVisibility(View.GONE);
				break;
			case EMAIL:
				//show
				changePassword.setVisibility(View.VISIBLE);
				lostPasswordBtn.setVisibility(View.VISIBLE);
				resetAccount.setVisibility(View.VISIBLE);
				break;
		}
		
		return base;
	}

	//on lost password button click
	private void onLostPassword() {
		// Asks the server to start password recovery for the address currently typed in the login
		// field, lowercased by getLogin.
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

			private JsonObject response;

			@Override
			public void doNetwork() throws NetworkException {
				Map<String, String> params = new HashMap<String, String>();
				params.put("login", getLogin());
				String host = getContext().getHost();
				try {
					// The connection is built from the context's host, the client user-agent
					// string and the app version. The three submit actions repeat this same
					// pattern.
					BkConnection connection = new BkConnection(new URL(host), getContext().getResources().getString(R.string.user_agent_client),
						getContext().getAppVersion());
					JsonParser parser = new JsonParser();
					// Any failure in this block, whether building the URL, the request or JSON
					// parsing, is rethrown as a NETWORK-type NetworkException.
					response = parser.parse(connection.request("wa/LoginAction/lostPassword", params)).getAsJsonObject();
					connection.close();
				} catch (Exception e) {
					e.printStackTrace();
					throw new NetworkException(e, NetworkException.Type.NETWORK);
				}
			}

			@Override
			public void onPostExecute() {
				// The server reports failure with an "error" key. ErrorMessages turns its string
				// into the message shown. Any other response counts as success.
				if (response.has("error")) {
					new BkAlertDialog.Builder(getActivity()).setTitle(getString(R.string.error))
						.setMessage(ErrorMessages.getErrorMessage(response.get("error").getAsString(), getContext())).setDismissButton(R.string.ok)
						.create().show();
				}
				else {
					new BkAlertDialog.Builder(getActivity()).setTitle(getString(R.string.password))
						.setMessage(getString(R.string.we_sent_you_an_email_with_instructions_to_recover_your_password))
						.setDismissButton(R.string.ok).create().show();
				}
			}
		});
	}

	private String getLogin() {
		SimpleEditItem e = (SimpleEditItem) this.findViewById(R.id.login);
		return e.getEditText().toString().toLowerCase(Locale.ENGLISH);
	}
	
	//on mode ENTER_ACCOUNT
	private void onEnterAccount() {
		// ENTER_ACCOUNT submit: checks the email login and password against the server and, if
		// they are accepted, switches this device to that account.
		final String login = getLogin();
		
		SimpleEditItem passwordItem = (SimpleEditItem) this.findViewById(R.id.password3);
		final String password = passwordItem.getEditText().toString();
		// Only this SHA256 hash leaves the device. The plain password is used just for the blank
		// check below.
		final String passwordHash = CryptoUtils.SHA256(password);
		
		//validate
		List<String> inputs = Arrays.asList(login, password);
		for (String string : inputs)
			if (string.length() == 0) {
				Toast.makeText(getContext(), getString(R.string.required_fields_have_been_left_blank), Toast.LENGTH_SHORT).show();
				return;
			}

		//network request
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			private JsonObject response;

			@Override
			public void doNetwork() throws NetworkException {
				Map<String, String> params = new HashMap<String, String>();
				params.put("login", login);
				params.put("password", passwordHash);
				
				String host = getContext().getHost();
				try {
					BkConnection connection = new BkConnection(new URL(host), getContext().getResources().getString(R.string.user_agent_client),
						getContext().getAppVersion());
					JsonParser parser = new JsonParser();
					response = parser.parse(connection.request("wa/LoginAction/checkValidLogin", params)).getAsJsonObject();
					connection.close();
				} catch (Exception e) {
					e.printStackTrace();
					throw new NetworkException(e, NetworkException.Type.NETWORK);
				}
			}

			@Override
			public void onPostExecute() {
				if (response.has("error")) {
					new BkAlertDialog.Builder(getActivity()).setTitle(getString(R.string.error))
						.setMessage(ErrorMessages.getErrorMessage(response.get("error").getAsString(), getContext())).setDismissButton(R.string.ok)
						.create().show();
				}
				else {
					// Stores the same login and hash that were sent and marks the account as
					// EMAIL. It then closes the modal and reloads the world list.
					new AccountManager(getContext()).credentials(login, passwordHash);
					new AccountManager(getContext()).type(AccountManager.Type.EMAIL);
					close();
					reloadWorlds(lc);
				}
			}
		});
	}

	//on mode CHANGE_PASSWORD
	private void onChangePassword() {
		// In CHANGE_PASSWORD mode, password1 holds the old password, password2 the new one, and
		// password3 the confirmation.
		SimpleEditItem oldPasswordItem = (SimpleEditItem) this.findViewById(R.id.password1);
		String oldPassword = oldPasswordItem.getEditText().toString();

		SimpleEditItem newPasswordItem = (SimpleEditItem) this.findViewById(R.id.password2);
		String newPassword = newPasswordItem.getEditText().toString();

		SimpleEditItem confirmPasswordItem = (SimpleEditItem) this.findViewById(R.id.password3);
		String confirmPassword = confirmPasswordItem.getEditText().toString();
		
		List<String> inputs = Arrays.asList(oldPassword, newPassword, confirmPassword);
		for (String string : inputs)
			if (string.length() == 0) {
				Toast.makeText(getContext(), getString(R.string.required_fields_have_been_left_blank), Toast.LENGTH_SHORT).show();
				return;
			}

		// The match is exact: case-sensitive and untrimmed. A mismatch shows a toast and sends
		// nothing.
		if (!newPassword.equals(confirmPassword)) {
			Toast.makeText(getContext(), getString(R.string.password_verification_does_not_match_the_password_you_entered), Toast.LENGTH_SHORT)
				.show();
			return;
		}
		
		final String password = CryptoUtils.SHA256(oldPassword);
		// The login comes from the stored "account-login" preference, not from the login field. If
		// the preference is absent, this is null.
		final String login = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("account-login", null);
		final String newPw = CryptoUtils.SHA256(newPassword);
		
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

			private JsonObject response;

			@Override
			public void doNetwork() throws NetworkException {
				Map<String, String> params = new HashMap<String, String>();
				params.put("login", login);
				params.put("password", password);
				params.put("newPassword", newPw);
				
				String host = getContext().getHost();
				try {
					BkConnection connection = new BkConnection(new URL(host), getContext().getResources().getString(R.string.user_agent_client),
						getContext().getAppVersion());
					JsonParser parser = new JsonParser();
					response =  parser.parse(connection.request("wa/LoginAction/changePassword", params)).getAsJsonObject();
					connection.close();
				} catch (Exception e) {
					e.printStackTrace();
					throw new NetworkException(e, NetworkException.Type.NETWORK);
				}
			}

			@Override
			public void onPostExecute() {
				if (response.has("error")) {
					new BkAlertDialog.Builder(getActivity()).setTitle(getString(R.string.error))
						.setMessage(ErrorMessages.getErrorMessage(response.get("error").getAsString(), getContext())).setDismissButton(R.string.ok)
						.create().show();
				}
				else {
					// On success only the password hash changes. The stored login stays the same
					// and the account type is not touched.
					new AccountManager(getContext()).credentials(login, newPw);
					close();
					reloadWorlds(lc);
				}
			}
		});
	}
	
	//on mode MAKE_PORTABLE
	private void onMakePortable() {
		// In MAKE_PORTABLE mode, the login field is the new email, password1 the new password and
		// password3 its confirmation.
		SimpleEditItem emailItem = (SimpleEditItem) this.findViewById(R.id.login);
		final String emailRaw = emailItem.getEditText().toString();

		SimpleEditItem pwItem = (SimpleEditItem) this.findViewById(R.id.password1);
		final String passwordRaw = pwItem.getEditText().toString();

		SimpleEditItem pwItem2 = (SimpleEditItem) this.findViewById(R.id.password3);
		String confirmPasswordRaw = pwItem2.getEditText().toString();

		List<String> inputs = Arrays.asList(emailRaw, passwordRaw, confirmPasswordRaw);

		// The blank check runs on the raw text, so an email of only spaces passes it and is then
		// rejected by the pattern check once trimmed.
		for (String s : inputs)
			if (s.length() == 0) {
				Toast.makeText(getContext(), getString(R.string.required_fields_have_been_left_blank), Toast.LENGTH_SHORT).show();
				return;
			}

		if (!passwordRaw.equals(confirmPasswordRaw)) {
			Toast.makeText(getContext(), getString(R.string.password_verification_does_not_match_the_password_you_entered), Toast.LENGTH_SHORT)
				.show();
			return;
		}

		final String email = emailRaw.trim().toLowerCase(Locale.ENGLISH);
		Pattern p = Patterns.EMAIL_ADDRESS;
		Matcher m = p.matcher(email);
		if (m.matches() == false) {
			Toast.makeText(getContext(), getString(R.string.email_address_is_invalid), Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			private JsonObject res;

			@Override
			public void doNetwork() throws NetworkException {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
				Map<String, String> params = new HashMap<String, String>();
				// The existing device credentials from preferences identify the account on the
				// server. The new email and the hashed new password become its new login.
				params.put("login", prefs.getString("account-login", null));
				params.put("password", prefs.getString("account-password", null));
				params.put("newPassword", CryptoUtils.SHA256(passwordRaw));
				params.put("email", email);
				
				String host = getContext().getHost();
				try {
					BkConnection con = new BkConnection(new URL(host), getContext().getResources().getString(R.string.user_agent_client),
						getContext().getAppVersion());
					JsonParser parser = new JsonParser();
					res = parser.parse(con.request("wa/LoginAction/makeAccountPortable", params)).getAsJsonObject();
					con.close();
				} catch (Exception e) {
					e.printStackTrace();
					throw new NetworkException(e, NetworkException.Type.NETWORK);
				}
			}

			@Override
			public void onPostExecute() {
				if (res.has("error")) {
					new BkAlertDialog.Builder(getActivity()).setTitle(getString(R.string.error))
						.setMessage(ErrorMessages.getErrorMessage(res.get("error").getAsString(), getContext())).setDismissButton(R.string.ok)
						.create().show();
				}
				else {
					// Replaces the stored credentials with the email and the new hash, then marks
					// the account as EMAIL. Later email-mode logins will prefill this address.
					new AccountManager(getContext()).credentials(email, CryptoUtils.SHA256(passwordRaw));
					new AccountManager(getContext()).type(AccountManager.Type.EMAIL);
					close();
					reloadWorlds(lc);
				}
			}
		});
	}
	
	//on reset account button click
	private void onResetAccount() {
		// Only the OK button logs the account out through AccountManager, closes the modal and
		// reloads worlds. Cancel just dismisses the dialog.
		new BkAlertDialog.Builder(getActivity()).setTitle(R.string.reset_account)
			.setMessage(R.string.do_you_really_want_to_reset_the_active_portable_account)
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					new AccountManager(getContext()).logout();
					close();
					reloadWorlds(lc);
				}
			}).create().show();
	}
	
	//Config change: change password mode
	private void onChangePasswordMode() {
		// Switches submit to onChangePassword and reshapes the form. password1 becomes the old
		// password, password2 is shown for the new one, and password3 is cleared and relabelled as
		// the confirmation.
		mode = Mode.CHANGE_PASSWORD;
		SimpleEditItem oldPassword = (SimpleEditItem) this.findViewById(R.id.password1);
		
		oldPassword.setVisibility(View.VISIBLE);
		oldPassword.setHint(R.string.password);
		oldPassword.setLabel(getString(R.string.old_password));
		oldPassword.setPasswordmode();
		
		SimpleEditItem newPw = (SimpleEditItem) findViewById(R.id.password2);
		newPw.setVisibility(View.VISIBLE);
		newPw.setHint(R.string.new_password);
		newPw.setLabel(getString(R.string.new_password));
		newPw.setPasswordmode();
		
		SimpleEditItem confirmPw = (SimpleEditItem) findViewById(R.id.password3);
		// password3 may still hold the password typed in the default enter-account mode. Clearing
		// it stops that text from being reused as the confirmation.
		confirmPw.setEditText("");
		confirmPw.setHint(R.string.new_password);
		confirmPw.setPasswordmode();
		confirmPw.setLabel(getString(R.string.verify));
		
	}

	//Config Change: make account portable mode
	private void onMakePortableMode() {
		// Switches submit to onMakePortable. password1 is shown as the new password and password3
		// becomes the confirmation. password2 and the text already in password3 are left as they
		// are.
		mode = Mode.MAKE_PORTABLE;
		SimpleEditItem passwordItem = (SimpleEditItem) this.findViewById(R.id.password1);
		
		passwordItem.setVisibility(View.VISIBLE);
		passwordItem.setHint(R.string.password);
		passwordItem.setLabel(getString(R.string.password));
		passwordItem.setPasswordmode();
		
		SimpleEditItem confirmPassword = (SimpleEditItem) findViewById(R.id.password3);
		confirmPassword.setHint(R.string.password);
		confirmPassword.setLabel(getString(R.string.verify));
		confirmPassword.setPasswordmode();
	}
	
	/**
	 * Null-safe, so closing after a successful action works even when the opener passed no
	 * LoginController.
	 */
	public void reloadWorlds(LoginController lc) {
		if (lc != null)
			lc.loadWorlds();
	}

	/**
	 * Copies the full device id to the clipboard with the older android.text.ClipboardManager and
	 * confirms with the system "Copy" string in a bottom toast. A null or empty id does nothing.
	 */
	private final View.OnClickListener copyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String text = new AccountManager(getContext()).getDeviceId();
			
			if (text != null && text.length() > 0) {
				ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(text);
				Toast toast = Toast.makeText(getContext(), getString(android.R.string.copy), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}
		}
	};
}
