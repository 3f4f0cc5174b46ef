package sectionlist;

/**
 * Group of rows that one section shows; subclasses populate items.
 */
public abstract class BaseSectionGroup extends BaseSection {
}
