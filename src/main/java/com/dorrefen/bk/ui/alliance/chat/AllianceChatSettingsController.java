/*
 * Shows one settings section with the show-chat-on-map option and stores its value in the
 * context's preferences. The static helpers read and write that preference, so other code can
 * check it without opening this screen. createSections marks row id 1 as enabled when the option
 * is on.
 */
package com.dorrefen.bk.ui.alliance.chat;

import alliance.chat.AllianceChatPlaceholderSection;
import alliance.chat.AllianceChatSettingsEventListener;
import alliance.chat.AllianceChatSettingsSection;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The chat settings: whether new chat messages are shown on the map.
 */
public class AllianceChatSettingsController extends ListViewController {

    /**
     * The preference key both static helpers use.
     */
    private static final String PREF_SHOW_CHAT_ON_MAP = "showChatOnMap";

    private AllianceChatPlaceholderSection placeholder;
    private AllianceChatSettingsEventListener settingsListener;

    public static void show(Controller controller) {
        // Opens this screen above the given controller, passing no arguments.
        controller.openController(AllianceChatSettingsController.class, null);
    }

    public static boolean isMapChatEnabled(BkContext context) {
        // Defaults to true, so chat shows on the map until it is turned off.
        return context.getPreferences().getBoolean(PREF_SHOW_CHAT_ON_MAP, true);
    }

    public static void setShowChatOnMap(BkContext context, boolean show) {
        // apply() writes asynchronously; the in-memory preferences change at once, so
        // isMapChatEnabled reads the new value right away.
        context.getPreferences().edit().putBoolean(PREF_SHOW_CHAT_ON_MAP, show).apply();
    }

    @Override
    public String getTag() {
        return "AllianceChatSettingsController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.preferences;
    }

    @Override
    protected void createModels() {
        this.placeholder = new AllianceChatPlaceholderSection();
        this.settingsListener = new AllianceChatSettingsEventListener(this);
    }

    @Override
    protected List createSections() {
        Set<Integer> enabledIds = new HashSet<Integer>();
        if (isMapChatEnabled(getContext())) {
            // Id 1 stands for the map option; an empty set shows it as off.
            enabledIds.add(1);
        }
        // Filled before the section is built from it.
        this.placeholder.buildItems(getContext());
        List sections = new ArrayList(1);
        sections.add(new AllianceChatSettingsSection(this.placeholder, enabledIds, getSectionContext(), this.settingsListener));
        return sections;
    }
}
