/*
 * Takes a Facebook sign-in through to a game-server login. requestFacebookLogin registers an SDK
 * callback. On success, the Graph profile (name, email, id) and the access token fill a
 * FacebookAccount, which loadAccount sends to the login session. A "Login does not exist." reply
 * asks the user whether to connect, and confirming runs login, which falls back to relogin when
 * the Facebook id is already in use. A successful path first calls saveAccount, which stores the
 * account and reloads worlds and the activity, and then gives the account to callback.onAccount.
 */
package app.facebook;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dd.plist.NSObject;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.LoginHelper;
import com.dorrefen.bk.account.facebook.FacebookAccount;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.model.LoginSession;
import com.dorrefen.bk.ui.login.option.LoginOptionController;
import com.dorrefen.engine.net.ClientCommand;
import com.dorrefen.engine.net.NetworkClientCommand;

import presenter.DialogPresenter;

import io.sentry.android.core.i3_2;

import java.util.Collections;

import network.CommandResponse;

public class FacebookLogin {

	private final BkContext context;
	private final BkActivity activity;
	/**
	 * May be null, in which case finishLogin skips reloading worlds.
	 */
	private final ILoginWorldsLoader worldsLoader;

	public FacebookLogin(BkContext context, BkActivity activity, ILoginWorldsLoader worldsLoader) {
		this.context = context;
		this.activity = activity;
		this.worldsLoader = worldsLoader;
	}

	/**
	 * Second server attempt, made after the user agrees to connect, with the flag false. An
	 * "already been used" reply retries through relogin. Any other error goes to handleLoginError.
	 */
	private void login(
			final FacebookAccount account,
			final LoginHelper.LoginCallback callback
	) {
		this.activity.getBkContext().loginSession.loginWithToken(
				account.getToken(),
				false,
				activity,
				new LoginSession.Callback() {
					@Override
					public void onResponse(NSObject response) {
						CommandResponse commandResponse = CommandResponse.parse(response);
						if (commandResponse.clientCommand != null) {
							// Exact string match on the server text: any other wording goes to
							// handleLoginError instead.
							if ("The facebookid has already been used".equals(commandResponse.clientCommand.message)) {
								relogin(account, callback);
							} else {
								handleLoginError(account, callback, commandResponse.clientCommand);
							}
						} else {
							saveAccount(account);
							callback.onAccount(account);
						}
					}
				}
		);
	}

	/**
	 * Repeats the token login with the flag set to true. A failure here calls logOutFacebook and
	 * shows the server command in a dialog instead of notifying the callback.
	 */
	private void relogin(final FacebookAccount account, final LoginHelper.LoginCallback callback) {
		this.activity.getBkContext().loginSession.loginWithToken(
				account.getToken(),
				true,
				activity,
				new LoginSession.Callback() {
					@Override
					public void onResponse(NSObject response) {
						CommandResponse commandResponse = CommandResponse.parse(response);
						if (commandResponse.clientCommand != null) {
							logOutFacebook();
							DialogPresenter.INSTANCE.present(new NetworkClientCommand(commandResponse.clientCommand));
						} else {
							saveAccount(account);
							callback.onAccount(account);
						}
					}
				}
		);

	}

	/**
	 * First server attempt, made right after the profile request; its reply is routed through
	 * handleLoginResponse.
	 */
	private void loadAccount(final FacebookAccount account, final LoginHelper.LoginCallback callback) {
		this.activity.getBkContext().loginSession.loginWithTokenAsync(
				account.getToken(),
				activity,
				response -> handleLoginResponse(account, callback, response)
		);
	}

	public static void logOutFacebook() {
		LoginManager.m().u();
	}

	private void handleLoginResponse(
			FacebookAccount account,
			LoginHelper.LoginCallback callback,
			NSObject response
	) {
		CommandResponse commandResponse = CommandResponse.parse(response);
		if (commandResponse.clientCommand != null) {
			if ("Login does not exist.".equals(commandResponse.clientCommand.message)) {
				showConnectDialog(account, callback);
			} else {
				handleLoginError(account, callback, commandResponse.clientCommand);
			}
		} else {
			saveAccount(account);
			callback.onAccount(account);
		}
	}

	/**
	 * Callers pass the ClientCommand itself as e, so this acts only when that command's cause is
	 * another ClientCommand whose message is "Login does not exist.". Otherwise it returns without
	 * calling the callback.
	 */
	private void handleLoginError(FacebookAccount account, LoginHelper.LoginCallback callback, Throwable e) {
		ClientCommand clientCommand = e.getCause() instanceof ClientCommand ? (ClientCommand) e.getCause() : null;
		if (clientCommand != null && "Login does not exist.".equals(clientCommand.message)) {
			showConnectDialog(account, callback);
		}
	}

	/**
	 * The account is stored only when an AccountManager exists, but finishLogin runs either way,
	 * so worlds and the activity reload even without storage. Callers invoke callback.onAccount
	 * after this returns.
	 */
	private void saveAccount(FacebookAccount account) {
		AccountManager manager = this.context.accountManager;
		if (manager != null) {
			manager.setAccount(account);
			manager.saveAccount(account);
		}
		finishLogin();
	}

	/**
	 * Only the OK button gets a listener here: it starts login and then dismisses the dialog.
	 */
	private void showConnectDialog(final FacebookAccount account, final LoginHelper.LoginCallback callback) {
		new AlertDialogs.AlertDialogBuilder()
				.setTitle(R.string.connect_with_facebook)
				.setMessage(R.string.do_you_wish_to_connect_your_mobile_account_to_facebook_afterwards_you_will_only_be_able_to_connect_with_your_facebook_login_details)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						login(account, callback);
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.cancel)
				.build(activity)
				.show();
	}

	/**
	 * Reloads worlds first when a loader was supplied, then the activity.
	 */
	private void finishLogin() {
		if (worldsLoader != null) {
			LoginOptionController.reloadWorlds(worldsLoader);
		}
		activity.reloadAfterLogin();
	}

	/**
	 * The callback is registered before the final call on loginManager, so any result produced by
	 * that call reaches it.
	 */
	public void requestFacebookLogin(
			final LoginHelper.LoginCallback callback,
			CallbackManager callbackManager
	) {
		final LoginManager loginManager = LoginManager.m();
		loginManager.u();
		loginManager.registerCallback(callbackManager, new FacebookCallback() {
			@Override
			public void onError(FacebookException e) {
				i3_2.i("FacebookHelper", e.getCause());
				// The SDK error reaches the caller as a ClientCommand carrying only the exception
				// message.
				callback.onError(ClientCommand.Builder.builder().message(e.getMessage()).build());
			}

			// On success the Graph profile is fetched before any server login. The callback
			// receives onLoading and then onDismissed here, and onCancel only from a cancelled SDK
			// login.
			public void requestProfile(final LoginResult loginResult) {
				callback.onLoading();
				// onDismissed fires for every Graph response, but only a non-null profile object
				// leads on to the server login.
				GraphRequest request = GraphRequest.newMeRequest(loginResult.a(), (object, response) -> {
					callback.onDismissed();
					if (object != null) {
						// Without an AccountManager the account gets an empty encoded UUID.
						String encodedUuid = context.accountManager != null ? context.accountManager.getEncodedUuid() : "";
						FacebookAccount account = new FacebookAccount(object.optString("name"), encodedUuid);
						account.setEmail(object.optString("email"));
						account.setId(object.optString("id"));
						account.setToken(loginResult.a().l());
						loadAccount(account, callback);
					}
				});
				Bundle parameters = new Bundle();
				// Limits the Graph request to the email and name fields.
				parameters.putString("fields", "email, name");
				request.setParameters(parameters);
				request.l();
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}

			@Override
			public void onSuccess(Object object) {
				requestProfile((LoginResult) object);
			}
		});
		loginManager.t(activity, Collections.singletonList("email"));
	}
}
