package sectionlist;

/**
 * Itemized source whose rows subclasses build into items.
 */
public abstract class BaseItemized extends BaseSection {
}
