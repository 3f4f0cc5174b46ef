/*
 * Fills the cells of an email account form according to each item's numeric sub-type. Description
 * cells get explanatory text, button cells get a label, and input cells get a label, an emptied
 * field and a hint. bindView is the single entry point, and it casts the view to the cell class
 * that the sub-type implies, so the view passed in must already be of that class. Input cells then
 * go through applyFieldState, which may enable submitting from that cell, and highlightEmptyField,
 * which colours the label by whether the field holds text.
 */
package account;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import app.section.cell.ButtonCell;
import app.section.cell.DescriptionCell;
import app.section.cell.InputCell;
import app.util.AppLogger;

import binding.BindingSection;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class EmailSection extends BindingSection {

    /**
     * Passes all three collaborators unchanged to BindingSection; the class keeps no state of its
     * own.
     */
    public EmailSection(Itemized itemized, BkActivity activity, EventListener eventListener) {
        super(itemized, activity, eventListener);
    }

    /**
     * Called last in every input case, after the field text and hint are set, so the colour
     * reflects the field's content at the end of binding: red when its text has length zero, black
     * otherwise.
     */
    private void highlightEmptyField(InputCell inputCell) {
        if (inputCell.getRightEditTextValue().length() == 0) {
            inputCell.setPrimaryTextColorRes(R.color.red);
        } else {
            inputCell.setPrimaryTextColorRes(R.color.text_black);
        }
    }

    /**
     * Enables the submit action only when the payload is EmailFormData and that form data reports
     * the item's sub-type through isSubType; any other payload, including null, leaves the cell as
     * it is. For example, a password item of type 2 whose form data answers true for 2 gets submit
     * enabled.
     */
    private void applyFieldState(SectionItem item, InputCell cell) {
        Object payload = item.getPayload();
        if (payload != null && payload instanceof EmailFormData) {
            EmailFormData formData = (EmailFormData) payload;
            if (formData.isSubType(item.getType())) {
                cell.enableSubmit();
            }
        }
    }

    @Override public void bindView(View view, SectionItem item) {

        // The type number decides which cell class the view is cast to, so a view of another class
        // raises ClassCastException. Every case ends in break, so exactly one layout is applied
        // per item.
        switch (item.getType()) {

            case 0: {
                ((DescriptionCell) view).setDescriptionText(this.context.getString(R.string.please_provide_your_email_address_and_password_to_access_your_account));
                break;
            }

            case 1: {
                InputCell inputCell = (InputCell) view;
                inputCell.clearRightEditText();
                inputCell.setPrimaryText(R.string.address);
                inputCell.setRightEditText("");
                inputCell.setRightEditTextHint(R.string.example_provider_com);
                applyFieldState(item, inputCell);
                highlightEmptyField(inputCell);
                break;
            }

            case 12: {
                InputCell inputCell = (InputCell) view;
                inputCell.setPrimaryText(R.string.repeat_email);
                inputCell.setRightEditText("");
                inputCell.setRightEditTextHint(R.string.example_provider_com);
                inputCell.clearRightEditText();
                applyFieldState(item, inputCell);
                highlightEmptyField(inputCell);
                break;
            }

            case 13: {
                InputCell inputCell = (InputCell) view;
                inputCell.setPrimaryText(context.getString(R.string.new_address));
                inputCell.setRightEditText("");
                inputCell.setRightEditTextHint(R.string.example_provider_com);
                inputCell.clearRightEditText();
                applyFieldState(item, inputCell);
                highlightEmptyField(inputCell);
                break;
            }

            case 2: {
                InputCell inputCell = (InputCell) view;
                inputCell.setPrimaryText(R.string.password);
                inputCell.setRightEditText("");
                inputCell.setRightEditTextHint(R.string.password);
                // Password-style inputs request focus on the right-hand field, while the email
                // inputs above do not.
                inputCell.focusRightEditText();
                applyFieldState(item, inputCell);
                highlightEmptyField(inputCell);
                break;
            }

            case 3:
            // Types 3 and 4 share one layout, labelled as a verify field with the password hint.
            case 4: {
                InputCell inputCell = (InputCell) view;
                inputCell.setPrimaryText(R.string.verify);
                inputCell.setRightEditText("");
                inputCell.setRightEditTextHint(R.string.password);
                inputCell.focusRightEditText();
                applyFieldState(item, inputCell);
                highlightEmptyField(inputCell);
                break;
            }

            case 5: {
                InputCell inputCell = (InputCell) view;
                inputCell.setPrimaryText(R.string.old_password);
                inputCell.setRightEditText("");
                inputCell.setRightEditTextHint(R.string.password);
                inputCell.focusRightEditText();
                applyFieldState(item, inputCell);
                highlightEmptyField(inputCell);
                break;
            }

            case 6: {
                InputCell inputCell = (InputCell) view;
                inputCell.setPrimaryText(R.string.new_password);
                inputCell.setRightEditText("");
                inputCell.setRightEditTextHint(R.string.password);
                inputCell.focusRightEditText();
                applyFieldState(item, inputCell);
                highlightEmptyField(inputCell);
                break;
            }

            case 7: {
                ((ButtonCell) view).setPrimaryText(R.string.login);
                break;
            }

            case 10: {
                ((ButtonCell) view).setPrimaryText(R.string.send_email);
                break;
            }

            case 14: {
                ((ButtonCell) view).setPrimaryText(R.string.send_registration);
                break;
            }

            case 19: {
                InputCell inputCell = (InputCell) view;
                inputCell.setPrimaryText(R.string.password);
                inputCell.setRightEditText("");
                inputCell.setRightEditTextHint(R.string.password);
                inputCell.focusRightEditText();
                applyFieldState(item, inputCell);
                highlightEmptyField(inputCell);
                break;
            }

            case 17: {
                ((ButtonCell) view).setPrimaryText(R.string.change_password);
                break;
            }

            case 18: {
                ((ButtonCell) view).setPrimaryText(context.getString(R.string.change_email));
                break;
            }

            // The registration text takes the client name string as its format argument.
            case 11: {
                ((DescriptionCell) view).setDescriptionText(context.getString(R.string.please_provide_your_email_address_and_password_to_register_at_x1_s, this.context.getString(R.string.bk_client)));
                break;
            }

            // Shows the address stored on the current account instead of an empty field, and skips
            // the submit and empty-field colouring that the other input cells get.
            case 15: {
                InputCell inputCell = (InputCell) view;
                inputCell.setPrimaryText(R.string.address);
                inputCell.setRightExistedText(context.account.getEmailAddress());
                break;
            }

            case 16: {
                ((DescriptionCell) view).setDescriptionText(R.string.change_your_email_address_and_confirm_it_with_your_password);
                break;
            }

            // Only this button row adds a right-hand arrow icon.
            case 8: {
                ButtonCell buttonCell = (ButtonCell) view;
                buttonCell.setPrimaryText(R.string.lost_password);
                buttonCell.setRightIcon(R.drawable.clickable_arrow);
                break;
            }

            case 9: {
                ((DescriptionCell) view).setDescriptionText(this.context.getString(R.string.please_enter_your_email_address_if_you_forgot_your_password_to_receive_an_email_with_further_information_to_choose_a_new_password));
                break;
            }

            // Unknown sub-types are logged as a warning with an attached IllegalStateException,
            // which supplies a stack trace but is not thrown, so binding continues and the view
            // stays as it was. The message has no space before the number: type 20 gives
            // "Unexpected SubType20".
            default: {
                String s = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("EmailSection", s, new IllegalStateException(s));
            }
        }
    }
}
