/*
 * Builds the login options list and supplies the custom views that some items need. rebuildItems
 * always starts with the pinned login id, an optional FAQ item and the license item. It then adds
 * content by account type: connect, login and sign-up items for a device account; account and
 * separation items for Facebook or Google; and email, password, separation and connect items for
 * email. The legal footer always comes last. As the list's view source, the class maps item types
 * to cell factories and inflates the Facebook (7) and Google (21) sign-in views. setWorldsLoader
 * and setUnreadCount should be called before rebuildItems, because items copy those values when
 * they are built.
 */
package login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.login.widget.LoginButton;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.ILoginWorldsLoader;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import sectionlist.BaseSection;
import sectionlist.SectionItem;
import sectionlist.SectionItem.SectionItems;

public class LoginSectionBuilder extends BaseSection implements SectionItem.ViewSource{
	/**
	 * Read when items are built, as the payload for clickable entries, and again when a sign-in
	 * button is tapped, inside createView's click handlers.
	 */
	private ILoginWorldsLoader worldsLoader;
	private final BkActivity activity;
	/**
	 * Copied into the type 22 item on the next rebuild only.
	 */
	private int unreadCount;

	public LoginSectionBuilder(BkActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Adds the items directly associated with Facebook login. These items are only added, if the user is currently logged in with Facebook.
	 */
	private void addFacebookItems(BkContext context) {
		// The display-name line and the explanation are not selectable. Only the type 16 button
		// carries the loader, for the conversion dialog.
		items.add(newObjectItem(14, null).withSelectable(false).build());
		addSeparateAccountItems(context);

		items.add(SectionItems.infoText(context.getString(R.string.separate_the_game_from_facebook)));
		items.add(newObjectItem(15, null).withSelectable(false).build());
		items.add(newObjectItem(16, worldsLoader).build());
	}

	private void addGoogleItems(BkContext context) {
		items.add(newObjectItem(17, null).withSelectable(false).build());
		addSeparateAccountItems(context);

		items.add(SectionItems.infoText(context.getString(R.string.separate_the_game_from_google)));
		items.add(newObjectItem(18, null).withSelectable(false).build());
		items.add(newObjectItem(19, worldsLoader).build());
	}
	/**
	 * Adds the items to disconnect the account from device.
	 */
	private void addSeparateAccountItems(BkContext context) {
		// A spacer, then the disconnect button (type 3) carrying the loader, then a plain
		// explanatory text.
		items.add(SectionItems.spacer());

		items.add(newObjectItem(3, worldsLoader).build());
		items.add(SectionItems.text(context.getString(R.string.separate_account_from_the_device)));
	}

	private void addConnectionItems(BkContext context, AccountManager accountManager) {
		boolean isFacebookLoginEnabled = accountManager.isFacebookLoginEnabled();
		boolean isGoogleLoginEnabled = accountManager.isGooglePlusLoginEnabled();
		// If both networks are enabled, one combined description is added, followed by the Google
		// (21) and Facebook (7) buttons separated by spacers. If only one is enabled, just its own
		// text and button are added. If neither is enabled, nothing is added.
		if (isFacebookLoginEnabled && isGoogleLoginEnabled) {
			items.add(SectionItems.infoText(context.getString(R.string.connect_with_social_network)));
			items.add(newObjectItem(6, null).withSelectable(false).build());
			items.add(SectionItems.spacer());
			// Passing this builder as the view source means the list asks getItemClass and
			// createView for the view of this item.
			items.add(newItem(21, this).build());
			items.add(SectionItems.spacer());
			items.add(newItem(7, this).build());
		} else if (isFacebookLoginEnabled) {
			items.add(SectionItems.infoText(context.getString(R.string.connect_with_facebook)));
			items.add(newObjectItem(4, null).withSelectable(false).build());
			items.add(SectionItems.spacer());
			items.add(newItem(7, this).build());
		} else if (isGoogleLoginEnabled) {
			items.add(SectionItems.infoText(context.getString(R.string.connect_with_google)));
			items.add(newObjectItem(5, null).withSelectable(false).build());
			items.add(SectionItems.spacer());
			items.add(newItem(21, this).build());
		}
	}

	private void addFooterItems(BkContext context) {
		items.add(SectionItems.spacer());
		items.add(SectionItems.infoText(context.getString(R.string.dorrefen)));
		items.add(newObjectItem(24, null).build());
		items.add(newObjectItem(25, null).build());
		items.add(newObjectItem(26, null).build());
	}

	/**
	 * Returns the cell factory for the given type.
	 * @param type custom type identifier
	 * @return the factory, or null if no factory is specified for the given identifier.
	 */
	@Override
	public SectionCellFactory getViewType(int type) {
		// Types 7 and 21, and any unknown type, return null here. The views for 7 and 21 come from
		// createView instead.
		switch (type) {
			case 0:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
				return SectionCellFactory.spacerFactory;
			case 1:
			case 4:
			case 5:
			case 6:
			case 8:
			case 10:
			case 12:
			case 14:
			case 15:
			case 17:
			case 18:
				return SectionCellFactory.descriptionFactory;
			case 2:
			case 3:
			case 9:
			case 11:
			case 13:
			case 16:
			case 19:
			case 20:
				return SectionCellFactory.buttonFactory;
			default:
				return null;
		}
	}
	@Override
	public Class getItemClass(int customType) {
		// Only types 7 and 21 have a custom view class. Every other type returns null.
		switch (customType) {
			case 7:
				return LoginButton.class;
			case 21:
				return Button.class;
		}
		return null;
	}
	@Override
	public View createView(int customType, Context context, ViewGroup parent) {
		switch (customType) {
			case 7:
				// The view is inflated without attaching it to the parent, so the list can attach
				// it itself.
				View facebookView = LayoutInflater.from(context).inflate(R.layout.facebook_sign_in_button, parent, false);
				facebookView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The worldsLoader field is read when the tap happens, so a loader set
						// after the view was created is still the one used.
						activity.connectWithFacebook(worldsLoader);
					}
				});
				return facebookView;
			case 21:
				Button googleButton = (Button) LayoutInflater.from(context).inflate(R.layout.google_plus_sign_in_button,
						parent, false);
				// The button text is set from a string resource after inflation, overriding
				// whatever text the layout defines.
				googleButton.setText(context.getString(R.string.connect_with_google));
				googleButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.connectWithGoogle(worldsLoader);
					}
				});
				return googleButton;
		}
		return null;
	}

	public void rebuildItems(BkContext context) {
		// A new list is started on each rebuild, so earlier items are discarded.
		items = new ArrayList<>();

		// Login id information
		items.add(newObjectItem(0, context.accountManager.getDeviceId()).withPinned(true).build());

		//notifications
		if (context.isSupportAvailable()) {
			// The int is boxed into the payload here, and LoginCellBinder unboxes it again as an
			// Integer.
			items.add(newObjectItem(22, unreadCount).build());
		}
		items.add(newObjectItem(23, null).build());

		// Records the index right after the fixed header items. Nothing is added between here and
		// the default branch, so inserting at this index is the same as appending.
		int nextStart = items.size();
        AccountManager accountManager = context.accountManager;
        switch (accountManager.getAccountType()) {
            case DEVICE:
				// For a device account, the connect options come first, then login, sign-up and
				// registration instructions.
				addConnectionItems(context, accountManager);
                items.add(SectionItems.infoText(context.getString(R.string.login)));
                items.add(newObjectItem(8, null).withSelectable(false).build());
                items.add(newObjectItem(9, worldsLoader).build());

                items.add(SectionItems.infoText(context.getString(R.string.sign_up)));
                items.add(newObjectItem(10, null).withSelectable(false).build());

                items.add(newObjectItem(11, worldsLoader).build());


                items.add(SectionItems.infoText(context.getString(R.string.registration_instructions)));
                items.add(newObjectItem(12, null).withSelectable(false).build());
                items.add(newObjectItem(13, null).build());
                break;
            case FACEBOOK:
                addFacebookItems(context);
                break;
            case GOOGLEPLUS:
                addGoogleItems(context);
                break;
            case EMAIL:
                // show email
                items.add(newObjectItem(1, null).withSelectable(false).build());
                items.add(newObjectItem(20, worldsLoader).build());

                // show change password
                items.add(newObjectItem(2, worldsLoader).build());

				addSeparateAccountItems(context);
				addConnectionItems(context, accountManager);
				break;
            default:
                // An account type not listed above gets only a spacer between the header items and
                // the footer.
                items.add(nextStart, SectionItems.spacer());
        }
		// The footer is appended for every account type.
		addFooterItems(context);
    }

	public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

	public void setWorldsLoader(ILoginWorldsLoader worldsLoader) {
		this.worldsLoader = worldsLoader;
	}

}
