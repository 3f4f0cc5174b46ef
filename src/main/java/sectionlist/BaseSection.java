package sectionlist;

import app.section.cell.SectionCellFactory;

import java.util.List;

/**
 * Base for sections that build a list of SectionItems and name the cell factory for each subtype;
 * items stays null until a subclass fills it.
 */
public abstract class BaseSection implements Itemized, SectionItem.ViewTypeProvider {
    protected List items;

    public BaseSection() {

    }

    /**
     * @param subType the subtype of the item
     * @return the view factory
     */
    @Override
    public SectionCellFactory getViewType(int subType) {
        // With this null default, newObjectItem throws for any subtype a subclass does not map,
        // because SectionItem reads the factory's cell class.
        return null;
    }

    @Override
    public List getItems() {
        // Returns the live list, not a copy.
        return items;
    }

    protected SectionItem.SectionItemBuilder newItem(int subType, SectionItem.ViewSource viewSource) {
        return SectionItem.SectionItems.ofViewSource(subType, viewSource);
    }

    protected SectionItem.SectionItemBuilder newObjectItem(int subType, Object item) {
        return SectionItem.SectionItems.ofSection(subType, this, item);
    }
}
