/*
 * Reacts to taps on the sound settings rows. A checkbox change on a type 0 row is saved as a
 * boolean under the preference key from the row's payload. For the music and sound effect keys,
 * the sound manager and logger are switched first. Tapping the type 1 row opens the system
 * notification tone picker. A picked tone's title and URI are saved to preferences and the tone
 * row is reloaded; a missing tone or an empty title shows a failure toast.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import app.section.cell.InteractiveCell;
import app.section.cell.PrimaryCell;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.sound.ISoundManager;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.general.setting.SoundSettingsController;
import host.ActivityResultHost;
import app.listeners.BaseListener;
import sectionlist.SectionItem;
import app.util.AppLogger;

/**
 * Event handler for all sound-related settings
 */
public class SoundSettingsEventListener extends BaseListener {

    public SoundSettingsEventListener(SoundSettingsController sscController) {
        super(sscController);
    }

    /**
     * Open ringtone picker to allow user to pick a notification sound
     */
    private void openRingtonePicker() {
        // Asks the picker for notification tones only, with no current tone preselected.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
        // Request code 13 is checked again in the callback, so both uses must match.
        controller.getActivityHost().startActivityForResult(intent, 13, new ActivityResultHost.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // A result that is not OK does nothing, not even a reload.
                if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                    if (uri != null) {
                        Ringtone tone = RingtoneManager.getRingtone(context, uri);
                        // The title comes from the Ringtone, and an empty title means nothing is
                        // saved.
                        String title = tone.getTitle(context);

                        if (!TextUtils.isEmpty(title)) {
                            // remember the picked tone
                            context.getPreferences().edit()
                                    .putString("notification_sound_selected_name", title)
                                    .putString("notification_sound_selected_uri", String.valueOf(uri))
                                    .apply();
                        } else {
                            Toast.makeText(context, context.getString(R.string.failed_to_set_sound), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.failed_to_set_sound), Toast.LENGTH_LONG).show();
                    }

                    // Reloads type 1 PrimaryCell rows after every OK result, whether or not a tone
                    // was saved.
                    controller.reloadItem(PrimaryCell.class, 1);
                }
            }
        });
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        SectionItem item = event.getItem();
        //noinspection ConstantConditions
        InteractiveCell cell = (InteractiveCell) event.getView();

        switch (item.getType()) {
            // sound toggles
            case 0:
                // Type 0 views are cast to PrimaryCell to test for the right checkbox; other taps
                // on the row fall through to return false.
                PrimaryCell checkBoxCell = (PrimaryCell) cell;
                if (checkBoxCell.isRightCheckBoxEvent(event)) {
                    Pair settings = (Pair) item.getPayload();
                    //noinspection ConstantConditions
                    String soundNamePrefKey = String.valueOf(settings.second);

                    // music or sound effects toggled.
                    if ("musicOn".equals(soundNamePrefKey) || "soundOn".equals(soundNamePrefKey)) {
                        ISoundManager soundMgr = context.getSoundManager();
                        // The same checked state drives the sound manager, the logger and the
                        // saved preference.
                        boolean soundToggleFlag = event.isChecked();

                        if ("musicOn".equals(soundNamePrefKey)) {
                            soundMgr.setEnabled(context, ISoundManager.SoundManagerType.MUSIC, soundToggleFlag);
                            AppLogger.setMusicEnabled(soundToggleFlag);
                        } else {
                            // One sound effects toggle switches both the SOUND_FX and ATMOSPHERE
                            // channels.
                            soundMgr.setEnabled(context, ISoundManager.SoundManagerType.SOUND_FX, soundToggleFlag);
                            soundMgr.setEnabled(context, ISoundManager.SoundManagerType.ATMOSPHERE, soundToggleFlag);
                            AppLogger.setSoundEffectsEnabled(soundToggleFlag);
                        }
                    }

                    // "soundOn", "musicOn", "notification_battle_sound", "notification_attack", etc..
                    // persist new UI state to preferences.
                    context.getPreferences().edit()
                            .putBoolean(soundNamePrefKey, event.isChecked())
                            .apply();
                    return true;
                }
                break;

            // ringtone picker requested.
            case 1:
                InteractiveCell interactiveCell = cell;
                // Only a select event opens the picker; any other event on this row returns false.
                if (interactiveCell.isSelectEvent(event)) {
                    openRingtonePicker();
                    return true;
                }
                break;
            default:
                // Unknown types are logged with an exception for the stack trace and fall through
                // to return false.
                String message = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning("SoundSettingsEventListener", message, new IllegalStateException(message));
        }
        return false;
    }
}
