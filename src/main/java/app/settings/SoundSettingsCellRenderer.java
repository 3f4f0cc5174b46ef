package app.settings;

import android.util.Pair;
import android.view.View;

import binding.SectionRenderer;
import app.section.cell.PrimaryCell;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import sectionlist.SectionItem;
import app.util.AppLogger;

import java.util.Set;

/**
 * List of user settings for the different in-game sounds that can be toggled to on or off.
 */
public class SoundSettingsCellRenderer extends SectionRenderer {
    // current user settings (toggled states).
    private final Set checkedIds;

    /**
     * The checked set is handed to each checkbox and keyed by title resource id, not by preference
     * key.
     */
    public SoundSettingsCellRenderer(SoundSettingsDataSource dataSource,
                                     BkActivity baseActivity, EventListener eventListener,
                                     Set checkedNotificationSettings) {
        super(dataSource, baseActivity, eventListener);

        checkedIds = checkedNotificationSettings;
    }

    @Override
    public void bindView(View view, SectionItem item) {
        switch (item.getType()) {
            // Sound settings table
            case 0:
                PrimaryCell settingsLabelCheckBox = (PrimaryCell) view;
                Pair settings = (Pair) item.getPayload();
                //noinspection ConstantConditions
                int settingsTitleResId = (Integer) settings.first;
                settingsLabelCheckBox.setPrimaryText(context.getString(settingsTitleResId));
                // The title resource id is the checkbox key, so two toggles with the same title
                // would share one state.
                settingsLabelCheckBox.setRightCheckBox(checkedIds, settingsTitleResId, true);
                break;

            // Open notification tone picker cell
            case 1:
                settingsLabelCheckBox = (PrimaryCell) view;
                // the title of the selected ring tone.
                String ringtoneTitle = String.valueOf(item.getPayload());
                // label, plus an arrow with the tone's title
                settingsLabelCheckBox.setPrimaryText(R.string.sounds);
                // The payload is the ringtone title. If it is null it is shown as the text "null".
                settingsLabelCheckBox.setRightTextWithIcon(R.drawable.clickable_arrow, ringtoneTitle);
                break;
            // Unknown types are logged and the view is left unbound.
            default:
                String message = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("SoundSettingsSection", message, new IllegalStateException(message));
        }
    }
}
