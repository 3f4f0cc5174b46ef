package sectionlist;

/**
 * Data source of a section: subclasses fill items with the rows to show.
 */
public abstract class SectionDataSource extends BaseSection {
}
