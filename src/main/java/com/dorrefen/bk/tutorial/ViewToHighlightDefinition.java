/*
 * Names the target of a tutorial highlight as one of several kinds, each with its own public
 * constructor. Every constructor goes through one private constructor and fills the fields it does
 * not use with NO_VIEW, null, -1, 0 or false, so which non-default fields are set tells which kind
 * was chosen. A payload row can also carry a view id inside the row and an occurrence count.
 */
package com.dorrefen.bk.tutorial;

/**
 * Says which view a tutorial entry highlights: a view by id, a castle on the map, the building
 * with a base name on the castle canvas, or a row of a section (by section class plus the row's
 * index or payload, optionally a view id inside the row and the number of matching rows to
 * skip).
 */
public class ViewToHighlightDefinition {

    /** Castles on the map a tutorial can point at. */
    public enum CastleType {
        FREE_HABITAT, ATTACKING_HABITAT
    }

    /**
     * Marks that no view id is given; -1 is never a real resource id.
     */
    public static final int NO_VIEW = -1;

    private final int viewId;
    private final CastleType castleType;
    private final String buildingBaseName;
    private final Class sectionClass;
    /**
     * -1 unless the row is chosen by position.
     */
    private final int index;
    private final Object payload;
    /**
     * 0 unless given; the only constructor that sets it is the one with section class, payload,
     * view id and occurrence.
     */
    private final int occurrence;
    /**
     * Only the index constructor with the boolean can set this; all others pass false.
     */
    private final boolean fromEnd;

    /**
     * Shared by all public constructors, which pass the defaults for the fields their kind leaves
     * unused.
     */
    private ViewToHighlightDefinition(int viewId, CastleType castleType, String buildingBaseName, Class sectionClass,
                                      int index, Object payload, int occurrence, boolean fromEnd) {
        this.viewId = viewId;
        this.castleType = castleType;
        this.buildingBaseName = buildingBaseName;
        this.sectionClass = sectionClass;
        this.index = index;
        this.payload = payload;
        this.occurrence = occurrence;
        this.fromEnd = fromEnd;
    }

    public ViewToHighlightDefinition(int viewId) {
        // Only the view id is set; every other field holds its default.
        this(viewId, null, null, null, -1, null, 0, false);
    }

    public ViewToHighlightDefinition(CastleType castleType) {
        this(NO_VIEW, castleType, null, null, -1, null, 0, false);
    }

    public ViewToHighlightDefinition(String buildingBaseName) {
        this(NO_VIEW, null, buildingBaseName, null, -1, null, 0, false);
    }

    public ViewToHighlightDefinition(Class sectionClass, int index) {
        this(NO_VIEW, null, null, sectionClass, index, null, 0, false);
    }

    /** The row at the index, counted from the end of the section when {@code fromEnd} is set. */
    public ViewToHighlightDefinition(Class sectionClass, int index, boolean fromEnd) {
        this(NO_VIEW, null, null, sectionClass, index, null, 0, fromEnd);
    }

    /**
     * Index stays -1 and the view id NO_VIEW, so the row is found by its payload and highlighted
     * as a whole.
     */
    public ViewToHighlightDefinition(Class sectionClass, Object payload) {
        this(NO_VIEW, null, null, sectionClass, -1, payload, 0, false);
    }

    /**
     * As the payload constructor, but with a view inside the matched row.
     */
    public ViewToHighlightDefinition(Class sectionClass, Object payload, int viewId) {
        this(viewId, null, null, sectionClass, -1, payload, 0, false);
    }

    public ViewToHighlightDefinition(Class sectionClass, Object payload, int viewId, int occurrence) {
        this(viewId, null, null, sectionClass, -1, payload, occurrence, false);
    }
}
