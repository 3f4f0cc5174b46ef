/*
 * Routes log calls and session facts into crash reporting. The debug, info, warning, error and
 * exception methods forward to CrashLog, and every log method returns 0. The set and mark methods
 * turn a typed value into a key=value breadcrumb, which goes both to a PushTracker event and to a
 * CrashLog key. Controller changes and app start, stop and habitat swipes also feed one shared
 * history, which is joined into a single ui_flow string on each change.
 */
package app.util;

import com.dorrefen.bk.service.chat.LimitedLinkedList;
import com.dorrefen.common.IDeviceProfile;

import helpshift.PushTracker;

import java.util.Iterator;

public abstract class AppLogger {
    /**
     * Shared by all recordUiFlow calls and constructed with 3. Whatever it holds at the moment is
     * what the ui_flow breadcrumb shows.
     */
    private static final com.dorrefen.bk.service.chat.LimitedLinkedList uiFlowHistory = new com.dorrefen.bk.service.chat.LimitedLinkedList(3);

    public static int logTrace(String tag, String message) {
        return 0;
    }

    public static int logVerbose(String tag, String message) {
        return 0;
    }

    public static int logDebug(String tag, String message) {
        CrashLog.debug(tag, message);
        return 0;
    }

    public static int logInfo(String tag, String message) {
        CrashLog.info(tag, message);
        return 0;
    }

    public static int logWarning(String tag, String message, Throwable throwable) {
        // CrashLog takes the throwable before the message, the reverse of this method's own
        // parameter order.
        CrashLog.warning(tag, throwable, message);
        return 0;
    }

    public static int logError(String tag, String message, Throwable throwable) {
        if (throwable != null && throwable.getMessage() != null) {
            throwable.getMessage();
        }
        CrashLog.error(tag, throwable, message);
        return 0;
    }

    public static int logSevere(String tag, String message, Throwable throwable) {
        return 0;
    }

    public static int logFine(String tag, String message) {
        return 0;
    }

    /**
     * Each breadcrumb is written twice: once as a "key=value" event and once as a keyed CrashLog
     * value. Any Exception from either call is caught and handed to logSevere, so callers of the
     * set and mark methods never see it. Errors still propagate.
     */
    private static void leaveBreadcrumb(String key, String value) {
        try {
            PushTracker.recordEvent(key + "=" + value);
            CrashLog.putValue(key, value);
        } catch (Exception exception) {
            logSevere(AppLogger.class.getName(), "exception when trying to leave breadcrumb", exception);
        }
    }

    private static void recordBoolean(String key, boolean value) {
        leaveBreadcrumb(key, String.valueOf(value));
    }

    private static void recordInt(String key, int value) {
        leaveBreadcrumb(key, String.valueOf(value));
    }

    private static void recordLong(String key, long value) {
        leaveBreadcrumb(key, String.valueOf(value));
    }

    private static void recordString(String key, String value) {
        leaveBreadcrumb(key, value);
    }

    /**
     * Adds the state, then joins the held entries in iteration order with "->". Example: holding
     * Start and Map gives "Start->Map->", and cutting the last two characters leaves "Start->Map".
     * The cut assumes the add left at least one entry; on an empty list the length would go
     * negative and setLength would throw.
     */
    private static void recordUiFlow(String state) {
        LimitedLinkedList entries = uiFlowHistory;
        entries.add(state);
        StringBuilder flow = new StringBuilder();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            flow.append((String) iterator.next()).append("->");
        }
        flow.setLength(flow.length() - 2);
        recordString("ui_flow", flow.toString());
    }

    public static void setAllianceMembers(int count) {
        recordInt("alliance_members", count);
    }

    /**
     * Records the name both under its own key and as the next step of ui_flow.
     */
    public static void setCurrentController(String name) {
        recordString("current_controller", name);
        recordUiFlow(name);
    }

    public static void setLoginId(String loginId) {
        // String.valueOf turns a null id into the text "null" instead of passing null on.
        recordString("login_id", String.valueOf(loginId));
    }

    public static void setMemorySpec(IDeviceProfile.MemorySpec memorySpec) {
        // memorySpec must not be null, because name() is called on it directly.
        recordString("memory_device_spec", memorySpec.name());
    }

    public static void setMemoryThresholdMegabytes(long memoryThresholdMegabytes) {
        recordLong("memory_threshold_megabytes", memoryThresholdMegabytes);
    }

    public static void setMusicEnabled(boolean musicEnabled) {
        recordBoolean("music_enabled", musicEnabled);
    }

    public static void setPlayerCastleCount(int castleCount) {
        recordInt("player_number_of_castles", castleCount);
    }

    public static void setPlayerId(int playerId) {
        recordInt("player_id", playerId);
    }

    public static void setScreenSpec(IDeviceProfile.ScreenSpec screenSpec) {
        recordString("screen_device_spec", screenSpec.name());
    }

    public static void setServerLastRequest(String lastRequest) {
        recordString("server_last_request", lastRequest);
    }

    public static void setServerVersion(String version) {
        recordString("server_version", version);
    }

    public static void setSoundEffectsEnabled(boolean soundEffectsEnabled) {
        recordBoolean("sound_effects_enabled", soundEffectsEnabled);
    }

    public static void setUserLanguage(String language) {
        recordString("user_language", language);
    }

    public static void setWorldId(String worldId) {
        recordString("world_id", worldId);
    }

    public static void markAppStart() {
        recordUiFlow("Start");
    }

    public static void markAppStop() {
        recordUiFlow("Stop");
    }

    public static void markHabitatSwipe() {
        recordUiFlow("Habitat Swipe");
    }

    public static int logException(String tag, Throwable throwable) {
        CrashLog.exception(tag, throwable);
        return 0;
    }

    public static String getClassName(Object value) {
        // Null gives "(null)". Otherwise the result is the fully qualified name of the runtime
        // class, not the declared type.
        if (value == null) {
            return "(null)";
        }
        return value.getClass().getName();
    }
}
