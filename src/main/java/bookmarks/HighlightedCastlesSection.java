/*
 * Builds the item list for highlighted castles: a header, one row per castle and, in mode 0, a
 * copy button; with no castles it holds only an info text. Castles and mode take effect on the
 * next build call.
 */
package bookmarks;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import app.section.cell.SectionCellFactory;
import sectionlist.SectionItem;
import sectionlist.ToggleSection;

import java.util.ArrayList;
import java.util.List;

public class HighlightedCastlesSection extends ToggleSection {
    /**
     * These subtypes double as the item types that CastleBookmarksSection binds and
     * CastleBookmarksListener handles.
     */
    private static final int ACTION_TOGGLE = 0;
    private static final int ACTION_COPY = 1;

    private List castles;

    private int mode;


    public HighlightedCastlesSection() {

    }

    @Override
    public SectionCellFactory getViewType(int subType) {
        switch (subType) {
            case ACTION_TOGGLE:
                return SectionCellFactory.cellFactory;
            case ACTION_COPY:
                return SectionCellFactory.buttonFactory;
            default:
                // SectionItem reads the cell class from the returned factory, so only these two
                // subtypes can be built here.
                return null;
        }
    }

    public void build(BkContext context) {
        items = new ArrayList<>();
        if (castles != null && castles.size() > 0) {
            items.add(SectionItem.SectionItems.infoText(context.getString(R.string.habitat_list)));
            for (Object object : castles) {
                items.add(newObjectItem(ACTION_TOGGLE, object)
                        .withSelectable(false)
                        .build());
            }
            // mode defaults to 0, so the button is shown unless setMode picks another value.
            if (mode == 0) {
                items.add(SectionItem.SectionItems.spacer());
                items.add(newObjectItem(ACTION_COPY, null)
                        .withSelectable(!getEnabled())
                        .build());
            }
        } else {
            items.add(SectionItem.SectionItems.infoText(
                    context.getString(R.string.no_highlighted_castles)
            ));
        }
    }

    /**
     * The context is not used; the list is kept by reference.
     */
    public void setCastles(List castles, BkContext context) {
        this.castles = castles;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
};
