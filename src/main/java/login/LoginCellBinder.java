/*
 * Fills the login option cells according to the integer item type that LoginSectionBuilder
 * assigns. Each case casts the view to the cell class it expects for that type. It then sets texts
 * and icons from string and drawable resources, from the item payload, or from the account
 * manager's display name. Types 7 and 21 are the custom sign-in views that need no binding. Any
 * other type is logged as severe and the cell is left as it is.
 */
package login;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import app.section.cell.ButtonCell;
import app.section.cell.DescriptionCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import app.util.Strings;

import java.util.Locale;

import binding.BaseSection;

import sectionlist.Itemized;
import sectionlist.SectionItem;

/**
 * Binds the login option items to their cells.
 */
public class LoginCellBinder extends BaseSection {

	/**
	 * Creates the binder for the login option cells.
	 *
	 * @param containerList the container list
	 * @param activity      the activity
	 * @param eventListener the event listener
	 */
	public LoginCellBinder(Itemized<SectionItem> containerList, BkActivity activity, EventListener eventListener) {
		super(containerList, activity, eventListener);
	}
	@Override
	public void bindView(View view, SectionItem sectionItem) {
		// Each case assumes a specific cell class. If the view source supplies a different view
		// for a type, the cast throws ClassCastException.
		switch (sectionItem.getType()) {
			case 0:
				PrimaryCell primaryCell = (PrimaryCell) view;
				primaryCell.setPrimaryText("Login ID");
				// The payload is the device id that LoginSectionBuilder puts on type 0.
				// String.valueOf renders a null id as "null", and the result is shortened to 20
				// characters.
				primaryCell.setRightText(Strings.ellipsize(String.valueOf(sectionItem.getPayload()), 20));
				break;
			case 1:
				DescriptionCell descriptionCell = (DescriptionCell) view;

				String emailText = context.accountManager.getDisplayName();
				if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
					descriptionCell.setDescriptionText(
							emailText+" "+
							context.getString(R.string.you_are_logged_in_with_address_xs, "")
					);
				}else {
					descriptionCell.setDescriptionText(context.getString(R.string.you_are_logged_in_with_address_xs, emailText));
				}

				break;
			case 2:
				ButtonCell changePasswordCell = (ButtonCell) view;
				changePasswordCell.setPrimaryText(R.string.change_password);
				changePasswordCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			case 3:
				ButtonCell separateFromDeviceCell = (ButtonCell) view;
				separateFromDeviceCell.setPrimaryText(R.string.disconnect_account_from_device);
				separateFromDeviceCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			case 6:
				DescriptionCell connectSocialCell = (DescriptionCell) view;
				connectSocialCell.setDescriptionText(context.getString(R.string.connect_your_account_to_facebook_or_google_so_you_can_easily_access_it_from_other_devices_as_well));
				break;
			case 5:
				connectSocialCell = (DescriptionCell) view;
				connectSocialCell.setDescriptionText(context.getString(R.string.connect_your_account_to_google_so_you_can_easily_access_it_from_other_devices_as_well));
				break;
			// Types 21 and 7 are the Google and Facebook views that LoginSectionBuilder.createView
			// inflates and wires up, so there is nothing to set here.
			case 21:
				// For the facebook and google connection view nothing has to be set
				break;
			case 4:
				connectSocialCell = (DescriptionCell) view;
				connectSocialCell.setDescriptionText(context.getString(R.string.connect_your_account_to_facebook_so_you_can_easily_access_it_from_other_devices_as_well));
				break;
			case 7:
				// For the facebook and google connection view nothing has to be set
				break;
			case 12:
				descriptionCell = (DescriptionCell) view;
				// The client name is itself a string resource and is passed as the format
				// argument.
				descriptionCell.setDescriptionText(context.getString(R.string.these_instructions_explain_how_to_play_your_account_on_this_device_if_you_played_on_another_device_and_you_are_not_registered_yet, context.getString(R.string.bk_client)));
				break;
			case 10:
				descriptionCell = (DescriptionCell) view;
				descriptionCell.setDescriptionText(R.string.register_with_email_address_to_play_your_account_with_another_device);
				break;
			case 13:
				ButtonCell loginInstructionCell = (ButtonCell) view;
				loginInstructionCell.setPrimaryText(R.string.to_instructions);
				loginInstructionCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			case 14:
				descriptionCell = (DescriptionCell) view;
				// Types 14 and 17 both put the account manager's display name into the matching
				// social-login string.
				descriptionCell.setDescriptionText(context.getString(R.string.you_are_logged_in_with_facebook_account_xs, context.accountManager.getDisplayName()));
				break;
			case 17:
				descriptionCell = (DescriptionCell) view;
				descriptionCell.setDescriptionText(context.getString(R.string.you_are_logged_in_with_google_account_xs, context.accountManager.getDisplayName()));
				break;
			case 15:
				descriptionCell = (DescriptionCell) view;
				descriptionCell.setDescriptionText(R.string.separate_your_account_from_facebook_and_register_with_your_email_address);
				break;
			case 18:
				descriptionCell = (DescriptionCell) view;
				descriptionCell.setDescriptionText(R.string.separate_your_account_from_google_and_register_with_your_email_address);
				break;
			case 16:
				ButtonCell buttonCell = (ButtonCell) view;
				buttonCell.setPrimaryText(R.string.separate_the_game_from_facebook);
				buttonCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			case 19:
				buttonCell = (ButtonCell) view;
				buttonCell.setPrimaryText(R.string.separate_the_game_from_google);
				buttonCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			case 8:
				descriptionCell = (DescriptionCell) view;
				descriptionCell.setDescriptionText(R.string.please_login_to_your_account_if_you_are_already_registered);
				break;
			case 20:
				buttonCell = (ButtonCell) view;
				buttonCell.setPrimaryText(context.getString(R.string.change_email));
				buttonCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			case 9:
				buttonCell = (ButtonCell) view;
				buttonCell.setLeftIcon(R.drawable.email_at);
				buttonCell.setPrimaryText(R.string.email_login);
				buttonCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			case 11:
				buttonCell = (ButtonCell) view;
				buttonCell.setLeftIcon(R.drawable.email_at);
				buttonCell.setPrimaryText(R.string.e_mail_registration);
				buttonCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			case 22:
				PrimaryCell comingSoonCell = (PrimaryCell) view;
				// The payload is the unread count that the builder boxes from its int field. It is
				// shown as a plain number, so 3 appears as "3".
				int unreadCount = (Integer) sectionItem.getPayload();
				comingSoonCell.setPrimaryText(R.string.faq_support);
				comingSoonCell.setLeftIcon(R.drawable.faq);
				comingSoonCell.setRightText(String.valueOf(unreadCount));
				break;
			case 23:
				primaryCell = (PrimaryCell) view;
				primaryCell.setLeftIcon(R.drawable.license_terms);
				primaryCell.setPrimaryText(R.string.license_terms);
				primaryCell.setRightIcon(R.drawable.clickable_arrow);
				break;

			case 24:
				primaryCell = (PrimaryCell) view;
				primaryCell.setLeftIcon(R.drawable.terms_of_service_icon);
				primaryCell.setPrimaryText(R.string.terms_of_service_new_section);
				primaryCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			case 25:
				primaryCell = (PrimaryCell) view;
				primaryCell.setLeftIcon(R.drawable.privacy_icon);
				primaryCell.setPrimaryText(R.string.privacy_policy_new_section);
				primaryCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			case 26:
				primaryCell = (PrimaryCell) view;
				primaryCell.setLeftIcon(R.drawable.imprint_icon);
				primaryCell.setPrimaryText(R.string.imprint);
				primaryCell.setRightIcon(R.drawable.clickable_arrow);
				break;
			default:
				// No space separates the label and the number, so an unknown type 27 is logged as
				// "Unexpected SubType27".
				String message = "Unexpected SubType" + sectionItem.getType();
				AppLogger.logSevere("LoginOptionSection", message, new IllegalStateException(message));
		}
	}
}
