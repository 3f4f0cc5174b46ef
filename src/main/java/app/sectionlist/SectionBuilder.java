package app.sectionlist;

import sectionlist.BaseSection;

/**
 * Builds the rows of one section into items; subclasses add the rows for their data.
 */
public abstract class SectionBuilder extends BaseSection {
}
