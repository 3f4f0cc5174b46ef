/*
 * Binds the single input row of the account creation screen, filling its edit field from the
 * nickname held by CreateAccountSource and enabling its submit action.
 */
package createaccount;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;

import app.section.cell.InputCell;
import app.util.AppLogger;

import binding.BaseSection;

import sectionlist.SectionItem;

public class CreateAccountSection extends BaseSection {

    private final CreateAccountSource source;

    public CreateAccountSection(CreateAccountSource items, BkActivity context, EventListener listener) {
        super(items, context, listener);
        this.source = items;
    }

    @Override
    public void bindView(View view, SectionItem item) {
        InputCell cell;
        switch (item.getType()) {
            case 0:
                cell = (InputCell) view;
                // The nickname is read from the source on every bind, so a value stored with
                // setNickname shows up the next time the row is bound.
                cell.setRightEditText(source.getNickname());
                cell.enableSubmit();
                cell.hidePrimaryTextLayout();
                return;
            default:
                String msg = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("CreateAccountSection", msg, new IllegalStateException(msg));
                break;
        }
    }
}
