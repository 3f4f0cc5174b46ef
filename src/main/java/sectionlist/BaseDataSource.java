package sectionlist;

/**
 * Base data source: subclasses load their rows into items.
 */
public abstract class BaseDataSource extends BaseSection {
}
