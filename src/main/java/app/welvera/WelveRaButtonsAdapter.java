/*
 * Binds the button cells of the support bridge button list: each item's subtype picks the label,
 * icons and enabled state, and the WelveRa payload supplies the dirty, copied and published state.
 * The subtype numbers are the constants defined in WelveRaButtonsSection.
 */
package app.welvera;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import app.section.cell.ButtonCell;

import app.util.ArrayUtils;
import app.util.AppLogger;
import app.listeners.SectionCommandHandler;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import binding.SectionAdapter;

public class WelveRaButtonsAdapter extends SectionAdapter {
    public WelveRaButtonsAdapter(Itemized data,
        BkActivity context, EventListener listener, SectionCommandHandler sectionCommandHandler) {
        super(data, context, listener, sectionCommandHandler);
    }

    @Override
    public void bindView(View view, SectionItem item) {
        // Every subtype's payload is cast to WelveRa, though the calculate and alliance cases do
        // not read it.
        WelveRa welveRa = (WelveRa) item.getPayload();
        switch (item.getType()) {
            // Calculate button: fixed label and info icon, independent of the bridge state.
            case 2:
                ButtonCell calculateButton = (ButtonCell) view;
                calculateButton.setPrimaryText(context.getString(R.string.calculate_transits));
                calculateButton
                    .setRightIcon(R.drawable.info_icon);
                break;
            case 3:
                ButtonCell saveButton =
                    (ButtonCell) view;
                saveButton.setPrimaryText(context.getString(R.string.save_alterations));
                // Save is enabled only while the bridge has unsaved entries; a clean bridge shows
                // the confirmation icon and a disabled button.
                if (!welveRa.isDirty()) {
                    saveButton.setRightIcon(R.drawable.confirmation_icon);
                    saveButton.setEnabled(false);
                } else {
                    // Icon 0 is passed so a cell rebound after the clean state does not keep its
                    // confirmation icon.
                    saveButton.setRightIcon(0);
                    saveButton.setEnabled(true);
                }
                break;
            case 4:
                ButtonCell allianceButton =
                    (ButtonCell) view;
                allianceButton.setLeftIcon(R.drawable.button_alliance);
                allianceButton.setPrimaryText(context.getString(R.string.call_help));
                allianceButton.setSecondaryText(context.getString(
                    R.string.share_with_alliance));

                allianceButton.setRightIcon(R.drawable.info_icon);
                // The help request ids are strings, so the current habitat id is turned into a
                // string before matching; with ids {"12", "40"} and habitat 40 the button is
                // disabled. A null id array leaves it enabled.
                String[] affectedHabitatsString = context.session.player
                    .getAlliance().getHelpRequestHabitatIds();
                // Repeats the check in WelveRaButtonsSection so the enabled state stays
                // right when the cell is rebound.
                boolean existsInAffected = affectedHabitatsString != null && ArrayUtils.
                    contains(affectedHabitatsString, String.
                        valueOf(context.session.getHabitat().getId()));
                allianceButton.setEnabled(!existsInAffected);
                // The info icon stays usable even when the button itself is disabled.
                allianceButton.setRightIconEnabled(true);
                break;
            case 1:
                ButtonCell copyButton = (ButtonCell) view;
                copyButton.setLeftIcon(R.drawable.copy_support_bridge_link);
                copyButton.setPrimaryText(context.getString(R.string.copy_bridge_link));
                copyButton.setSecondaryText(context.getString(R.string.share_with_foreign_players));
                // The confirmation icon is only added here, never removed in this branch, unlike
                // the save button.
                if (welveRa.isCopied()) {
                    copyButton
                        .setRightIcon(R.drawable.confirmation_icon);
                }
                break;
            case 0:
                ButtonCell publishButton = (ButtonCell) view;
                publishButton.setPrimaryText(context.getString(R.string.publish));
                if (welveRa.isPublished()) {
                    publishButton
                        .setRightIcon(R.drawable.confirmation_icon);
                }
                break;
            // An unknown subtype leaves the view unbound and logs a warning with an exception to
            // capture the stack trace.
            default:
                String message = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("WelveRaButtonsSection", message, new IllegalStateException(
                    message));
        }
    }
}
