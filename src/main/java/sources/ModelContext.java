/*
 * Extends IxroTraController with what a habitat list asks of its screen. It covers per-type
 * visibility and activation, a help resource per type, per-habitat selectability and date, an
 * overall date with a selection callback, optional header and footer texts, and an optional
 * preference key. Several methods return null or 0 to mean absent, so callers must check before
 * use.
 */
package sources;

import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType;

import java.util.Date;

/**
 * What a mass-action screen tells its castle list: which castle types are shown and can be
 * picked, the dates shown, the texts above and below the list and where the selection is kept.
 */
public interface ModelContext extends com.dorrefen.bk.ui.ixrotra.IxroTraController {

    boolean isTypeShown(PublicType type);

    void setTypeActive(PublicType type, boolean active);

    /** The help page of the type, or 0 for none. */
    int getTypeHelpResource(PublicType type);

    boolean isSelectable(Habitat habitat);

    /** The date shown on the castle's row, or null. */
    Date getHabitatDate(Habitat habitat);

    /** The date of the action, or null. */
    Date getDate();

    void onDateSelected();

    /** The text above the list, or null. */
    String getHeaderText();

    /** The text below the list, or null. */
    String getFooterText();

    /** The preference key the selected castles are kept under, or null to keep none. */
    String getSelectionKey();
}
