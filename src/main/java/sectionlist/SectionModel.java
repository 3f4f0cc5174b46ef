package sectionlist;

/**
 * Model of a settings-like section: subclasses build items from their state.
 */
public abstract class SectionModel extends BaseSection {
}
