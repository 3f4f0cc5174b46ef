/*
 * Shows the forum in a web view. The start URL is the session's forumUrl with a fixed query and
 * account credentials appended. The credentials appended depend on the account type.
 * openGlobalForum pushes this controller onto the navigation stack.
 */
package com.dorrefen.bk.ui.profile.globalforum;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.WebViewController;

import java.io.UnsupportedEncodingException;

public class GlobalForumController extends WebViewController {
	/** {@inheritDoc} */
	@Override
	public String getTag() {
		return "GlobalForumController";
	}

	/** Shows the controller to the user.
	 *
	 * @param controller The controller for navigation.
	 */
	public static void openGlobalForum(Controller controller) {
		controller.getNavigation().pushController(GlobalForumController.class);
	}

	/** Returns the correct url, initialized with the specified url to the user. If url is
	 * <code>null</code> or the specified url is invalid, <code>null</code> is returned.
	 *
	 * @param url - The original url.
	 * @param context - A context object.
	 * @return The valid url or <code>null</code>.
	 */
	public static String buildForumUrl(String url, BkContext context) {
		// Null URLs and URLs not starting with the case-sensitive prefix "http" are rejected, and
		// the web view then gets a null start URL. Both "http:" and "https:" pass this check.
		if (url == null || url.startsWith("http") == false) {
			return null;
		}
	    // This fixed query comes first, so each credential parameter below is joined to it with
	    // "&".
	    url = url + "?mobile=mobile&app=true";

	    try {
            // Facebook and Google+ accounts send their access token. Any other account type sends
            // its login and password. Each value is URL-encoded as UTF-8.
            AccountManager.Type accType = context.accountManager.getAccountType();
            if(AccountManager.Type.FACEBOOK.equals(accType)) {
                String token = context.accountManager.getFacebookToken();
                url += "&access_token="+java.net.URLEncoder.encode(token, "UTF-8");
            } else if (AccountManager.Type.GOOGLEPLUS.equals(accType)) {
                String token = context.accountManager.getGooglePlusToken();
                url += "&google_access_token="+java.net.URLEncoder.encode(token, "UTF-8");
            } else {
                String login = context.accountManager.getLogin();
                String password = context.accountManager.getPassword();
                url += "&username="+java.net.URLEncoder.encode(login, "UTF-8")
                    + "&password="+java.net.URLEncoder.encode(password, "UTF-8");
            }
	    }
	    catch (UnsupportedEncodingException e) {
	    }

		return url;
	}
	
	/** {@inheritDoc} */
	@Override
	protected String getBaseUrl() {
	    return getSession().settings.forumUrl;
	}

	/** {@inheritDoc} */
	@Override
	protected int getTitleResId() {
		return R.string.global_forum;
	}

	/** {@inheritDoc} */
	@Override
	protected String buildStartUrl() {
		// Returns null when the session's forumUrl is missing or does not start with "http".
		return buildForumUrl(getBaseUrl(), getContext());
	}
}
