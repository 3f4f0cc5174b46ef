/*
 * Builds a section with a single type-1 item that has no payload, which getViewType maps to the
 * spacer cell factory; other types get no factory.
 */
package alliance.chat;

import com.dorrefen.bk.BkContext;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import sectionlist.BaseSectionModel;

public class AllianceChatPlaceholderSection extends BaseSectionModel {
    @Override
    public SectionCellFactory getViewType(int sectionItemType) {
        if (sectionItemType != 1) {
            return null;
        }
        return SectionCellFactory.spacerFactory;
    }

    public void buildItems(BkContext context) {
        this.items = new ArrayList(1);
        this.items.add(newObjectItem(1, null).build());
    }
}
