/*
 * Builds the sound settings list and seeds the default notification sound. createSections reloads
 * the data source with the stored sound name, then refills a reused set with the string resource
 * ids, taken from the public constants, of each sound that is on. It hands the data source,
 * listener and set to one SoundSettingsCellRenderer. initDefaultSound stores the device's default
 * notification ringtone when no full selection has been saved.
 */
package com.dorrefen.bk.ui.general.setting;

import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import app.settings.SoundSettingsCellRenderer;
import app.settings.SoundSettingsDataSource;
import app.settings.SoundSettingsEventListener;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SoundSettingsController extends ListViewController {
    /**
     * Holds string resource ids from the constants below, one for each sound that is on; the set
     * is raw-typed and reused between builds.
     */
    private final Set enabledSounds = new HashSet();
    private SoundSettingsDataSource soundSettings;
    private SoundSettingsEventListener soundListener;

    public static final int MUSIC_TITLE = R.string.table_cell_title_music;
    public static final int SOUND_EFFECTS_TITLE = R.string.table_cell_title_sound_effects;
    public static final int MISSION_COMPLETED = R.string.mission_completed;
    public static final int BUILDING_COMPLETED = R.string.building_completed;
    public static final int RESEARCH_COMPLETED = R.string.research_completed;
    public static final int TRANSIT_COMPLETED = R.string.transit_completed;
    public static final int UNIT_COMPLETED = R.string.unit_completed;
    public static final int BATTLE_FOUGHT = R.string.battle_fought;
    public static final int STORAGE_FULL = R.string.storage_full;
    public static final int ATTACK_WARNING = R.string.attack_warning;
    public static final int NEW_MESSAGE = R.string.new_message;
    public static final int SPY_CAPTURED = R.string.spy_captured;
    public static final int ALLIANCE_HELP = R.string.alliance_help;

    public static void initDefaultSound(BkContext context) {
        SharedPreferences sp = context.getPreferences();
        SharedPreferences.Editor editor = sp.edit();
        // Name and URI are kept as a pair, so if either one is missing, both are rewritten from
        // the system default when one is found.
        if (!sp.contains("notification_sound_selected_name") || !sp.contains("notification_sound_selected_uri")) {
            saveDefaultRingtone(context, editor);
        }
        // apply() runs even when nothing was put, for example when no default ringtone exists; the
        // preferences then stay unchanged.
        editor.apply();
    }

    private static void saveDefaultRingtone(BkContext context,
                                            SharedPreferences.Editor editor) {
        // Each step can yield null: no default notification URI, no Ringtone for it, or no title.
        // In any of these cases neither key is written, so the stored pair is never left
        // half-filled.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (uri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            if (ringtone != null) {
                String name = ringtone.getTitle(context);
                if (name != null) {
                    editor.putString("notification_sound_selected_name", name)
                            .putString("notification_sound_selected_uri",
                                    String.valueOf(uri));
                }
            }
        }
    }

    @Override
    public String getControllerName() {
        return "SoundSettingsController";
    }

    @Override
    protected void onInitialize() {
        soundSettings = new SoundSettingsDataSource();
        soundSettings.setDeveloperEnabled(getBkContext().getAccountManager().getAccount().isDeveloper());
        soundListener = new SoundSettingsEventListener(this);
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        BkContext context = getBkContext();
        String name = getUserPreferences().getString("notification_sound_selected_name", "");
        // Set before loadItems so the reload sees the currently selected sound.
        soundSettings.setSelectedName(name);
        soundSettings.loadItems(context);
        // Emptied first because the set is a field reused on every rebuild; a sound turned off
        // since then would otherwise remain listed.
        enabledSounds.clear();
        // Music and sound effects come from the context itself, not from the per-event preference
        // keys below.
        if (context.isMusicEnabled()) {
            enabledSounds.add(MUSIC_TITLE);
        }
        if (context.isSoundEffectsEnabled()) {
            enabledSounds.add(SOUND_EFFECTS_TITLE);
        }

        addIfSoundEnabled("notification_mission_sound", MISSION_COMPLETED);

        addIfSoundEnabled("notification_building_sound", BUILDING_COMPLETED);

        addIfSoundEnabled("notification_knowledge_sound", RESEARCH_COMPLETED);

        addIfSoundEnabled("notification_unit_sound", UNIT_COMPLETED);

        addIfSoundEnabled("notification_transit_sound", TRANSIT_COMPLETED);

        addIfSoundEnabled("notification_battle_sound", BATTLE_FOUGHT);

        addIfSoundEnabled("notification_resource_stock_sound", STORAGE_FULL);

        addIfSoundEnabled("notification_attack", ATTACK_WARNING);

        addIfSoundEnabled("notification_new_message", NEW_MESSAGE);

        addIfSoundEnabled("notification_spy_caught", SPY_CAPTURED);

        addIfSoundEnabled("notification_alliance_help", ALLIANCE_HELP);

        sections.add(new SoundSettingsCellRenderer(soundSettings, getActivity(), soundListener, enabledSounds));
        return sections;
    }

    private void addIfSoundEnabled(String key, int title) {
        // Unlike the notification switches in SettingsController, a missing key counts as on here,
        // so each event sound is enabled until a false value is stored.
        if (getUserPreferences().getBoolean(key, true)) {
            enabledSounds.add(title);
        }
    }

    @Override
    public void onSetupView() {
        super.onSetupView();
        setTitleResource(R.string.sounds);
    }
}
