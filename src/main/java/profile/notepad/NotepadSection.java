/*
 * Binds the notepad rows: type 0 shows the note text in a LinkifiedTextCell with a placeholder
 * fallback, type 1 labels the edit button, and any other type is logged.
 */
package profile.notepad;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import app.section.cell.ButtonCell;
import app.section.cell.LinkifiedTextCell;
import app.util.AppLogger;

import binding.BaseSection;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class NotepadSection extends BaseSection {

     public NotepadSection(Itemized list, BkActivity activity, EventListener eventListener) {
        super(list, activity, eventListener);
    }


    @Override
    public void bindView(View cachedView, SectionItem item) {
        switch (item.getType()) {
            case 0:
                LinkifiedTextCell cell = (LinkifiedTextCell) cachedView;
                // A null payload or an empty note string
                // gets the no_text placeholder.
                String text = String.valueOf(item.getPayload());
                // The null test cannot rely on text, because String.valueOf turns a null payload
                // into the four-letter string "null" rather than an empty one. The second test
                // catches an empty note string.
                if (item.getPayload() == null || "".equals(text)) {
                    text = context.getString(R.string.no_text);
                }

                cell.formatText(text);
                break;
            case 1:
                ButtonCell buttonCell = (ButtonCell) cachedView;
                buttonCell.setPrimaryText(R.string.edit_notepad);
                break;
            default:
                String message = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("NotepadSection", message, new IllegalStateException(message));
        }
    }
}
