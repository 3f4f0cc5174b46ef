/*
 * Fills each settings row's PrimaryCell with text and icons and, for switch rows, a right checkbox
 * tied to enabledTypes by the row's type id. The caller supplies enabledTypes and an optional
 * callback. When the callback is set, the new-message row runs that callback from both its
 * checkbox and its row tap, instead of using a checkbox tied to enabledTypes. In developer mode,
 * the notification event rows also get a hint line saying that a tap fires a test notification.
 */
package app.settings;

import static app.settings.SettingsModel.*;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import app.section.cell.PrimaryCell;

import java.util.Set;

import app.util.AppLogger;

import callback.Action;

import sectionlist.SectionItem;
import sectionlist.ValueHolder;

import binding.BaseSection;

public class SettingsSection extends BaseSection {
    /**
     * Set shared with the caller; each checkbox row is looked up in it by its type id.
     */
    private final Set enabledTypes;
    /**
     * May be null, in which case the new-message row is bound like the other checkbox rows.
     */
    final Action callback;

    public SettingsSection(
            SettingsModel model,
            BkActivity context,
            EventListener eventListener,
            Set enabledTypes, Action onMenuClick2) {
        super(model, context, eventListener);
        this.enabledTypes = enabledTypes;
        this.callback = onMenuClick2;
    }

    /**
     * Ignores the view and only runs the callback; serves as the new-message row's click listener.
     */
    private void runCallback(View view) {
        callback.call();
    }

    @Override
    public void bindView(View view, SectionItem sectionItem) {
        switch (sectionItem.getType()) {
            case DEVELOPER_OPEN_SUPPORT_APP:
                // Every case casts the view to PrimaryCell, so each row type must be given that
                // cell.
                PrimaryCell primaryCell = (PrimaryCell) view;
                primaryCell.setLeftIcon(R.drawable.xy_logo);
                primaryCell.setPrimaryText("Open SupportApp");
                break;
            case DEVELOPER_OPEN_DEBUG_PREFS:
                primaryCell = (PrimaryCell) view;
                primaryCell.setLeftIcon(R.drawable.debug);
                primaryCell.setPrimaryText("Open DebugSettings");
                break;
            case DEVELOPER_AD_ENABLED:
                primaryCell = (PrimaryCell) view;
                // The checkbox toggles ads, while SettingsEventListener handles a tap on the row
                // itself.
                primaryCell.setPrimaryText("Show ad | Ads enabled \u2192");
                primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                break;
            case DEVELOPER_OVERWRITE_REMINDER_NOTIFICATION:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText("Overwrite reminder notification");
                primaryCell.setSecondaryText(
                        "overwrites the time, when the user gets a notification to play again");
                primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                break;
            case DEVELOPER_OPEN_LAB:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText("Open Laboratory");
                primaryCell.setLeftIcon(R.drawable.xy_logo_lab);
                break;
            case DEVELOPER_OPEN_DEFAULT_VALUES:
                primaryCell = (PrimaryCell) view;
                primaryCell.setLeftIcon(R.drawable.achievements);
                primaryCell.setPrimaryText("See Default values from this world");
                break;
            case SOUNDS:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.sounds);
                primaryCell.setRightIcon(R.drawable.clickable_arrow);
                break;
            case MISSION_EVENT_TYPE:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.mission_completed);
                primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                break;
            case BUILDING_EVENT_TYPE:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.building_completed);
                primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                break;
            case RESEARCH_EVENT_TYPE:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.research_completed);
                primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                break;
            case UNIT_EVENT_TYPE:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.unit_completed);
                primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                break;
            // The literals 9, 10 and 11 are TRANSIT_EVENT_TYPE, STOCK_EVENT_TYPE and
            // BATTLE_EVENT_TYPE.
            case 9:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.transit_completed);
                primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                break;
            case 10:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.storage_full);
                primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                break;
            case 11:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.battle_fought);
                primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                break;
            case DEVELOPER_REPORT_ATTACK_NOTIFICATION:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.attack_warning);
                primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                break;
            case DEVELOPER_REPORT_MESSAGE_NOTIFICATION:
                primaryCell = (PrimaryCell) view;
                // With a callback, the text is shown disabled and both the checkbox action and the
                // row click run the callback.
                if (callback != null) {
                    primaryCell.setPrimaryText(R.string.new_message);
                    primaryCell.setPrimaryTextEnabled(false);
                    primaryCell.setRightCheckBoxAction(false, callback);
                    primaryCell.setOnClickListener(view1 -> SettingsSection.this.runCallback(view1));
                } else {
                    primaryCell.setPrimaryText(R.string.new_message);
                    primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                }
                break;
            case DEVELOPER_REPORT_ESPIONAGE_NOTIFICATION:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.spy_captured);
                primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                break;
            case DEVELOPER_REPORT_ALLIANCE_HELP_NOTIFICATION:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.alliance_help);
                primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                break;
            case FORUM:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.alliance_feed);
                primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                break;

            case ENABLE_CUSTOM_EMOJI_PARSING:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.enable_custom_emoji_parsing);
                primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                break;
            case NOTIFICATION_LED_COLOR:
                primaryCell = (PrimaryCell) view;
                // The payload is SettingsModel's ledColor holder, and its Integer value is unboxed
                // into the right-side color.
                ValueHolder currentColorItem = (ValueHolder) sectionItem.getPayload();
                primaryCell.setPrimaryText(R.string.notification_led_color);
                primaryCell.setRightActionColor((int) currentColorItem.getValue());
                break;
            case USE_DEFAULT_SYSTEM_FONT:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.use_default_system_font);
                primaryCell.setRightCheckBox(enabledTypes, sectionItem.getType(), true);
                break;
            case THIRD_PARTY_AD_PREFERENCE:

                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string._3rd_party_ad_consent);
                // This row has only an action icon, no checkbox; SettingsEventListener reacts to
                // its right image button.
                primaryCell.setRightActionIcon(R.drawable.setup);
                break;


            default:
                // Logged rather than thrown, so the developer hint step below still runs.
                String msg = "Unexpected SubType" + sectionItem.getType();
                AppLogger.logWarning("SettingsSection", msg,
                                     new IllegalStateException(msg));
        }
        // Runs after the switch for every row, but only types 5 to 11 get the hint, matching the
        // rows whose taps SettingsEventListener turns into test notifications.
        if (context.isDeveloperMode()) {
            if (sectionItem.getType() >= SettingsModel.MISSION_EVENT_TYPE && sectionItem.getType() <= SettingsModel.BATTLE_EVENT_TYPE) {
                ((PrimaryCell) view).setSecondaryText("click to fire a local notification of this type");
            }
        }
    }

}
