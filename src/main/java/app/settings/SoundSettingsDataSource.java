/*
 * Builds the rows of the sound settings screen. Type 0 rows pair a title constant from
 * SoundSettingsController with a preference key, which SoundSettingsEventListener writes the
 * checkbox state under. The single type 1 row carries the ringtone title for the tone picker.
 * Music and sound effect rows need sound settings in the context, the seven standard notification
 * rows are always shown, and the attack, message and spy rows need the extended flag. The alliance
 * help row needs that flag and alliance help to be enabled. Set the ringtone title and flag before
 * loadItems.
 */
package app.settings;

import android.util.Pair;

import app.section.cell.SectionCellFactory;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.general.setting.SoundSettingsController;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;

/**
 * Sectioning Data source for the list of game sounds that can be turned on or off.
 */
public class SoundSettingsDataSource extends BaseSection {
    /**
     * The payload of the type 1 row; the renderer turns it into text with String.valueOf, so a
     * null becomes the text "null".
     */
    private String ringtoneTitle;
    private boolean extendedNotifications;

    @Override
    public SectionCellFactory getViewType(int type) {
        switch (type) {
            case 0:
            case 1:
                return SectionCellFactory.spacerFactory;
            default:
                return null;
        }
    }

    public void populateItems(BkContext context) {
        // Filled through a typed local list that is already published as the section's items, so
        // the field holds every row added later.
        ArrayList<SectionItem> items = new ArrayList<>();
        this.items = items;

        // music and sound effect toggles
        if (context.hasSoundSettings()) {
            // game background music
            items.add(newObjectItem(0, Pair.create(SoundSettingsController.MUSIC_TITLE, "musicOn"))
                    .setSelectable(false)
                    .build());
            // game sound fx.
            items.add(newObjectItem(0, Pair.create(SoundSettingsController.SOUND_EFFECTS_TITLE, "soundOn"))
                    .setSelectable(false)
                    .build());
            // This spacer exists only together with the two toggles above it.
            items.add(SectionItem.SectionItems.spacer());
        }

        // notifications section title
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.notifications)));
        // selected ring tone.
        items.add(newObjectItem(1, ringtoneTitle).build());
        // notification sound toggles
        items.add(SectionItem.SectionItems.spacer());
        // The pair's second value is the preference key the listener saves under. The first value
        // is the title, which the renderer also uses as the checkbox id, so titles must be
        // distinct.
        items.add(newObjectItem(0, Pair.create(SoundSettingsController.MISSION_COMPLETED, "notification_mission_sound"))
                .setSelectable(false)
                .build());

        items.add(newObjectItem(0, Pair.create(SoundSettingsController.BUILDING_COMPLETED, "notification_building_sound"))
                .setSelectable(false)
                .build());

        items.add(newObjectItem(0, Pair.create(SoundSettingsController.RESEARCH_COMPLETED, "notification_knowledge_sound"))
                .setSelectable(false)
                .build());

        items.add(newObjectItem(0, Pair.create(SoundSettingsController.UNIT_COMPLETED, "notification_unit_sound"))
                .setSelectable(false)
                .build());

        items.add(newObjectItem(0, Pair.create(SoundSettingsController.TRANSIT_COMPLETED, "notification_transit_sound"))
                .setSelectable(false)
                .build());

        items.add(newObjectItem(0, Pair.create(SoundSettingsController.BATTLE_FOUGHT, "notification_battle_sound"))
                .setSelectable(false)
                .build());

        items.add(newObjectItem(0, Pair.create(SoundSettingsController.STORAGE_FULL, "notification_resource_stock_sound"))
                .setSelectable(false)
                .build());

        // Extended rows are appended after the seven standard notification rows in the same list.
        if (extendedNotifications) {
            items.add(newObjectItem(0, Pair.create(SoundSettingsController.ATTACK_WARNING, "notification_attack"))
                    .setSelectable(false)
                    .build());

            items.add(newObjectItem(0, Pair.create(SoundSettingsController.NEW_MESSAGE, "notification_new_message"))
                    .setSelectable(false)
                    .build());

            items.add(newObjectItem(0, Pair.create(SoundSettingsController.SPY_CAPTURED, "notification_spy_caught"))
                    .setSelectable(false)
                    .build());

            // Alliance help needs both the extended flag and the session's alliance help setting.
            if (context.session.settings.isAllianceHelpEnabled()) {
                items.add(newObjectItem(0, Pair.create(SoundSettingsController.ALLIANCE_HELP, "notification_alliance_help"))
                        .setSelectable(false)
                        .build());
            }
        }
    }

    public void setExtendedNotifications(boolean extendedNotifications) {
        this.extendedNotifications = extendedNotifications;
    }

    public void setRingtoneTitle(String ringtoneTitle) {
        this.ringtoneTitle = ringtoneTitle;
    }

    /** The push sound rows (attack, message, spy, alliance help) are shown to developers. */
    public void setDeveloperEnabled(boolean developerEnabled) {
        // Sets the same flag as setExtendedNotifications.
        setExtendedNotifications(developerEnabled);
    }

    /** The name of the selected ringtone, shown in the type 1 row. */
    public void setSelectedName(String name) {
        // Sets the same field as setRingtoneTitle.
        setRingtoneTitle(name);
    }

    public void loadItems(BkContext context) {
        populateItems(context);
    }
}
