/*
 * Handles Facebook session state changes and turns an opened session into a game-server login.
 * When a worlds loader has been set, the first opened session fetches the Facebook user, then
 * authenticateWithFacebook connects with the token. A reply that the login does not exist offers
 * registration, and success saves the Facebook login, resumes the worlds loader and ends the flow
 * on the activity. Without a pending login only the stored token is updated, and a closed session
 * logs out every account that is not an email account.
 */
package com.dorrefen.bk.util;

import android.content.DialogInterface;

import com.dd.plist.NSObject;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.AlertDialogs.AlertDialogBuilder;
import com.dorrefen.bk.dialog.ConfirmDialog;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.model.ResponseHandler;
import com.dorrefen.bk.ui.login.worlds.LoginWorldsController;
import com.dorrefen.engine.net.NetworkClient;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.ServerResponse;

import java.util.Arrays;
import java.util.List;

public class FacebookStatusCallback implements Session.StatusCallback {

	/**
	 * True after a loader is set and until the user request starts; it makes the next opened
	 * session begin the server login instead of only updating the token.
	 */
	private boolean awaitingUserInfo;

	/**
	 * Permissions requested when a Facebook session is opened.
	 */
	public static final List<String> READ_PERMISSIONS = Arrays.asList("email");

	/**
	 * The activity this callback reports to.
	 */
	final BkActivity activity;
	
	private ILoginWorldsLoader loginWorldsLoader;

	public FacebookStatusCallback(BkActivity activity) {
		this.activity = activity;
	}
	
	public void setLoginWorldsLoader(ILoginWorldsLoader loginWorldsLoader){
		this.loginWorldsLoader = loginWorldsLoader;
		awaitingUserInfo = true;
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception) {
        
        this.onSessionStateChanged(session, state, exception);
    }
	
	private void onSessionStateChanged(final Session session, 
			final SessionState state, final Exception exception){
		
		// A newly opened session and one with an updated token both lead here; with an exception
		// set, nothing in this branch runs and only the error dialog below applies.
		if (SessionState.OPENED.equals(state) || SessionState.OPENED_TOKEN_UPDATED.equals(state)) {
			
			if (exception == null) {
				
				// make the given session the active one
				if(!session.equals(Session.a())){
					
					BkLogger.debug(FacebookStatusCallback.class.getName(), "Updated active session with new Session");
					Session.setActiveSession(session);
				}

				/* If a login worlds loader was set, request the user information and connect
				 * with it; otherwise only the stored token is updated.
				 */
				if (this.awaitingUserInfo) {
					// Cleared before the request so that another state change during it does not
					// start a second login.
					this.awaitingUserInfo = false;
					Request.newMeRequest(session, new Request.GraphUserCallback() {
	
						@Override
						public void onCompleted(	final GraphUser user, final Response response) {
							
							if (user != null) {
								authenticateWithFacebook(session.g(), user , Mode.CONNECT, false);
							}
							else {
								// Re-armed so that a later opened session retries fetching the
								// user.
								awaitingUserInfo = true;
								new AlertDialogBuilder(activity)
									.setTitle(R.string.error)
									.setMessage(R.string.facebookerror)
									.setButton(R.string.ok)
									.create().show();
								activity.onFacebookFlowFinished();
							}
						}
					}).h();				
				}
				
				else{
					// Without a pending login only the stored token is refreshed, so getAuthParams
					// sends the current one.
					new AccountManager(activity.getBkContext()).setFacebookToken(session.g());
				}
				
			}
			
		}
		// check if the facebook session was closed
		else if (SessionState.CLOSED.equals(state) || SessionState.CLOSED_LOGIN_FAILED.equals(state)) {
			
			// log out unless the account is an e-mail account
			if(!new AccountManager(activity.getBkContext()).isEmailType()){
				new AccountManager(activity.getBkContext()).logout();
			}
			activity.onFacebookFlowFinished();
		}
		
		// Runs for every state, after the branches above; a cancellation shows no error.
		if (exception != null && !(exception instanceof FacebookOperationCanceledException)) {
			
			// Could not access Facebook, show an error.
			new AlertDialogBuilder(activity)
				.setTitle(R.string.error)
				.setMessage(R.string.facebookerror)
				.setButton(R.string.ok)
				.create().show();
		} 
	}
	
	final void closeSession(){
		Session.a().l();
	}
	
	final void authenticateWithFacebook
		(final String token, final GraphUser user, final Mode mode,final boolean retry){
		
		ResponseHandler facebookHandler = new ResponseHandler() {
			
			@Override
			public void onResponse(final NSObject nsObject) {
				
				boolean errorOccured = false;
				
				ServerResponse response = ServerResponse.parse(nsObject);
				if(response.error != null){
					
					// Every error closes the session first; the token value already captured is
					// still used by the repeated calls below.
					closeSession();
					
					if(Mode.CONNECT.equals(mode)){
						
						// There is no account for this login yet, ask whether to create one.
						if(response.error.message.equals("Login does not exist.")){
							
							new ConfirmDialog(activity)
								.setTitle(activity.getString(R.string.connect_with_facebook))
								.setMessage(R.string.do_you_wish_to_connect_your_mobile_account_to_facebook_afterwards_you_will_only_be_able_to_connect_with_your_facebook_login_details)
								.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(	final DialogInterface dialog, 
															final int which) {
										
										dialog.dismiss();
									}
								})
								
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(	final DialogInterface dialog, 
															final int which) {
										dialog.dismiss();
										authenticateWithFacebook
											(token, user, Mode.REGISTER, false);
									}
								})
								.create().show();
							
						}
							
						else{
							errorOccured = true;
						}		
					}
					
					// Registration failed because the email is in use: register again with the retry flag set.
					else if(Mode.REGISTER.equals(mode) && 
						response.error.message.equals("The email has already been used")){
						
						// An email already in use makes registration run again with retry set to
						// true, which registerFacebook receives.
						authenticateWithFacebook(token, user, Mode.REGISTER, true);
					}
							
					else{
						errorOccured = true;
					}
					
					// All remaining errors go to the activity's error dialog handler.
					if(errorOccured){
						activity.getErrorDialogHandler().handleCommand
							(new NetworkClientCommand(response.error), activity);
						
					}
						
				}
				else{
					onLoginSuccess(token, user);
				}
			}
		};
		
		// CONNECT calls connectFacebook and REGISTER calls registerFacebook with the retry flag;
		// both report to the same handler.
		if(Mode.CONNECT.equals(mode)){
			new NetworkClient(activity.getBkContext()).connectFacebook(token, activity, facebookHandler);
		}
		else{
			new NetworkClient(activity.getBkContext()).registerFacebook
				(token, retry, activity, facebookHandler);
		}
	}
	
	final void onLoginSuccess(	final String token, final GraphUser user){
		
		// Stores the token with the user's name, id and email property, while the game login and
		// password stay those of the device account.
		new AccountManager(activity.getBkContext()).saveFacebookLogin
		(token, 
				user.getName(), 
				user.getId(),
				(String) user.getProperty("email"));

		// When a worlds loader was set, loading continues once the account is saved; the activity
		// is told the flow ended in either case.
		if (loginWorldsLoader != null) {
			LoginWorldsController.continueLoading(loginWorldsLoader);
		}

		activity.onFacebookFlowFinished();
	}
	
	public enum Mode {
		CONNECT, REGISTER
	}

}
