package sectionlist;

/**
 * Model of a section's rows; subclasses build items.
 */
public abstract class BaseSectionModel extends BaseSection {
}
