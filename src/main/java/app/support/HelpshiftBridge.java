/*
 * Wraps the Helpshift support SDK in static methods and static state, reached through PushTracker.
 * initialize installs the SDK with the app id, domain and notification options, registers an event
 * listener and sets the enabled flag. It sets the flag even when installation throws, because that
 * exception is only logged. The show methods gather account, device and player details from
 * BkContext into custom metadata and tags, convert them into the SDK's option map and open a
 * conversation, FAQ or FAQ section screen. enable, showConversation and showFaqs call
 * DumbDeveloperException.fail unless initialize has run first.
 */
package app.support;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Pair;

import app.util.AppLogger;

import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftInstallException;
import com.helpshift.UnsupportedOSVersionException;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.account.Account;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Player;

import helpshift.HelpshiftListener;
import helpshift.PushTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Class which handles all interaction with the Helpshift SDK.
 */
public abstract class HelpshiftBridge {

    /**
     * Set only by initialize; reset leaves it untouched.
     */
    private static boolean enabled;
    /**
     * Holds the latest unread message count delivered to the listener registered in initialize.
     * reset sets it back to 0.
     */
    private static int playerLevel;
    /**
     * Feeds the lifetime-value metadata entry and the vip tag, which requires a value above 1000.
     * reset sets it to 0.
     */
    private static double lifetimeValue;

    /**
     * Stores the unread message count reported by the listener registered in {@link #initialize}.
     *
     * @param unreadMessages Amount of unread messages.
     */
    static void setPlayerLevel(int unreadMessages) {
        playerLevel = unreadMessages;
    }

    /**
     * Checks the enabled flag, then switches on push tracking.
     */
    public static void enable() {
        if (!HelpshiftBridge.isEnabled()) {
            DumbDeveloperException.fail("You must check if Helpshift is enabled before use it");
        }

        PushTracker.setEnabled(true);
    }

    /**
     * Builds the SDK option map: the custom metadata map, the tags as a String array, and
     * fullPrivacy set to false.
     */
    private static HashMap toHelpshiftMap(Pair<HashMap<String, String>, List<String>> metadataPair) {
        HashMap result = new HashMap();
        result.put("customMetadata", metadataPair.first);

        result.put("tags",  metadataPair.second.toArray(new String[]{}));
        result.put("fullPrivacy", Boolean.FALSE);
        return result;
    }

    public static int getPlayerLevel() {
        return playerLevel;
    }

    /**
     * Every lookup is null-guarded, so metadata can be built with no context, no account or no
     * login. Player fields are added only for a logged-in session.
     */
    private static Pair<HashMap<String, String>, List<String>> buildMetadataPair(BkContext context) {
        AccountManager accountManager = context != null ? context.accountManager : null;
        Account account = accountManager != null ? accountManager.getAccount() : null;
        String loginId = account != null ? account.getLoginId() : null;
        BkSession session = context != null ? context.session : null;

        HashMap<String, String> metadata = new HashMap<>(15);
        List<String> tags = buildTags(context);

        if (loginId != null) {
            metadata.put("Login ID", loginId);
        }

        if (accountManager != null) {
            metadata.put("Google ID", accountManager.getAdId());
            metadata.put("Android ID", accountManager.getAndroidId());
            metadata.put("Device ID", accountManager.getDeviceId());
        }

        if (account != null) {
            metadata.put("Guest Login", String.valueOf(account.hasExpiration()));
        }

        // For a logged-in session, the player and the player's alliance are dereferenced directly,
        // so both must be present.
        if (session != null && session.isLoggedIn()) {
            Player player = session.player;
            int habitatCount = player.getHabitats().size();

            metadata.put("Alliance Name", player.getAlliance().getName());
            metadata.put("Gold", Integer.toString(player.getGold()));
            metadata.put("Player Name", player.getName(context));
            metadata.put("Player ID", String.valueOf(player.getId()));
            metadata.put("Player Points", String.valueOf(player.getPoints()));
            metadata.put("Habitat Count", Integer.toString(habitatCount));
            // "(null)" is written as the world name when there is no current world.
            metadata.put("World Name", context.worlds.getCurrentWorld() != null ? context.worlds.getCurrentWorld().name : "(null)");
            metadata.put("Liftetime Value", Double.toString(HelpshiftBridge.lifetimeValue));
        }

        return new Pair<>(metadata, tags);
    }

    private static List<String> buildTags(BkContext context) {
        BkSession session = context != null ? context.session : null;
        ArrayList<String> tags = new ArrayList<>(2);
        String language = context != null ? context.getLocaleSettings().getLanguage() : null;

        if (!TextUtils.isEmpty(language) && language != null) {
            // Lowercasing with Locale.US keeps the tag independent of the device's locale rules.
            tags.add(language.toLowerCase(Locale.US));
        }

        // A logged-out user gets only the language tag and "no-login". For example, a logged-in
        // non-newbie with 120 habitats, lifetime value 0 and rendering disabled with language "en"
        // is tagged en, veteran, payer.
        if (session == null || !session.isLoggedIn()) {
            tags.add("no-login");
        } else {
            Player player = session.player;

            if (player.getHabitats().size() > 100) {
                tags.add("veteran");
            }

            if (HelpshiftBridge.lifetimeValue > 1000) {
                tags.add("vip");
            }

            // The tag is chosen by isRenderingEnabled: true gives "non-payer" and false gives
            // "payer".
            tags.add(session.isRenderingEnabled() ? "non-payer" : "payer");

            if (player.isNewbie()) {
                tags.add("newbie");
            }
        }

        return tags;
    }

    public static void initialize(Application appContext) {
        Map<String, Object> config = new HashMap<>();
        // The launcher icon is used as both the small and the large notification icon.
        int icon = R.drawable.ic_launcher;
        config.put("notificationIcon", icon);
        config.put("notificationLargeIcon", icon);
        config.put("enableInAppNotification", Boolean.TRUE);

        try {
            PushTracker.install(appContext,
                    appContext.getString(R.string.helpshift_app_id),
                    appContext.getString(R.string.helpshift_domain),
                    config);
        } catch (HelpshiftInstallException | UnsupportedOSVersionException ex) {
            // An install failure is only logged. The listener and the enabled flag are still set
            // afterwards.
            AppLogger.logFine("BkHelpshift", ex.getLocalizedMessage());
        }

        PushTracker.setListener(new HelpshiftListener() {
            @Override
            public void onEvent(String event, Map data) {
                // Only the unread-count event is handled. Its count value is cast to Integer, and
                // a missing count is ignored.
                if ("receivedUnreadMessageCount".equals(event)) {
                    Object unreadMessages = data.get("count");

                    if (unreadMessages != null) {
                        HelpshiftBridge.setPlayerLevel((Integer) unreadMessages);
                    }
                }
            }

            @Override
            public void onAuthenticationFailed(HelpshiftAuthenticationFailureReason reason) {
            }
        });

        HelpshiftBridge.enabled = true;
    }

    public static boolean isEnabled() {
        return HelpshiftBridge.enabled;
    }

    /**
     * Sends a single-entry metadata map keyed "userId".
     */
    public static void setUserId(String userId) {
        PushTracker.setMetadata(Collections.singletonMap("userId", userId));
    }

    /**
     * Clears the SDK's state and session and zeroes both cached counters, but does not touch the
     * enabled flag.
     */
    public static void reset() {
        PushTracker.clearState();
        PushTracker.clearSession();
        HelpshiftBridge.lifetimeValue = 0;
        HelpshiftBridge.playerLevel = 0;
    }

    private static void showWithMetadata(Activity context, Pair<HashMap<String, String>, List<String>> metadataPair) {
        PushTracker.showConversation(context, HelpshiftBridge.toHelpshiftMap(metadataPair));
    }

    /**
     * showConversation and showFaqs both open the conversation screen through showWithMetadata,
     * carrying freshly built metadata.
     */
    public static void showConversation(BkActivity context) {
        if (!HelpshiftBridge.isEnabled()) {
            DumbDeveloperException.fail("You must check if Helpshift is enabled before use it");
        }

        HelpshiftBridge.showWithMetadata(context, HelpshiftBridge.buildMetadataPair(context.getBkContext()));
    }

    public static void showFaqs(BkActivity activity) {
        if (!HelpshiftBridge.isEnabled()) {
            DumbDeveloperException.fail("You must check if Helpshift is enabled before use it");
        }

        HelpshiftBridge.showWithMetadata(activity, HelpshiftBridge.buildMetadataPair(activity.getBkContext()));
    }

    /**
     * Resolves the string resource to an FAQ id. This method and the section methods below do not
     * check the enabled flag.
     */
    public static void showSingleFaq(Controller controller, int faqResId) {
        BkActivity activity = controller.getActivity();
        String faqId = activity.getString(faqResId);

        PushTracker.showFaq(activity,
                faqId,
                HelpshiftBridge.toHelpshiftMap(HelpshiftBridge.buildMetadataPair(activity.getBkContext())));
    }

    public static void showFaqSection(BkActivity activity, String sectionId) {
        PushTracker.showFaqSection(activity,
                sectionId,
                HelpshiftBridge.toHelpshiftMap(HelpshiftBridge.buildMetadataPair(activity.getBkContext())));
    }

    /**
     * Resolves the string resource to a section id and then delegates to showFaqSection.
     */
    public static void showFaqSectionByResource(Controller controller, int sectionResId) {
        BkActivity activity = controller.getActivity();
        String sectionId = activity.getString(sectionResId);

        HelpshiftBridge.showFaqSection(activity, sectionId);
    }
}
