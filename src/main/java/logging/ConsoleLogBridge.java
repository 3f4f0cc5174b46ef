/*
 * Routes a WebView console message to Logger by level: ERROR goes to error, WARNING to warning,
 * and any other level or a null level to debug.
 */
package logging;

import android.webkit.ConsoleMessage;

public abstract class ConsoleLogBridge {
    public static void log(ConsoleMessage.MessageLevel level, String tag, String message) {
        if (level == null) {
            Logger.logDebug(tag, message);
            return;
        }
        switch (level) {
            case ERROR:
                Logger.logError(tag, message);
                return;
            case WARNING:
                Logger.logWarning(tag, message);
                return;
            default:
                Logger.logDebug(tag, message);
                return;
        }
    }
}
