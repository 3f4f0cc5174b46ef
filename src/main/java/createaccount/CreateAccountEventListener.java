/*
 * Forwards input from the nickname field on the account creation screen to
 * CreateAccountController. Each text change sends the field's current value, and a submit action
 * calls onSubmit. Only type 0, the input row built by CreateAccountSource, is handled.
 */
package createaccount;

import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.login.create.CreateAccountController;

import app.listeners.BaseListener;
import app.section.cell.InputCell;
import app.util.AppLogger;

public class CreateAccountEventListener extends BaseListener {
    private final CreateAccountController createAccountController;

    public CreateAccountEventListener(CreateAccountController controller) {
        super(controller);
        this.createAccountController = controller;
    }


    @Override
    public boolean handleEvent(SectionEvent event) {
        InputCell cell;
        switch (event.getItem().getType()) {
            case 0:
                // Type-0 rows are bound as InputCell, so the view can be cast to tell change from
                // submit events and to read the typed value.
                cell = (InputCell) event.getView();
                if (cell.isRightEditChange(event)) {
                    createAccountController.onNicknameChanged(cell.getRightEditTextValue());
                    return true;
                } else if (cell.isRightEditSubmit(event)) {
                    createAccountController.onSubmit();
                    return true;
                }
                // Other events on the input row return false and are left unhandled here.
                return false;
            default:
                String msg = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning(
                        "CreateAccountEventListener", msg, new IllegalStateException(msg));
                break;
        }
        return false;
    }
}
