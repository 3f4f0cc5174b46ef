/*
 * Defines the settings row types and builds the rows in display order. What appears depends on
 * state at load time. Developer mode adds the developer tools block and makes notification rows
 * tappable, and developerEnabled, set beforehand through setDeveloperEnabled, adds the push
 * switches. Session settings, a custom typeface and the ad manager's third-party preference decide
 * whether the forum, font and ad rows appear. The LED color row carries the ledColor holder, which
 * setLedColor fills and the event listener updates after a pick.
 */
package app.settings;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import sectionlist.SectionItem;
import sectionlist.SectionModel;
import sectionlist.ValueHolder;

public class SettingsModel extends SectionModel {

    /**
     * These ids are the switch labels in SettingsSection and SettingsEventListener and the keys
     * looked up in the section's enabled set. MISSION_EVENT_TYPE through BATTLE_EVENT_TYPE must
     * stay a contiguous range, because both classes test membership with >= and <=.
     */
    public static final int DEVELOPER_OPEN_SUPPORT_APP = 0;
    public static final int DEVELOPER_OPEN_DEBUG_PREFS = 1;
    public static final int DEVELOPER_AD_ENABLED = 2;
    public static final int DEVELOPER_OVERWRITE_REMINDER_NOTIFICATION = 3;
    public static final int SOUNDS = 4;
    public static final int MISSION_EVENT_TYPE = 5;
    public static final int BUILDING_EVENT_TYPE = 6;
    public static final int RESEARCH_EVENT_TYPE = 7;
    public static final int UNIT_EVENT_TYPE = 8;
    public static final int TRANSIT_EVENT_TYPE = 9;
    public static final int STOCK_EVENT_TYPE = 10;
    public static final int BATTLE_EVENT_TYPE = 11;
    public static final int DEVELOPER_REPORT_ATTACK_NOTIFICATION = 12;
    public static final int DEVELOPER_REPORT_MESSAGE_NOTIFICATION = 13;
    public static final int DEVELOPER_REPORT_ESPIONAGE_NOTIFICATION = 14;
    public static final int DEVELOPER_REPORT_ALLIANCE_HELP_NOTIFICATION = 15;
    public static final int DEVELOPER_OPEN_LAB = 16;
    public static final int DEVELOPER_OPEN_DEFAULT_VALUES = 17;
    public static final int FORUM = 18;
    public static final int ENABLE_CUSTOM_EMOJI_PARSING = 19;
    public static final int NOTIFICATION_LED_COLOR = 20;
    public static final int USE_DEFAULT_SYSTEM_FONT = 21;
    public static final int THIRD_PARTY_AD_PREFERENCE = 22;

    /**
     * Must be set before loadItems to affect which push rows appear.
     */
    private boolean developerEnabled;
    /**
     * Mutable holder shared as the LED row's payload. getValue boxes the stored int, which is 0
     * until a value is set.
     */
    private final ValueHolder ledColor = new ValueHolder() {
        private int value;

        @Override
        public void setValue(Object value) {
            // Casts to Integer, so any other type throws ClassCastException, and null throws when
            // unboxed into the int field.
            setIntValue((Integer) value);
        }

        @Override
        public Integer getValue() {
            return value;
        }

        public void setIntValue(Integer param) {
            value = param;
        }
    };

    @Override
    public SectionCellFactory getViewType(int type) {
        switch (type) {
            case DEVELOPER_OPEN_SUPPORT_APP:
            case DEVELOPER_OPEN_DEBUG_PREFS:
            case DEVELOPER_OPEN_LAB:
            case DEVELOPER_OPEN_DEFAULT_VALUES:
            case DEVELOPER_AD_ENABLED:
            case DEVELOPER_OVERWRITE_REMINDER_NOTIFICATION:
            case SOUNDS:
            case MISSION_EVENT_TYPE:
            case BUILDING_EVENT_TYPE:
            case RESEARCH_EVENT_TYPE:
            case UNIT_EVENT_TYPE:
            case TRANSIT_EVENT_TYPE:
            case STOCK_EVENT_TYPE:
            case BATTLE_EVENT_TYPE:
            case DEVELOPER_REPORT_ATTACK_NOTIFICATION:
            case DEVELOPER_REPORT_MESSAGE_NOTIFICATION:
            case DEVELOPER_REPORT_ESPIONAGE_NOTIFICATION:
            case DEVELOPER_REPORT_ALLIANCE_HELP_NOTIFICATION:
            case FORUM:
            case ENABLE_CUSTOM_EMOJI_PARSING:
            case NOTIFICATION_LED_COLOR:
            case USE_DEFAULT_SYSTEM_FONT:
            case THIRD_PARTY_AD_PREFERENCE:
                return SectionCellFactory.spacerFactory;
        }
        return null;
    }

    public void loadItems(BkContext context) {
        // Each call rebuilds the whole list and replaces the previous items.
        items = new ArrayList<>();


        boolean developerType = context.isDeveloperMode();
        // Developer mode adds a header, the tools rows and a trailing spacer. The reminder
        // override row is not selectable, so only its checkbox reacts.
        if (developerType) {
            items.add(SectionItem.SectionItems.infoText("Developer options"));
            items.add(newObjectItem(DEVELOPER_OPEN_SUPPORT_APP, null)
                          .build());
            items.add(newObjectItem(DEVELOPER_OPEN_DEBUG_PREFS, null)
                          .build());
            items.add(newObjectItem(DEVELOPER_OPEN_LAB, null)
                          .build());
            items.add(newObjectItem(DEVELOPER_OPEN_DEFAULT_VALUES, null)
                          .build());
            items.add(newObjectItem(DEVELOPER_AD_ENABLED, null)
                          .build());
            items.add(newObjectItem(DEVELOPER_OVERWRITE_REMINDER_NOTIFICATION, null)
                          .setSelectable(false)
                          .build());
            items.add(SectionItem.SectionItems.spacer());
        }
        items.add(newObjectItem(SOUNDS, null)
                      .build());
        items.add(SectionItem.SectionItems.spacer());
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.notifications)));
        items.add(newObjectItem(NOTIFICATION_LED_COLOR, ledColor)
                      .build());
        items.add(SectionItem.SectionItems.spacer());
        // These rows are selectable only in developer mode, the only case where a tap fires a test
        // notification.
        items.add(newObjectItem(MISSION_EVENT_TYPE, null)
                      .setSelectable(developerType)
                      .build());
        items.add(newObjectItem(BUILDING_EVENT_TYPE, null)
                      .setSelectable(developerType)
                      .build());
        items.add(newObjectItem(RESEARCH_EVENT_TYPE, null)
                      .setSelectable(developerType)
                      .build());
        items.add(newObjectItem(UNIT_EVENT_TYPE, null)
                      .setSelectable(developerType)
                      .build());
        items.add(newObjectItem(TRANSIT_EVENT_TYPE, null)
                      .setSelectable(developerType)
                      .build());
        items.add(newObjectItem(STOCK_EVENT_TYPE, null)
                      .setSelectable(developerType)
                      .build());
        items.add(newObjectItem(BATTLE_EVENT_TYPE, null)
                      .setSelectable(developerType)
                      .build());
        // The push switches appear only when developerEnabled is set, and the alliance help switch
        // also needs alliance help enabled in session settings.
        if (developerEnabled) {
            items.add(SectionItem.SectionItems.spacer());
            items.add(newObjectItem(DEVELOPER_REPORT_ATTACK_NOTIFICATION, null)
                          .setSelectable(false)
                          .build());
            items.add(newObjectItem(DEVELOPER_REPORT_MESSAGE_NOTIFICATION, null)
                          .setSelectable(false)
                          .build());
            items.add(newObjectItem(DEVELOPER_REPORT_ESPIONAGE_NOTIFICATION, null)
                          .setSelectable(false)
                          .build());
            if (context.session.settings.isAllianceHelpEnabled()) {
                items.add(
                        newObjectItem(DEVELOPER_REPORT_ALLIANCE_HELP_NOTIFICATION, null)
                            .setSelectable(false)
                            .build());
            }
        }
        // The forum header and switch are shown only when the session settings enable the forum.
        if (context.session.settings.forumEnabled) {
            items.add(SectionItem.SectionItems.infoText(context.getString(R.string.forum)));
            items.add(newObjectItem(FORUM, null)
                          .setSelectable(false)
                          .build());
        }
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.preferences)));
        items.add(newObjectItem(ENABLE_CUSTOM_EMOJI_PARSING, null)
                      .setSelectable(false)
                      .build());

        // The font switch is offered only when a custom typeface is loaded.
        if (context.getCustomTypeface() != null) {
            items.add(newObjectItem(USE_DEFAULT_SYSTEM_FONT, null)
                          .setSelectable(false)
                          .build());
        }

        // The consent row is hidden when the ad manager's third-party preference is 1 and shown
        // for any other value.
        if (context.getAdManager().getThirdPartyPreference() != 1) {
            items.add(SectionItem.SectionItems.infoText(context.getString(R.string.advertisements)));
            items.add(newObjectItem(THIRD_PARTY_AD_PREFERENCE, null)
                          .setSelectable(false)
                          .build());
        }
    }

    public void setDeveloperEnabled(boolean enabled) {
        developerEnabled = enabled;
    }

    public void setLedColor(int color) {
        // The color is autoboxed into the holder; the row shows it the next time it is bound.
        ledColor.setValue(color);
    }
}
