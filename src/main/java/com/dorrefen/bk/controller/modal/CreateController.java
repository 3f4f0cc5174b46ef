/*
 * Asks the user for a nickname on the selected world and creates an account there. The view shows
 * a label naming the world, then focuses the nick field and opens the keyboard after a delay; the
 * submit button and the field's editor action both call onCreateNick. That method posts the stored
 * login and password, the world id, the nick and the device type to the world's create action and
 * parses the reply as JSON. The reply either suggests a free nickname, reports an error, or
 * carries new credentials, which are stored before connecting to the world, closing the modal and
 * handing control to loginController.
 */
package com.dorrefen.bk.controller.modal;

import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.bk.model.Worlds;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.LoginController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.net.BkConnection;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.ErrorMessages;

import java.util.HashMap;
import java.util.Map;

public class CreateController extends TitleModalController {

    /**
     * Must be set by whoever opens this modal; it is called with an empty Bundle after a
     * successful creation.
     */
    public LoginController loginController;

    @Override
    public void onCreate() {
        super.onCreate();
        // The title stays empty; the label below names the world instead.
        setTitle("");
        setRightButton(R.drawable.button_submit, new View.OnClickListener() {
            public void onClick(View view) {
                onCreateNick();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container) {
        View view = super.onCreateView(inflater, container);
        FrameLayout contentView = (FrameLayout) view.findViewById(R.id.content);
        View v = inflater.inflate(R.layout.controller_create, contentView, true);
        
        final EditText nick = (EditText) v.findViewById(R.id.nick);
        nick.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Any editor action submits, and returning true marks the event as handled.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent evt) {
                onCreateNick();
                return true;
            }
        });
        
        TextView label = (TextView) v.findViewById(R.id.label);
        label.setText(getString(R.string.please_enter_a_nickname_for_the_world, Worlds.current.selected.name));
        
        // Runs 500 ms later to focus the nick field and ask for the soft keyboard implicitly.
        v.postDelayed(new Runnable() {
            public void run() {
                nick.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nick, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
        
        return view;
    }

    private void onCreateNick() {
        AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

            // Set in doNetwork and read in onPostExecute of the same task.
            private JsonObject response;

            @Override
            public void doNetwork() throws NetworkException {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

                Map<String, String> params = new HashMap<String, String>();
                // Credentials come from the default shared preferences; a missing key puts null
                // into the map.
                params.put("login", prefs.getString("account-login", null));
                params.put("password", prefs.getString("account-password", null));
                // The world id and URL both come from the world currently selected in
                // Worlds.current.
                params.put("worldId", String.valueOf(Worlds.current.selected.id));
                params.put("nick", ((EditText) findViewById(R.id.nick)).getText().toString());
                params.put("deviceType", getContext().getDeviceType());

                try {
                    BkConnection connection = new BkConnection(Worlds.current.selected.url,
                                                               getContext().getResources().getString(R.string.user_agent_client),
                                                               getContext().getAppVersion());
                    // The reply body must be a JSON object; otherwise getAsJsonObject throws, and
                    // the catch turns that into a NetworkException.
                    response = new JsonParser().parse(connection.request("/wa/LoginAction/create", params)).getAsJsonObject();
                    connection.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Every failure, including parse errors, is rethrown as a NETWORK-type
                    // NetworkException with the cause attached.
                    throw new NetworkException(e, NetworkException.Type.NETWORK);
                }
            }

            @Override
            public void onPostExecute() {
                // The keys are checked in order: a suggested nickname takes priority over an
                // error, and only a reply with neither is treated as success, which then must hold
                // login and password.
                if (response.has("possibleNickname")) {
                    final EditText nick = (EditText) findViewById(R.id.nick);
                    String wantedNick = nick.getText().toString();
                    String possible = response.get("possibleNickname").getAsString();
                    // The suggestion replaces the typed nick so that submitting again uses it, and
                    // the dialog quotes both the wanted and the suggested name.
                    nick.setText(possible);
                    
                    nick.postDelayed(new Runnable() {
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(nick, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 500);
                    
                    // The keyboard is reopened 500 ms later while the dialog explains the change.
                    new BkAlertDialog.Builder(getActivity()).setTitle(getString(R.string.error))
                                                         .setMessage(getString(R.string.the_name_is_already_taken_a_possible_name_is,
                                                                               wantedNick,
                                                                               possible))
                                                         .setDismissButton(R.string.ok)
                                                         .create()
                                                         .show();
                } else if (response.has("error")) {
                    // The server error code is mapped to a message through ErrorMessages.
                    new BkAlertDialog.Builder(getActivity()).setTitle(getString(R.string.error))
                                                         .setMessage(ErrorMessages.getErrorMessage(response.get("error").getAsString(),
                                                                                                   getContext()))
                                                         .setDismissButton(R.string.ok)
                                                         .create()
                                                         .show();
                } else {
                    // Stores the returned credentials and marks the account connected before
                    // switching to the new world.
                    new AccountManager(getContext()).credentials(response.get("login").getAsString(), response.get("password").getAsString());
                    new AccountManager(getContext()).markConnected();
                    Worlds.current.connectSelectedNewWorld();

                    close();
                    // Reached only on the success branch, after this modal has been closed.
                    loginController.onLogin(new Bundle());
                }
            }
        });
    }
}
