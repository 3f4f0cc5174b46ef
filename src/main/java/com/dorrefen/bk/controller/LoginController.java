/*
 * Runs the login screen. Each start loads the world list in a background network task, stores it
 * in the shared Worlds.current and drops worlds the user rejected earlier. It then either asks
 * whether the user plays on another device or retries a pending auto-login. Logging in goes
 * onLogin → login(), which replaces Session.current, connects, and then opens TabController or
 * offers a new habitat. The rejected-world ids live in getContext().rejectedWorlds and are saved
 * as a string through AccountManager. The dialog field always holds the latest dialog so that
 * onStop can close it.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.controller.modal.ModalController;
import com.dorrefen.bk.model.Worlds;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.UpdateAndPurchaseInfo;
import com.dorrefen.bk.controller.modal.CreateController;
import com.dorrefen.bk.controller.modal.LogindataController;
import com.dorrefen.bk.controller.modal.WorldselectionController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.ext.DateDeserializer;
import com.dorrefen.bk.ext.Observable;
import com.dorrefen.bk.ext.ReportTypeDeserializer;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.World;
import com.dorrefen.bk.net.BkConnection;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.net.WorldsResponse;
import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.bk.util.Flags;
import com.dorrefen.bk.util.StringUtils;

import java.io.Reader;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Default screen for login and {@link World}-selection
 * 
 */
public class LoginController extends Controller implements Serializable {
	private static final String TAG = LoginController.class.getName();

	/**
	 * The most recently built dialog. Every dialog method overwrites it, and onStop dismisses only
	 * this one.
	 */
	private Dialog dialog;
	/**
	 * Becomes true when the user answers "no" to playing on another device. It stops that question
	 * from being asked again when later loadWorlds calls still find no connected world.
	 */
	private boolean wantsDeviceAccount = false;
	/**
	 * A pending auto-login request. It is kept until a matching world exists and the app is up to
	 * date, and loadWorlds retries it after each world list arrives.
	 */
	private Bundle loginBundle;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		// Registered here and removed in onDestroy, so between the two any change to
		// Worlds.current refreshes the world selector.
		Worlds.current.addObserver(worldsObserver);
	}

	@Override
	public void onDestroy() {
		Worlds.current.removeObserver(worldsObserver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View result = inflater.inflate(R.layout.controller_login, container, false);
		// Captured so the anonymous listeners can put this Serializable controller into a Bundle
		// for LogindataController.
		final LoginController loginController = this;

		// show the account details modal controller on button-click
		View settings = result.findViewById(R.id.button_account);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putSerializable("LoginController", loginController);
				openController(LogindataController.class, b);
			}
		});

		View background = result.findViewById(R.id.background);
		background.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap anywhere on the background starts the login decision chain with an empty
				// bundle.
				onLogin(new Bundle());
			}
		});

		// The support button appears only when the support app is present. Its intent names an
		// explicit component and passes this app's package name.
		if (getContext().hasSupportApp()) {
			ImageButton xyButton = (ImageButton) result.findViewById(R.id.xy_button);
			xyButton.setVisibility(View.VISIBLE);
			xyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("package", getContext().getPackageName());
					intent.setComponent(new ComponentName("com.dorrefen.support", "com.dorrefen.support.SettingsActivity"));
					getActivity().startActivity(intent);
				}
			});
		}

		// set version information
		TextView version = (TextView) result.findViewById(R.id.version);
		try {
			// If the package lookup fails, the error is only logged and the label keeps its layout
			// text.
			version.setText(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "could not set version to login screen version label", e);
		}

		return result;
	}

	/**
	 * Updates the user interface of the world selector
	 */
	public void updateWorldSelector() {
		// Needs a non-null view; the observer checks this before posting.
		TextView worldSelector = (TextView) getView().findViewById(R.id.world_selector);

		// With no selection, the label and flag stay unchanged, but the listener is still
		// installed and routes clicks to onWorldNotAvailable.
		if (Worlds.current.selected != null) {
			worldSelector.setText(Worlds.current.selected.name);
			worldSelector.setCompoundDrawablesWithIntrinsicBounds(Flags.get(Worlds.current.selected.country), 0, 0, 0);
		}
		worldSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Worlds.current.selected == null) {
					onWorldNotAvailable();
				} else {
					openController(WorldselectionController.class, new Bundle());
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Started on every onStart and cleared in onStop.
		findViewById(R.id.logo).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.logo));

		// Reloading on every start refreshes the list and lets a stored loginBundle be retried.
		loadWorlds();
	}

	@Override
	public void refresh() {
		updateWorldSelector();
	}

	/**
	 * Loads the connected and available worlds, sets them after retrieval and starts automatically
	 * a login in the case that a user exists.
	 */
	public void loadWorlds() {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			private WorldsResponse response;

			@Override
			public void doNetwork() throws NetworkException {

				// Rejected ids are read from AccountManager's stored string and replace the
				// context's set before the request, so onPostExecute filters against current data.
				String rejectedWorlds = new AccountManager(getContext()).getRejectedWorlds();
				getContext().rejectedWorlds.clear(); getContext().rejectedWorlds.addAll(StringUtils.idListFromString(rejectedWorlds));

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
				Map<String, String> params = new HashMap<String, String>();
				// Stored credentials from the default shared preferences; a missing key puts null
				// into the parameters.
				params.put("deviceId", prefs.getString("account-device_id", null));

				// We want to let the server know which kind of account type (email or device) is
				// used.
				if (new AccountManager(getContext()).getType().equals(AccountManager.Type.EMAIL)) {
					params.put("deviceType", "email");
				} else {
					params.put("deviceType", getContext().getDeviceType());
				}

				params.put("login", prefs.getString("account-login", null));
				params.put("password", prefs.getString("account-password", null));

				String host = getContext().getHost();
				try {
					BkConnection http = new BkConnection(new URL(host), getContext().getResources().getString(R.string.user_agent_client),
							getContext().getAppVersion());
					// Posts the parameters to "wa/worlds"; Gson needs the Date and Report.Type
					// adapters to parse the reply.
					Reader in = http.request("wa/worlds", params);
					Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer())
							.registerTypeAdapter(Report.Type.class, new ReportTypeDeserializer()).create();
					response = gson.fromJson(in, WorldsResponse.class);
					http.close();
				} catch (Exception e) {
					e.printStackTrace();
					throw new NetworkException(e, NetworkException.Type.NETWORK);
				}
			}

			@Override
			public void onPostExecute() {

				// A missing response and a response with an error field both lead to the lock
				// message, whose OK button finishes the activity.
				if (response == null || response.error != null) {
					onTooManyLoginAttempts();
				} else {
					// Rejected worlds are removed after setWorlds because the removal works on the
					// connected list that was just set.
					Worlds.current.setWorlds(response.loginConnectedWorlds, response.allAvailableWorlds);

					if (getContext().rejectedWorlds != null && getContext().rejectedWorlds.size() > 0) {
						for (Integer rejected : getContext().rejectedWorlds) {
							Worlds.current.removeFromConnected(rejected);
						}
					}
					updateWorldSelector();
					// Stores whether any connected world remains after filtering. Example: the
					// server sends two connected worlds, one is rejected, one is left, so the flag
					// is true.
					getPreferences().edit().putBoolean("isConnected", !Worlds.current.connected.isEmpty()).commit();

					// The device question appears only when no connected world remains and the
					// user hasn't chosen a device account. Otherwise autoLogin runs with the
					// pending bundle and does nothing if it is null.
					if (Worlds.current.connected.isEmpty() && !wantsDeviceAccount) {
						dialog = new BkAlertDialog.Builder(getActivity()).setCancelable(false).setTitle(R.string.verify)
								.setMessage(getString(R.string.are_you_already_playing_lords_amp_amp_knights_on_another_device))
								.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										// Answering "no" marks a device account and lets the user
										// pick a world.
										wantsDeviceAccount = true;
										openController(WorldselectionController.class, new Bundle());
										dialog.dismiss();
									}
								}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										onAccountExists();
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					} else {
						autoLogin(loginBundle);
					}
				}
			}
		});
	}

	/**
	 * View.post runs the update on the view's UI thread. If there is no view, the update is
	 * skipped.
	 */
	private final Observable.Observer worldsObserver = new Observable.Observer() {
		public void update() {
			if (getView() != null)
				getView().post(new Runnable() {
					public void run() {
						updateWorldSelector();
					}
				});
		}
	};

	@Override
	public void onStop() {
		findViewById(R.id.logo).clearAnimation();
		// Keeps the last dialog from staying on screen after the controller stops.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onStop();
	}

	private void onTooManyLoginAttempts() {
		dialog = new BkAlertDialog.Builder(getActivity()).setCancelable(false)
				.setMessage(getString(R.string.the_login_is_locked_because_of_several_login_attempts_with_a_wrong_password))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getActivity().finish();
					}
				}).create();
		dialog.show();
	}

	private void onAccountExists() {
		// Acts only while there are still no connected worlds; otherwise nothing is shown.
		if (Worlds.current.connected.isEmpty()) {
			final LoginController loginController = this;
			dialog = new BkAlertDialog.Builder(getActivity()).setCancelable(false).setTitle(R.string.verify)
					.setMessage(getString(R.string.did_you_already_entered_your_email_address_and_password_on_your_other_device))
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDidNotEnter();
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Bundle b = new Bundle();
							b.putSerializable("LoginController", loginController);
							openController(LogindataController.class, b);
							dialog.dismiss();
						}
					}).create();
			dialog.show();
		}
	}

	private void onDidNotEnter() {
		// Only informs the user; OK then opens the same login data screen as answering "yes".
		dialog = new BkAlertDialog.Builder(getActivity()).setCancelable(false)
				.setMessage(getString(R.string.please_enter_your_email_address_and_a_password_on_the_other_device))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle arguments = new Bundle();
						arguments.putSerializable("LoginController", LoginController.this);
						openController(LogindataController.class, arguments);
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Tries to automatically login
	 * 
	 * @param loginBundle
	 *            bundle naming the world to log into
	 */
	public void autoLogin(Bundle loginBundle) {
		// The bundle is stored first, so if no world matches or the app is outdated, the next
		// loadWorlds retries it.
		this.loginBundle = loginBundle;
		if (loginBundle != null) {
			// getInt gives 0 when the key is absent. The lookup then falls back to the name under
			// "world", and the id found is written back so later retries match by id.
			int worldId = loginBundle.getInt("worldId");
			World w = Worlds.current.getWorld(worldId);
			if (w == null) {
				w = Worlds.current.getWorldByName(loginBundle.getString("world"));
				if (w != null) {
					loginBundle.putInt("worldId", w.id);
				}
			}

			// Logs in only when a world was found and the app is up to date. It selects the world,
			// runs onLogin and clears the pending request.
			if (w != null && UpdateAndPurchaseInfo.current.isUpToDate(getContext())) {
				Worlds.current.select(w);
				onLogin(loginBundle);
				this.loginBundle = null;
			}
		}
	}

	/**
	 * Informs the user if he has no habitats left. Allows the user to start a new game, if he wants
	 * to.
	 */
	public void onNoCastlesFound() {

		dialog = new BkAlertDialog.Builder(getActivity()).setCancelable(true).setTitle(getString(R.string.no_habitats))
				.setMessage(getString(R.string.you_have_no_castle_left_do_you_want_to_start_anew))
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Answering "no" adds the selected world to the rejected set, removes it
						// from the connected list, saves the set as a string and redraws the
						// selector. The next loadWorlds reads the saved set back.
						getContext().rejectedWorlds.add(Worlds.current.selected.id);
						Worlds.current.removeFromConnected(Worlds.current.selected.id);
						new AccountManager(getContext()).setRejectedWorlds(StringUtils.urlArray(getContext().rejectedWorlds));
						updateWorldSelector();
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onCreateNewHabitatForPlayer();
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Lets the user confirm that he wants to connect to another world
	 */
	public void onNewWorldConnect() {

		dialog = new BkAlertDialog.Builder(getActivity()).setCancelable(true).setTitle(getString(R.string.new_world))
				.setMessage(getString(R.string.do_you_want_to_start_a_new_game_on_server, Worlds.current.selected.name))
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ModalController.show returns the new controller, and it gets this
						// controller so CreateController can call back into it.
						CreateController controller = ModalController.show(LoginController.this, CreateController.class, new Bundle());
						controller.loginController = LoginController.this;
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	public void onCreateNewHabitatForPlayer() {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				// Works on Session.current, so it needs the session created by an earlier login().
				Session.current.createNewHabitat();
			}

			@Override
			public void onPostExecute() {
				// Saves the selected world as the last world, then opens TabController through the
				// parent with an empty bundle.
				new AccountManager(getContext()).setLastWorld(Worlds.current.selected.id);
				getParentController().openController(TabController.class, new Bundle());
			}
		});
	}

	public void onBannedFromWorld(final Bundle b) {
		dialog = new BkAlertDialog.Builder(getActivity()).setCancelable(false).setTitle(Worlds.current.selected.getBanTitle(getContext()))
				.setMessage(Worlds.current.selected.getBanMessage(getContext())).setDismissButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// After the ban message, a warnLevel below 2 continues the login; for
						// example, 1 calls login(b), while 2 or more only closes the dialog.
						if (Worlds.current.selected.banned.warnLevel < 2) {
							login(b);
						}
					}
				}).create();
		dialog.show();
	}

	public void onWorldNotAvailable() {
		dialog = new BkAlertDialog.Builder(getActivity()).setCancelable(false).setMessage(getString(R.string.errormessageworldnotavailable))
				.setDismissButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Acknowledging an unavailable world closes the parent's current
						// controller.
						getParentController().closeController();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Starts the login for the selected world, asking the user first where needed
	 * 
	 * @param b
	 *            bundle the controller needs
	 */
	public void onLogin(final Bundle b) {
		// Checks in this order: no selection shows the unavailable message, a banned world shows
		// the ban dialog, a known user or a rejected world logs in directly, and anything else
		// asks about starting a new game.
		if (Worlds.current.selected == null) {
			onWorldNotAvailable();
		} else if (Worlds.current.selected.banned != null) {
			onBannedFromWorld(b);
		} else {
			if (Worlds.current.userKnown() || Worlds.current.isRejectedWorld(getContext(), Worlds.current.selected)) {
				login(b);
			} else {
				onNewWorldConnect();
			}
		}
	}

	public void login(final Bundle b) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkError {

				// Each login replaces Session.current with a fresh session before connecting.
				Session.current = new Session(getContext());
				Session.current.connect();
			}

			@Override
			public void onPostExecute() {
				// A successful connection to a rejected world takes it off the rejected list and
				// saves the updated list.
				if (Worlds.current.isRejectedWorld(getContext(), Worlds.current.selected)) {
					getContext().rejectedWorlds.remove(Worlds.current.selected.id);
					Worlds.current.removeRejectedWorld(Worlds.current.selected);
					new AccountManager(getContext()).setRejectedWorlds(StringUtils.urlArray(getContext().rejectedWorlds));
				}
				// Null or empty habitats lead to the no-castles dialog; otherwise TabController
				// opens with the caller's bundle.
				if (Session.current.habitats == null || Session.current.habitats.size() <= 0) {
					onNoCastlesFound();
				} else {
					getParentController().openController(TabController.class, b);
				}
			}
		});
	}
}
