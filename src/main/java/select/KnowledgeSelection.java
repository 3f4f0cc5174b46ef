/*
 * Rebuilds the section's items from the session's knowledge list, with one type 0 row per
 * knowledge in list order and no filtering, replacing any earlier list on each call. getViewType
 * maps type 0 to the spacer cell factory and returns null for any other type.
 */
package select;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.Knowledge;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import sectionlist.BaseSection;

/**
 * The knowledges a mass research can be chosen for: one row (type 0) per knowledge.
 */
public class KnowledgeSelection extends BaseSection {

    /** The payload of a row. */
    public static class Entry {
        public final Knowledge knowledge;

        public Entry(Knowledge knowledge) {
            this.knowledge = knowledge;
        }
    }

    @Override
    public SectionCellFactory getViewType(int type) {
        return type == 0 ? SectionCellFactory.spacerFactory : null;
    }

    public void loadKnowledges(BkContext context) {
        items = new ArrayList<>();
        for (Object o : context.session.gameModel.knowledgeList) {
            items.add(newObjectItem(0, new Entry((Knowledge) o)).build());
        }
    }
}
