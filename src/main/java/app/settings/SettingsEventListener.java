/*
 * Handles taps and checkbox changes on the settings list, switching on the row types defined in
 * SettingsModel. Select events open other screens, fire test notifications or open the LED color
 * picker. Checkbox events write shared preferences, push settings or SettingsController flags.
 * When a case does not match its row's event kinds it returns false and the event stays unhandled.
 * A handled event returns true, and a handled checkbox change on a notification event row also
 * updates the session.
 */
package app.settings;

import static app.settings.SettingsModel.*;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.receiver.BkNotificationHandler;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.general.debug.DebugDefaultValuesController;
import com.dorrefen.bk.ui.general.debug.DebugLaboratoryController;
import com.dorrefen.bk.ui.general.debug.DebugMemoryController;
import com.dorrefen.bk.ui.general.setting.SettingsController;
import com.dorrefen.bk.ui.general.setting.SoundSettingsController;

import app.listeners.BaseListener;

import app.section.cell.InteractiveCell;
import app.section.cell.PrimaryCell;

import app.ui.dialog.ColorPickerDialog;

import app.util.AppLogger;

import feature.toggle.Toggleable;

import java.util.Date;

import sectionlist.ValueHolder;
import sectionlist.ValueUtils;

public class SettingsEventListener extends BaseListener {

    public SettingsEventListener(ListViewController controller) {
        super(controller);
    }

    @Override
    public boolean handleEvent(SectionEvent sectionEvent) {
        // Every row is treated as an InteractiveCell, and most cases also cast it to PrimaryCell,
        // which matches the cells SettingsSection binds.
        InteractiveCell cell = (InteractiveCell) sectionEvent.getView();
        // Fetched once for the notification checkbox cases below.
        SharedPreferences sp = context.getPreferences();
        switch (sectionEvent.getItem().getType()) {
            case DEVELOPER_OPEN_SUPPORT_APP:
                if (cell.isSelectEvent(sectionEvent)) {
                    Intent intent = new Intent();
                    // Hands this app's package name to the support app's settings screen, which is
                    // started by an explicit component from the host activity.
                    intent.putExtra("package", context.getPackageName());
                    intent.setComponent(new ComponentName("com.dorrefen.support",
                                                          "com.dorrefen.support.SettingsActivity"));
                    controller.getHostActivity().startActivity(intent);
                } else {
                    return false;
                }
                break;
            // Opens the debug memory screen with no arguments.
            case DEVELOPER_OPEN_DEBUG_PREFS:
                if (cell.isSelectEvent(sectionEvent)) {
                    controller.openController(DebugMemoryController.class, null);
                } else {
                    return false;
                }
                break;
            case DEVELOPER_AD_ENABLED:
                // A checkbox event flips the toggle's current state instead of using the event's
                // checked value; a plain tap only sets a tag on it.
                Toggleable toggleable = context.getAdToggle();
                PrimaryCell primaryCell = (PrimaryCell) cell;
                if (primaryCell.isRightCheckBoxEvent(sectionEvent)) {
                    toggleable.setEnabled(!toggleable.isEnabled());
                } else if (primaryCell.isSelectEvent(sectionEvent)) {
                    toggleable.setTag("Test");
                } else {
                    return false;
                }
                break;
            case DEVELOPER_OVERWRITE_REMINDER_NOTIFICATION:
                // Stores the checkbox state exactly as the event reports it.
                if (((PrimaryCell) cell).isRightCheckBoxEvent(sectionEvent)) {
                    sp.edit()
                      .putBoolean(
                              "notification-reminder_overwrite",
                              sectionEvent.isChecked())
                      .apply();
                } else {
                    return false;
                }
                break;
            // Both debug screens are opened by their own static open methods with this listener's
            // controller.
            case DEVELOPER_OPEN_LAB:
                if (cell.isSelectEvent(sectionEvent)) {
                    DebugLaboratoryController.open(controller);
                } else {
                    return false;
                }
                break;
            case DEVELOPER_OPEN_DEFAULT_VALUES:
                if (cell.isSelectEvent(sectionEvent)) {
                    DebugDefaultValuesController.open(controller);
                } else {
                    return false;
                }
                break;
            // Opens sound settings on select but returns false in every case, so this event never
            // counts as handled and the session step below is skipped.
            case SOUNDS:
                if (cell.isSelectEvent(sectionEvent)) {
                    controller.openController(SoundSettingsController.class, new Bundle(0));
                }
                return false;
            case MISSION_EVENT_TYPE:
                // Each notification event row works the same way: a tap fires a test notification
                // with that row's number, and a checkbox change stores the new state under the
                // row's preference key. Taps arrive only in developer mode, because only then does
                // SettingsModel make these rows selectable.
                primaryCell = (PrimaryCell) cell;
                if (primaryCell.isSelectEvent(sectionEvent)) {
                    sendTestNotification(105);
                } else if (primaryCell.isRightCheckBoxEvent(sectionEvent)) {
                    sp.edit()
                      .putBoolean(
                              "notification_mission",
                              sectionEvent.isChecked())
                      .apply();
                } else {
                    return false;
                }
                break;
            case BUILDING_EVENT_TYPE:
                primaryCell = (PrimaryCell) cell;
                if (primaryCell.isSelectEvent(sectionEvent)) {
                    sendTestNotification(106);
                } else if (primaryCell.isRightCheckBoxEvent(sectionEvent)) {
                    sp.edit()
                      .putBoolean(
                              "notification_building",
                              sectionEvent.isChecked())
                      .apply();
                } else {
                    return false;
                }
                break;
            case RESEARCH_EVENT_TYPE:
                primaryCell = (PrimaryCell) cell;
                if (primaryCell.isSelectEvent(sectionEvent)) {
                    sendTestNotification(108);
                } else if (primaryCell.isRightCheckBoxEvent(sectionEvent)) {
                    sp.edit()
                      .putBoolean(
                              "notification_knowledge",
                              sectionEvent.isChecked())
                      .apply();
                } else {
                    return false;
                }
                break;
            case UNIT_EVENT_TYPE:
                primaryCell = (PrimaryCell) cell;
                if (primaryCell.isSelectEvent(sectionEvent)) {
                    sendTestNotification(107);
                } else if (primaryCell.isRightCheckBoxEvent(sectionEvent)) {
                    sp.edit()
                      .putBoolean(
                              "notification_unit",
                              sectionEvent.isChecked())
                      .apply();
                } else {
                    return false;
                }
                break;
            // The literals 9, 10 and 11 equal TRANSIT_EVENT_TYPE, STOCK_EVENT_TYPE and
            // BATTLE_EVENT_TYPE in SettingsModel, so these cases handle the transit, stock and
            // battle rows.
            case 9:
                primaryCell = (PrimaryCell) cell;
                if (primaryCell.isSelectEvent(sectionEvent)) {
                    sendTestNotification(109);
                } else if (primaryCell.isRightCheckBoxEvent(sectionEvent)) {
                    sp.edit()
                      .putBoolean(
                              "notification_transit",
                              sectionEvent.isChecked())
                      .apply();
                } else {
                    return false;
                }
                break;
            case 10:
                primaryCell = (PrimaryCell) cell;
                if (primaryCell.isSelectEvent(sectionEvent)) {
                    sendTestNotification(111);
                } else if (primaryCell.isRightCheckBoxEvent(sectionEvent)) {
                    sp.edit()
                      .putBoolean(
                              "notification_resource_stock",
                              sectionEvent.isChecked())
                      .apply();
                } else {
                    return false;
                }
                break;
            case 11:
                primaryCell = (PrimaryCell) cell;
                if (primaryCell.isSelectEvent(sectionEvent)) {
                    sendTestNotification(110);
                } else if (primaryCell.isRightCheckBoxEvent(sectionEvent)) {
                    sp.edit()
                      .putBoolean(
                              "notification_battle",
                              sectionEvent.isChecked())
                      .apply();
                } else {
                    return false;
                }
                break;
            // The four push switches write to the context's push settings rather than to shared
            // preferences, and they react only to checkbox events.
            case DEVELOPER_REPORT_ATTACK_NOTIFICATION:
                if (((PrimaryCell) cell).isRightCheckBoxEvent(sectionEvent)) {
                    context.getPushSettings().setAttackWarningEnabled(sectionEvent.isChecked());
                } else {
                    return false;
                }
                break;
            case DEVELOPER_REPORT_MESSAGE_NOTIFICATION:
                if (((PrimaryCell) cell).isRightCheckBoxEvent(sectionEvent)) {
                    context.getPushSettings().setNewMessageEnabled(sectionEvent.isChecked());
                } else {
                    return false;
                }
                break;
            case DEVELOPER_REPORT_ESPIONAGE_NOTIFICATION:
                if (((PrimaryCell) cell).isRightCheckBoxEvent(sectionEvent)) {
                    context.getPushSettings().setSpyCapturedEnabled(sectionEvent.isChecked());
                } else {
                    return false;
                }
                break;
            case DEVELOPER_REPORT_ALLIANCE_HELP_NOTIFICATION:
                if (((PrimaryCell) cell).isRightCheckBoxEvent(sectionEvent)) {
                    context.getPushSettings().setAllianceHelpEnabled(sectionEvent.isChecked());
                } else {
                    return false;
                }
                break;
            // The FORUM row switches the alliance newsfeed setting through SettingsController.
            case FORUM:
                if (((PrimaryCell) cell).isRightCheckBoxEvent(sectionEvent)) {
                    SettingsController.setAllianceNewsfeedEnabled(context, sectionEvent.isChecked());
                } else {
                    return false;
                }
                break;
            // Emoji parsing is a checkbox-only setting, also stored through SettingsController.
            case ENABLE_CUSTOM_EMOJI_PARSING:

                if (((PrimaryCell) cell).isRightCheckBoxEvent(sectionEvent)) {
                    SettingsController.setEmojiParsingEnabled(context, sectionEvent.isChecked());
                } else {
                    return false;
                }
                break;

            case NOTIFICATION_LED_COLOR:
                primaryCell = (PrimaryCell) cell;
                // Either a row tap or the right image button opens the picker. The payload is
                // SettingsModel's ledColor holder.
                if (primaryCell.isSelectEvent(sectionEvent) || primaryCell.isRightImageButtonEvent(
                        sectionEvent)) {
                    showLedColorPicker(ValueUtils.asValueHolder(sectionEvent.getItem()
                                                                            .getPayload()));
                } else {
                    return false;
                }
                break;
            case USE_DEFAULT_SYSTEM_FONT:
                if (((PrimaryCell) cell).isRightCheckBoxEvent(sectionEvent)) {
                    SettingsController.setCustomFontEnabled(context, sectionEvent.isChecked());
                    // After the font setting changes, observers of ObType_PLAYER are notified.
                    Controller.notifyObservers(context, "ObType_PLAYER");
                } else {
                    return false;
                }
                break;
            case THIRD_PARTY_AD_PREFERENCE:

                if (((PrimaryCell) cell).isRightImageButtonEvent(sectionEvent)) {
                    // Opens the ad manager's third-party consent screen on the host activity; the
                    // consent result is not used here.
                    context.getAdManager().showThirdPartyPreference(controller.getHostActivity(), (consentResult) -> {
                        // Nothing to do
                    });
                } else {
                    return false;
                }
                break;


            default:
                // An unknown row type is logged with an exception for its stack trace and left
                // unhandled.
                String msg = "Unexpected SubType" + sectionEvent.getItem()
                                                                .getType();
                AppLogger.logWarning("SettingsEventListener", msg,
                                     new IllegalStateException(
                                             msg));
                return false;
        }
        // Reached only by cases that handled the event. The range 5 to 11 covers the seven
        // notification event rows, so a checkbox change on BUILDING_EVENT_TYPE (6) calls
        // onSessionUpdate, while one on FORUM (18) does not.
        if (((PrimaryCell) cell).isRightCheckBoxEvent(sectionEvent)) {
            if (sectionEvent.getItem()
                            .getType() >= MISSION_EVENT_TYPE && sectionEvent.getItem()
                                                                            .getType() <= BATTLE_EVENT_TYPE) {
                context.session.onSessionUpdate();
            }
        }
        return true;
    }

    /**
     * Opens a color dialog preset to the holder's current value. On a pick it saves the color to
     * preferences, updates the holder, and asks the controller to bind the LED row again.
     */
    private void showLedColorPicker(ValueHolder currentColorItem) {
        int selectedColor = (int) currentColorItem.getValue();

        new ColorPickerDialog(
                controller.getHostActivity(),
                selectedColor,
                new ColorPickerDialog.Listener() {
                    @Override
                    public void onColorSelected(int color) {
                        context.getPreferences()
                                      .edit()
                                      .putInt("notification_led_color",
                                              color)
                                      .apply();
                        // The holder is updated before updateCells so that the new bind reads the
                        // picked color.
                        currentColorItem.setValue(color);
                        controller.updateCells(PrimaryCell.class,
                                      SettingsModel.NOTIFICATION_LED_COLOR);
                    }
                }
        ).show();
    }

    /**
     * Fires a notification for testing purposes.
     */
    private void sendTestNotification(int eventType) {
        final Bundle bundle = new Bundle(10);
        final Date now = new Date();
        // The time is one second after now, in milliseconds.
        bundle.putLong("time", now.getTime() + 1000L);
        bundle.putInt("type", eventType);
        // Requires the session to have a current habitat, whose name goes into the notification.
        bundle.putString("habitatName", context.session.getCurrentHabitat().getName(context));
        // The world name falls back to an empty string when the world or its info is missing.
        bundle.putString("worldName",
                         context.world != null && context.world.getInfo() != null ? context.world.getInfo().name : "");
        bundle.putString("missionName", "Some Mission Name");
        bundle.putString("buildingName", "Some Building Name");
        bundle.putInt("buildingLevel", 9000);
        bundle.putString("technologyName", "Some Technology Name");
        bundle.putString("unitsName", "Units");
        bundle.putInt("unitsCount", 9000);
        // Hands the bundle to BkNotificationHandler for scheduling, then shows a short toast.
        BkNotificationHandler.scheduleNotification(context, bundle);
        Toast.makeText(context, "notification in 10 seconds",
                       Toast.LENGTH_SHORT)
             .show();
    }
}
