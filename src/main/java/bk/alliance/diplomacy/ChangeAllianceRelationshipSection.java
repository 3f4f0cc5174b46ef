/*
 * Binds relation-choice rows to PrimaryCell views. Each row's icon and text come from IconFactory
 * for its relation type. The row whose type equals the alliance's current relation to the session
 * player also gets a confirmation icon.
 */
package bk.alliance.diplomacy;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.alliance.PublicAlliance;

import app.section.cell.PrimaryCell;

import app.util.AppLogger;
import app.util.IconFactory;

import sectionlist.Itemized;
import sectionlist.SectionItem;

import binding.BaseSection;

public class ChangeAllianceRelationshipSection extends BaseSection {
    public ChangeAllianceRelationshipSection(Itemized itemized, BkActivity bkActivity, EventListener eventListener) {
        super(itemized, bkActivity, eventListener);
    }

    @Override // binding.BaseSection
    public void bindView(View bindingView, SectionItem item) {
        // Type 0 is the only type the provider builds; any other type is logged and the view is
        // left as it is.
        if (item.getType() != 0) {
            String str = "Unexpected SubType" + item.getType();
            AppLogger.logWarning("ChangeAllianceRelationshipSection", str, new IllegalStateException(str));
            return;
        }
        Pair pair = (Pair) item.getPayload();
        int intValue = ((Integer) pair.first).intValue();
        PublicAlliance publicAlliance = (PublicAlliance) pair.second;
        PrimaryCell primaryCell = (PrimaryCell) bindingView;
        primaryCell.setLeftIcon(IconFactory.getLeftIcon(intValue));
        primaryCell.setPrimaryText(IconFactory.getPrimaryText(intValue));
        // Marks the current relation. For example, if getRelationTo returns 2, only the row built
        // for type 2 gets the confirmation icon.
        if (publicAlliance.getRelationTo(this.context.session.player) == intValue) {
            primaryCell.setRightIcon(R.drawable.confirmation_icon);
        }
    }
}
