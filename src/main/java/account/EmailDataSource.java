/*
 * Builds the list of cells for one of five e-mail account forms (login, password recovery,
 * sign-up, change e-mail, change password), chosen by the number given to setSubType, and maps
 * each cell subtype to a description, input or button cell factory. Both setSubType and
 * setWorldsLoader must be called before buildSections, because it reads both fields. An unset
 * subType stays 0 and falls to the default branch, which leaves the list empty. Every item of a
 * form shares one EmailFormData payload, so values typed into input cells are the ones the button
 * handlers later read. The first number passed to newObjectItem is the item type that an event
 * handler reads back with getItem().getType(), as EmailEventListener does.
 */
package account;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ILoginWorldsLoader;

import app.section.cell.SectionCellFactory;

import app.util.AppLogger;

import java.util.ArrayList;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

public class EmailDataSource extends BaseSection {

    private static final String TAG = "EmailDataSource";
    private ILoginWorldsLoader worldsLoader;
    /**
     * Selects the form: 1 login, 2 recovery, 3 sign-up, 4 change e-mail, 5 change password; any
     * other value builds nothing.
     */
    private int subType;

    @Override
    public SectionCellFactory getViewType(int subType) {
        switch (subType){
            case 0:
            case 9:
            case 11:
            case 16:
                return SectionCellFactory.descriptionFactory;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 12:
            case 13:
            case 15:
            case 19:
                return SectionCellFactory.inputFactory;
            case 7:
            case 8:
            case 10:
            case 14:
            case 17:
            case 18:
                return SectionCellFactory.buttonFactory;
        }
        return null;
    }

    public void buildSections(BkContext context) {
        // The list is replaced on every call, so rebuilding after a new setSubType drops the
        // previous form's cells instead of appending to them.
        items = new ArrayList<SectionItem>();
        // A fresh form data object per build, so a rebuilt form starts from empty strings; all
        // items below share it as their payload.
        EmailFormData formData = new EmailFormData(worldsLoader);

        switch (subType) {
            case 1:
                // login form
                formData.setSubType(2);
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.login)));

                // Description and input rows are built non-selectable; button rows leave
                // selectable unset so that taps on them can arrive as select events.
                items.add(newObjectItem(0, formData)
                        .selectable(false).subType(0).build());

                items.add(newObjectItem(1, formData)
                        .selectable(false).subType(1).build());

                items.add(newObjectItem(2, formData)
                        .selectable(false).subType(2).build());

                // Spacers separate the input block from each button row.
                items.add(SectionItem.SectionItems.spacer());
                items.add(newObjectItem(7, formData)
                        .subType(7).build());

                items.add(SectionItem.SectionItems.spacer());
                items.add(newObjectItem(8, formData)
                        .subType(8).build());
                break;
            case 2:
                // password recovery form
                formData.setSubType(1);
                // Recovery asks only for the address (item 1), and the recovery button reads that
                // same email field.
                items.add(newObjectItem(9, formData)
                        .selectable(false).subType(9)
                        .build());

                items.add(newObjectItem(1, formData).selectable(false)
                        .subType(1).build());

                items.add(SectionItem.SectionItems.spacer());
                items.add(newObjectItem(10, formData)
                        .subType(10).build());
                break;
            case 3:
                // sign-up form
                formData.setSubType(3);
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.sign_up)));

                // Sign-up order is description, address (1), address repeat (12), password (2),
                // password repeat (3), then the sign-up button (14).
                items.add(newObjectItem(11, formData)
                        .selectable(false).subType(11).build());

                items.add(newObjectItem(1, formData).selectable(false)
                        .subType(1).build());

                items.add(newObjectItem(12, formData)
                        .selectable(false).subType(12).build());

                items.add(newObjectItem(2, formData)
                        .selectable(false).subType(2).build());

                items.add(newObjectItem(3, formData)
                        .selectable(false).subType(3)
                        .build());

                items.add(SectionItem.SectionItems.spacer());
                items.add(newObjectItem(14, formData)
                        .subType(14).build());
                break;
            case 4:
                // change e-mail form
                formData.setSubType(19);
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.change_email)));

                // Change e-mail order is description (16), item 15, new address (13), its repeat
                // (12), password (19), then the button (18).
                items.add(newObjectItem(16, formData)
                        .selectable(false).subType(16)
                        .build());

                items.add(newObjectItem(15, formData)
                        .selectable(false).subType(15).build());

                items.add(newObjectItem(13, formData)
                        .selectable(false).subType(13).build());

                items.add(newObjectItem(12, formData)
                        .selectable(false).subType(12).build());

                items.add(newObjectItem(19, formData)
                        .selectable(false).subType(19).build());

                items.add(SectionItem.SectionItems.spacer());
                items.add(newObjectItem(18, formData)
                        .subType(18).build());
                break;
            case 5:
                // change password form
                formData.setSubType(4);
                // Change password order is item 15, current password (5), new password (6), its
                // repeat (4), then the button (17).
                items.add(newObjectItem(15, formData)
                        .selectable(false).subType(15).build());

                items.add(newObjectItem(5, formData).selectable(false)
                        .subType(5).build());

                items.add(newObjectItem(6, formData).selectable(false)
                        .subType(6).build());

                items.add(newObjectItem(4, formData).selectable(false)
                        .subType(4).build());

                items.add(SectionItem.SectionItems.spacer());
                items.add(newObjectItem(17, formData)
                        .subType(17).build());
                break;
            default:
                // The text has no separator, so subType 0 gives "Unexpected action0". The
                // exception is only logged and never thrown.
                String exceptionMessage = "Unexpected action" + subType;
                AppLogger.logWarning(TAG, exceptionMessage, new IllegalStateException(exceptionMessage));
                // Returns with an empty item list, so the section shows no cells.
                return;
        }
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setWorldsLoader(ILoginWorldsLoader worldsLoader) {
        this.worldsLoader = worldsLoader;
    }
}
