/*
 * Builds the notepad list as four items in order: a notepad info header, the note row (type 0), a
 * spacer and the edit button (type 1). It also maps those two types to their cell factories.
 */
package profile.notepad;

import androidx.annotation.NonNull;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import sectionlist.BaseSectionGroup;
import sectionlist.SectionItem;

public class NotepadSectionGroup extends BaseSectionGroup {

    private String noteText;

    /**
     * setNoteText must run before populate, because the note item captures noteText when it is
     * built. A later setNoteText only changes the field and leaves the list as it is until
     * populate runs again.
     */
    public void populate(@NonNull BkContext context) {
        items = new ArrayList<>();
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.notepad)));
        items.add(newObjectItem(0, noteText).build());
        items.add(SectionItem.SectionItems.spacer());
        items.add(newObjectItem(1, null).build());
    }

    @Override
    public SectionCellFactory getViewType(int subType) {
        switch (subType) {
            case 0:
                return SectionCellFactory.sliderFactory;
            case 1:
                return SectionCellFactory.buttonFactory;
            default:
                return null;
        }
    }

    public void setNoteText(String text) {
        noteText = text;
    }
}
